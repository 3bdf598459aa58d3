/*
 * Sets up a multiattack for one combatant: its advantage mode, its attack and damage bonus wheels,
 * and how many times each of its attacks is included. Choices are written straight into the
 * combatant's multiAttackExtraInformation and hashMapMultiAttackOverride, not into dialog fields.
 * They therefore stay on the ActiveDetails after the dialog closes and are shown again the next
 * time it opens. Roll closes this dialog and opens DialogMultiattackResults with the same summon
 * id as its argument.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.AttackExtraInformation;
import com.belsatro.dungeonfodder.data.holders.AttackInformation;
import com.belsatro.dungeonfodder.navigation.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DialogMultiattack extends DialogTemplate
{
	/**
	 * Same key string as DialogInitiative's. It is also used to pass the id on to the results
	 * dialog.
	 */
	public static final String ARGUMENT_SUMMON_ID = "argumentSummonID";

	/**
	 * Both wheels list -50 to 49, and a bonus maps to index CENTREPOINT + bonus. For example, a
	 * bonus of -2 is index 48.
	 */
	private static final int CENTREPOINT = 50;

	private static final String TAG = "Dialog Attack";

	private String id;

	private ActiveDetails activeDetails;

	/**
	 * Same object as activeDetails.multiAttackExtraInformation, so every change here goes straight
	 * into the combatant's state.
	 */
	private AttackExtraInformation attackExtraInformation;

	private Button buttonAdvantage;
	private Button buttonDisadvantage;


	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.dialog_fragment_multiattack, container, false);
	}

	@Override
	public void onCreate()
	{
		id = getArguments().getString(ARGUMENT_SUMMON_ID);
		// If the id no longer matches a summon, the dialog closes at once without building views.
		activeDetails = mainActivity.encounter.hashMapSummons.get(id);
		if (activeDetails == null)
		{
			dismiss();
			return;
		}

		// Created on the first opening only. Later openings start from the earlier settings.
		if (activeDetails.multiAttackExtraInformation == null)
		{
			activeDetails.multiAttackExtraInformation = new AttackExtraInformation();
		}
		attackExtraInformation = activeDetails.multiAttackExtraInformation;

		buttonAdvantage = (Button) rootView.findViewById(R.id.button_advantage);
		buttonDisadvantage = (Button) rootView.findViewById(R.id.button_disadvantage);

		// State 1 lights Advantage, 2 lights Disadvantage, and 0 lights neither.
		if (attackExtraInformation.advantageState == 2)
		{
			buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
		} else if (attackExtraInformation.advantageState == 1)
		{
			buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
		}

		buttonAdvantage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicking an unlit toggle lights it and unlights the other. Clicking the lit one
				// clears both, so the state is always 0, 1 or 2.
				if (attackExtraInformation.advantageState != 1)
				{
					buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
					buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					attackExtraInformation.advantageState = 1;
				} else
				{
					buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					attackExtraInformation.advantageState = 0;
				}
			}
		});

		buttonDisadvantage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (attackExtraInformation.advantageState != 2)
				{
					buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
					attackExtraInformation.advantageState = 2;
				} else
				{
					buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					attackExtraInformation.advantageState = 0;
				}
			}
		});

		setTitle();

		final WheelView wheelviewAttackBonus = (WheelView) rootView.findViewById(R.id.wheelview_attack_bonus);
		final List<String> stringList = new ArrayList<>();
		for (int i = -CENTREPOINT; i < CENTREPOINT; i++)
		{
			stringList.add(Integer.toString(i));
		}
		wheelviewAttackBonus.setItems(stringList);
		// Starts the wheel at the stored bonus; for example, attackBonus 3 selects index 53. A
		// stored bonus outside -50..49 has no matching item.
		int pos = CENTREPOINT + attackExtraInformation.attackBonus;
		wheelviewAttackBonus.selectIndex(pos);
		setWheelViewColor(wheelviewAttackBonus, pos);
		wheelviewAttackBonus.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener()
		{
			@Override
			public void onWheelItemSelected(WheelView parent, int position)
			{
				Log.w(TAG, "SELECTED: " + position);
				// Turns the settled index back into a bonus, such as 45 into -5.
				attackExtraInformation.attackBonus = position - CENTREPOINT;
				setTitle();
			}

			@Override
			public void onWheelItemChanged(WheelView parent, int position)
			{
				setWheelViewColor(parent, position);
			}
		});

		final WheelView wheelviewDamageBonus = (WheelView) rootView.findViewById(R.id.wheelview_damage_bonus);

		// The damage wheel reuses the same label list, so the same index-to-bonus mapping holds.
		wheelviewDamageBonus.setItems(stringList);

		pos = CENTREPOINT + attackExtraInformation.damageBonus;
		wheelviewDamageBonus.selectIndex(pos);
		setWheelViewColor(wheelviewDamageBonus, pos);
		wheelviewDamageBonus.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener()
		{
			@Override
			public void onWheelItemSelected(WheelView parent, int position)
			{
				Log.w(TAG, "SELECTED: " + position);
				attackExtraInformation.damageBonus = position - CENTREPOINT;
				setTitle();
			}

			@Override
			public void onWheelItemChanged(WheelView parent, int position)
			{
				Log.w(TAG, "ON CHANGE: " + position);
				setWheelViewColor(parent, position);
			}
		});

		TextView textviewAttackDesc = (TextView) rootView.findViewById(R.id.textview_attack_desc);
		textviewAttackDesc.setText(activeDetails.getMultiAttack());

		LinearLayout layoutMultiples = (LinearLayout) rootView.findViewById(R.id.layout_parent_multiples);

		// Index 0 is "Not included", then "1x" to "10x", so a spinner position equals the attack
		// count. For example, position 2 is "2x".
		List<String> multipleList = new ArrayList<>();
		multipleList.add("Not included");
		for (int i = 1; i <= 10; i++)
		{
			multipleList.add(i + "x");
		}

		// Adds one row per attack of the creature, each with a name label and a count spinner.
		for(final AttackInformation attackInformation : activeDetails.creatureInformation.listAttacks)
		{
			LinearLayout subLayout = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.layout_multiple_attack_counter, null);
			layoutMultiples.addView(subLayout);

			TextView textviewName = (TextView) subLayout.findViewById(R.id.textview_attack_name);
			textviewName.setText(attackInformation.name + ":");


			Spinner spinnerNum = (Spinner) subLayout.findViewById(R.id.spinner_num);

			spinnerNum.setAdapter(new ArrayAdapter<>(mainActivity, R.layout.spinner_item_black, multipleList));

			// The stored count is used directly as the spinner position, so it must lie between 0
			// and 10.
			spinnerNum.setSelection(activeDetails.getMultiAttackAmount(attackInformation));

			spinnerNum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// Stores the chosen count keyed by attack name. Attacks sharing a name share
					// one entry.
					activeDetails.hashMapMultiAttackOverride.put(attackInformation.name, position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});
		}

		Button buttonReset = (Button) rootView.findViewById(R.id.button_reset);
		buttonReset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns both wheels and bonuses to zero and clears advantage. The per-attack
				// counts are left unchanged.
				wheelviewAttackBonus.smoothSelectIndex(CENTREPOINT);
				wheelviewDamageBonus.smoothSelectIndex(CENTREPOINT);
				attackExtraInformation.attackBonus = 0;
				attackExtraInformation.damageBonus = 0;
				setTitle();

				buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
				buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
				attackExtraInformation.advantageState = 0;
			}
		});

		Button buttonAttack = (Button) rootView.findViewById(R.id.button_roll);
		buttonAttack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This dialog closes first. The results dialog gets only the summon id.
				dismiss();

				DialogMultiattackResults multiattackResults = new DialogMultiattackResults();
				Bundle args = new Bundle();
				args.putString(ARGUMENT_SUMMON_ID, activeDetails.id);
				multiattackResults.setArguments(args);
				mainActivity.openDialogFragment(multiattackResults, "dialogMultiattackResults");
			}
		});

		Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

	}

	/**
	 * Green text when checked, white otherwise.
	 */
	private void setButtonTextColor(CompoundButton button, boolean checked)
	{
		if (checked)
		{
			button.setTextColor(getResources().getColor(R.color.green));
		} else
		{
			button.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Red below the centre (negative bonus), green above it, grey at zero. For example, position
	 * 52 means +2 and shows green.
	 */
	private void setWheelViewColor(WheelView wheelView, int position)
	{
		if (position < CENTREPOINT)
		{
			wheelView.setHighlightColor(getResources().getColor(R.color.red));
		} else if (position > CENTREPOINT)
		{
			wheelView.setHighlightColor(getResources().getColor(R.color.green));
		} else
		{
			wheelView.setHighlightColor(getResources().getColor(R.color.grey_1));
		}
	}

	/**
	 * Rereads the display name on every call. The bonuses do not appear in the title.
	 */
	private void setTitle()
	{
		TextView title = (TextView) rootView.findViewById(R.id.textview_title);
		title.setText("Multiattack " + activeDetails.getDisplayName());
	}
}

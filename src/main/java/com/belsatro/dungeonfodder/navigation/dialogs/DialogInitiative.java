/*
 * Lets the user set one combatant's initiative. The value can be typed in, or rolled on a d20
 * using the combatant's initiative bonus, an extra bonus chosen on a wheel and an advantage mode.
 * onCreate looks up the combatant by the summon id in the arguments, fills the views and wires the
 * listeners. Each path that changes the value ends in setInitiative, which updates the encounter's
 * ordering, stores and saves the value, and tells the active tab to refresh. The extra bonus and
 * advantage mode live only in this dialog's fields and are handed to the dice roller when Roll is
 * pressed.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.dice.DiceRoller;
import com.belsatro.dungeonfodder.navigation.FragmentActive;
import com.belsatro.dungeonfodder.navigation.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DialogInitiative extends DialogTemplate
{
	/**
	 * Argument key. Its string value is looked up in the encounter's summon map, so the caller
	 * must set it before the dialog is shown.
	 */
	public static final String ARGUMENT_SUMMON_ID = "argumentSummonID";

    /**
     * Index of the zero entry on the bonus wheel. The wheel lists -50 to 49, so index 50 shows
     * "0".
     */
    private static final int CENTREPOINT = 50;

	private String id;
	private ActiveDetails activeDetails;

	/**
	 * Passed straight to rollD20 as its advantage argument. Only the two toggle buttons and Reset
	 * change it.
	 */
	private int advantageState = 0; //0=Normal, 1=Adv, 2=Dis
	/**
	 * Wheel index minus CENTREPOINT. For example, index 53 gives +3 and index 47 gives -3.
	 */
	private int extraBonus = 0;

	private Button buttonAdvantage;
	private Button buttonDisadvantage;

	private EditText editTextInit;

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.dialog_fragment_initiative, container, false);
	}

	@Override
	public void onCreate()
	{
		// If the id no longer matches a summon, the dialog closes at once and no views are wired.
		id = getArguments().getString(ARGUMENT_SUMMON_ID);
		activeDetails = mainActivity.encounter.hashMapSummons.get(id);
		if (activeDetails == null)
		{
			dismiss();
			return;
		}

		setTitle();

		TextView textviewPerception = (TextView) rootView.findViewById(R.id.textview_perception);
		// Shows the combatant's initiative bonus with its sign, as formatted by
		// Utils.getSymbolAndAmount.
		textviewPerception.setText("Dexterity " + Utils.getSymbolAndAmount(activeDetails.getInitiativeBonus()));

		editTextInit = (EditText) rootView.findViewById(R.id.edittext_init);
		// The text is filled before the watcher is added, so showing the stored value does not
		// trigger a save.
		editTextInit.setText(Integer.toString(activeDetails.init));
		// Every edit that parses as an integer is saved at once. Empty text or a lone "-" makes
		// parseInt throw; the exception is caught and logged, and the stored value stays as it
		// was.
		editTextInit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					int i = Integer.parseInt(s.toString());
					setInitiative(i);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		final WheelView wheelviewAttackBonus = (WheelView) rootView.findViewById(R.id.wheelview_attack_bonus);
		List<String> stringList = new ArrayList<>();
		// Builds 100 labels, "-50" up to "49". Selecting CENTREPOINT then starts the wheel at
		// zero.
		for (int i = -CENTREPOINT; i < CENTREPOINT; i++)
		{
			stringList.add(Integer.toString(i));
		}
		wheelviewAttackBonus.setItems(stringList);
		wheelviewAttackBonus.selectIndex(CENTREPOINT);
		setWheelViewColor(wheelviewAttackBonus, CENTREPOINT);
		wheelviewAttackBonus.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener()
		{
			@Override
			public void onWheelItemSelected(WheelView parent, int position)
			{
				// Fires when the wheel settles on an item. onWheelItemChanged only recolours the
				// wheel while it moves.
				extraBonus = position - CENTREPOINT;
				setTitle();
			}

			@Override
			public void onWheelItemChanged(WheelView parent, int position)
			{
				setWheelViewColor(parent, position);
			}
		});

		buttonAdvantage = (Button) rootView.findViewById(R.id.button_advantage);
		buttonDisadvantage = (Button) rootView.findViewById(R.id.button_disadvantage);

		// Lights the toggle that matches the current state. With the field's initial value of 0,
		// neither toggle is lit.
		if (advantageState == 2)
		{
			buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
		} else if (advantageState == 1)
		{
			buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
		}

		buttonAdvantage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicking an unlit toggle lights it and unlights the other. Clicking the lit one
				// clears both. At most one toggle is ever lit.
				if (advantageState != 1)
				{
					buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
					buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					advantageState = 1;
				} else
				{
					buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					advantageState = 0;
				}
			}
		});

		buttonDisadvantage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (advantageState != 2)
				{
					buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
					advantageState = 2;
				} else
				{
					buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
					advantageState = 0;
				}
			}
		});

		Button buttonReset = (Button) rootView.findViewById(R.id.button_reset);
		buttonReset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				wheelviewAttackBonus.smoothSelectIndex(CENTREPOINT);
				extraBonus = 0;
				setTitle();

				buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
				buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
				advantageState = 0;

				// setText fires the watcher, which parses "0" and calls setInitiative(0). The
				// check below only saves again if init is still nonzero after that.
				editTextInit.setText(Integer.toString(0));
				if(activeDetails.init != 0)
				{
					setInitiative(0);
				}
			}
		});

		Button buttonAttack = (Button) rootView.findViewById(R.id.button_roll);
		buttonAttack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog closes before rolling. The result comes back through the callback,
				// which still holds this activeDetails.
				dismiss();

				DiceRoller.RollReturn rollReturn = new DiceRoller.RollReturn()
				{
					@Override
					public void onRollResult(int result)
					{
						setInitiative(result);
					}
				};
				// Hands the bonus, the extra bonus and the advantage mode to the dice roller,
				// which reports a total to onRollResult.
				mainActivity.diceRoller.rollD20("Initiative", activeDetails.getInitiativeBonus(), extraBonus, advantageState, rollReturn);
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
	 * changeInitiative must receive the old value before the field is overwritten. After that the
	 * value is saved, and the active tab is refreshed only if it exists.
	 */
	private void setInitiative(int init)
	{
		mainActivity.encounter.changeInitiative(activeDetails.id, activeDetails.init, init);
		activeDetails.init = init;
		mainActivity.saveActiveDetails(activeDetails);

		FragmentActive fragmentActive = mainActivity.tabControl.getFragmentActive();
		if (fragmentActive != null)
		{
			fragmentActive.onInitChanged();
		}
	}

	/**
	 * Red below the centre (negative bonus), green above it, grey at zero. For example, position
	 * 47 means -3 and shows red.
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
	 * Rereads the display name on every call.
	 */
	private void setTitle()
	{
		TextView title = (TextView) rootView.findViewById(R.id.textview_title);
		title.setText(activeDetails.getDisplayName() + " Initiative");
	}
}

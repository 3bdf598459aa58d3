/*
 * Lets the user pick a saved encounter from a list and then load it or delete it.
 * ListViewAdapterLoad holds the list items and the current selection (currentFile), which item
 * clicks set through onItemSelected. accept and deleteEncounter act only on that selection and do
 * nothing useful without one. Loading passes the wipe-players checkbox state to the activity.
 * Deleting asks for confirmation first, then removes the encounter from storage and from the list.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.navigation.adapters.ListViewAdapterLoad;

public class DialogLoadEncounter extends DialogTemplate
{

	private ListView listView;
	private CheckBox checkBoxOverwritePlayers;

	/**
	 * Owns listItems and currentFile. It is shared by the click listener, accept and
	 * deleteEncounter.
	 */
	private ListViewAdapterLoad listViewAdapter;

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.dialog_fragment_load_new, container, false);
	}

	@Override
	public void onCreate()
	{
		checkBoxOverwritePlayers = (CheckBox) rootView.findViewById(R.id.checkbox_wipe_players);

		listView = (ListView) rootView.findViewById(R.id.listview);
		listViewAdapter = new ListViewAdapterLoad(mainActivity);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
			{
				// The adapter receives the row view and position and records the selection itself.
				listViewAdapter.onItemSelected(view, pos);
			}
		});
		listView.setAdapter(listViewAdapter);

		Button button_delete = (Button) rootView.findViewById(R.id.button_delete);
		button_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteEncounter();
			}
		});


		Button button_cancel = (Button) rootView.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		Button button_load = (Button) rootView.findViewById(R.id.button_load);
		button_load.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				accept();
			}
		});
	}

	/**
	 * With nothing selected, it shows a toast and the dialog stays open. Otherwise it loads the
	 * encounter with the checkbox state and closes.
	 */
	public void accept()
	{
		if (listViewAdapter.currentFile != null)
		{
			mainActivity.loadEncounter(listViewAdapter.currentFile, checkBoxOverwritePlayers.isChecked());
			dismiss();
		} else
		{
			Toast.makeText(mainActivity, "No encounter selected!", Toast.LENGTH_SHORT).show();
		}
	}

	private void deleteEncounter()
	{
		// With no selection, the button does nothing and no confirmation is shown.
		if (listViewAdapter.currentFile != null)
		{
			new AlertDialog.Builder(mainActivity)
					.setMessage("Really delete " + listViewAdapter.currentFile.getEncounterName() + "?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// The selection is read again when Yes is pressed. If it is null by
							// then, nothing is deleted.
							if (listViewAdapter.currentFile == null)
							{
								return;
							}

							// Deletes the encounter from storage by id and then from the adapter's
							// list. It clears the selection and the checked row (position -1) and
							// redraws, so the deleted row vanishes and no row stays highlighted.
							mainActivity.combinedHelper.deleteEncounter(listViewAdapter.currentFile.getId());
							listViewAdapter.listItems.remove(listViewAdapter.currentFile);
							listViewAdapter.currentFile = null;
							listView.setItemChecked(-1, true);
							listViewAdapter.notifyDataSetChanged();
						}
					})
					.setNegativeButton(android.R.string.no, null).show();
		}
	}
}

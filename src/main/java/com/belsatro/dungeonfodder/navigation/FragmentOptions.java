/*
 * Builds the options screen, where each checkbox mirrors a field of dataControl.typeFlags. A
 * changed box writes the new value back to that field and persists it under a fixed key in the
 * DataControl.PREFERENCES_OPTIONS preferences via saveFlag. Monster-type boxes are generated from
 * DataControl.ARRAY_TYPES, two per row, and unchecking the last active type is refused. Changes to
 * type or source-book flags ask the summon tab to rebuild its list through setListView, and the
 * hide-encounter flag refreshes the active tab. Database export and import run only when
 * dataControl.fullAppEnabled is set; otherwise those buttons open the upgrade dialog.
 */
package com.belsatro.dungeonfodder.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.filemanagement.CombinedHelper;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogFetchCreature;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogLicense;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogUpgrade;

import java.io.File;
import java.util.HashMap;

public class FragmentOptions extends Fragment
{

    private View rootView;
    private MainActivity mainActivity;
    private DataControl dataControl;

    private CheckBox checkBoxCreatureCodex;
    private CheckBox checkBoxDice;
    private CheckBox checkBoxMightySummoner;
    private CheckBox checkBoxHideEncounter;
    private CheckBox checkBoxTomeBeasts;
    private CheckBox checkBoxSound;

    /**
     * Keyed by the type string from ARRAY_TYPES. The listener loop walks this map, so listeners
     * are attached in HashMap order rather than in ARRAY_TYPES order.
     */
    private HashMap<String, CheckBox> hashMapCheckBoxes = new HashMap<String, CheckBox>();

    private CustomTabsClient mCustomTabsClient;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_options, container, false);
        mainActivity = (MainActivity) getActivity();
        dataControl = mainActivity.dataControl;

        // build type flags :)
        LinearLayout layoutCheckBoxes = rootView.findViewById(R.id.layout_checkboxes_types);
        // Width 0 with weight 1 makes both checkboxes in a row share the row width equally. The
        // same params object is reused for every checkbox.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
        // Cycles 0, 1, 0, 1 so each row holds at most two boxes. For example, five types give rows
        // of 2, 2 and 1.
        int numberCheckBoxesInRow = 0;
        LinearLayout rowLayout = null;
        for (final String type : DataControl.ARRAY_TYPES)
        {
            // Inflated with a null parent, so the XML root's layout params are not applied;
            // setLayoutParams below supplies them instead.
            final CheckBox checkBox = (CheckBox) mainActivity.getLayoutInflater().inflate(R.layout.checkbox, null);
            checkBox.setText(Utils.capitalise(type));
            checkBox.setLayoutParams(layoutParams);


            // A new row is started and attached only when the counter is back at 0. rowLayout
            // therefore always refers to the row currently being filled.
            if (numberCheckBoxesInRow == 0)
            {
                rowLayout = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.layout_column, null);
                layoutCheckBoxes.addView(rowLayout);
            }
            rowLayout.addView(checkBox);
            hashMapCheckBoxes.put(type, checkBox);

            numberCheckBoxesInRow++;
            if (numberCheckBoxesInRow > 1)
            {
                numberCheckBoxesInRow = 0;
            }
        }

        // sound
        checkBoxSound = rootView.findViewById(R.id.checkbox_sound);
        checkBoxDice = rootView.findViewById(R.id.checkbox_dice);
        checkBoxCreatureCodex = rootView.findViewById(R.id.checkbox_creature_codex);
        checkBoxTomeBeasts = rootView.findViewById(R.id.checkbox_tome_beasts);
        checkBoxMightySummoner = rootView.findViewById(R.id.checkbox_mighty_summoner);
        checkBoxHideEncounter = rootView.findViewById(R.id.checkbox_hide_encounter);


        for (final String type : hashMapCheckBoxes.keySet())
        {
            final CheckBox checkBox = hashMapCheckBoxes.get(type);
            // The stored flag is applied before the listener is attached, so restoring the initial
            // state does not fire the listener or re-save the value. hashMapFlags must hold an
            // entry for every key here, because a missing entry would be unboxed from null.
            checkBox.setChecked(dataControl.typeFlags.hashMapFlags.get(type));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    // Refuses to clear the last active type by re-checking the box. That re-check
                    // fires this listener again with b true, which takes the else branch and
                    // stores and saves true, a value the map already holds.
                    if (!b && dataControl.typeFlags.isLastTypeRemaining())
                    {
                        checkBox.setChecked(true);
                        Toast.makeText(mainActivity, "There must be at least one active monster type!", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The map is updated before setListView, because the summon tab's
                        // onTypeButtonChange reads hashMapFlags to decide which type buttons to
                        // show.
                        dataControl.typeFlags.hashMapFlags.put(type, b);
                        saveFlag(type, b);
                        setListView();
                    }

                }
            });

        }


        // The box shows noSound, so checked means sound off. The value saved under the key "sound"
        // is that same noSound value.
        checkBoxSound.setChecked(dataControl.typeFlags.noSound);
        checkBoxSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                dataControl.typeFlags.noSound = b;
                saveFlag("sound", b);
            }
        });

        // dice
        checkBoxDice.setChecked(dataControl.typeFlags.noDice);
        checkBoxDice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // As with sound, the box and the "dice" key hold noDice. The roll tray is
                // therefore shown only when the box is unchecked.
                dataControl.typeFlags.noDice = b;
                saveFlag("dice", b);
                if (b)
                {
                    mainActivity.diceRoller.showHideRollTray(false);
                }
                else
                {
                    mainActivity.diceRoller.showHideRollTray(true);
                }

            }
        });

        // creature codex
        checkBoxCreatureCodex.setChecked(dataControl.typeFlags.creatureCodex);
        // Source-book flags change which creatures getListSummon returns, so they refresh the
        // summon list. The sound, dice and mighty-summoner boxes do not.
        checkBoxCreatureCodex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                dataControl.typeFlags.creatureCodex = b;
                saveFlag("creatureCodex", b);
                setListView();
            }
        });

        // tome beasts
        checkBoxTomeBeasts.setChecked(dataControl.typeFlags.tomeBeasts);
        checkBoxTomeBeasts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                dataControl.typeFlags.tomeBeasts = b;
                saveFlag("tomeBeasts", b);
                setListView();
            }
        });

        // mighty summoner
        checkBoxMightySummoner.setChecked(dataControl.typeFlags.mightySummoner);
        checkBoxMightySummoner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                dataControl.typeFlags.mightySummoner = b;
                saveFlag("mightySummoner", b);
            }
        });

        // hide encounter
        checkBoxHideEncounter.setChecked(dataControl.typeFlags.hideEncounter);
        checkBoxHideEncounter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // After saving, the active tab first shows or hides its encounter controls and
                // then rebuilds its summons to match the new flag.
                dataControl.typeFlags.hideEncounter = b;
                saveFlag("hideEncounter", b);
                FragmentActive fragmentActive = mainActivity.tabControl.getFragmentActive();
                fragmentActive.showHideEncounterControls();
                fragmentActive.updateSummons();
            }
        });

        // add creature button
        Button buttonAddCreature = rootView.findViewById(R.id.button_add_creature);
        buttonAddCreature.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DialogFetchCreature dialog = new DialogFetchCreature();
                mainActivity.openDialogFragment(dialog, "dialogFetchCreature");
            }
        });

        // license
        Button buttonLicense = rootView.findViewById(R.id.button_license);
        buttonLicense.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DialogLicense dialog = new DialogLicense();
                mainActivity.openDialogFragment(dialog, "dialogLicense");
            }
        });

        // database import/export
        final Button buttonExport = rootView.findViewById(R.id.button_export_db);
        final Button buttonImport = rootView.findViewById(R.id.button_import_db);
        buttonExport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Export shares the helper's database file through the share chooser. The database
                // is closed before the file is looked up, whether or not the file exists.
                if (dataControl.fullAppEnabled)
                {
                    try
                    {
                        mainActivity.combinedHelper.closeDB();
                        File fileDB = mainActivity.getDatabasePath(CombinedHelper.DATABASE_NAME);

                        if (fileDB.exists())
                        {
                            // The authority string must match the FileProvider declared for the
                            // app. A file outside that provider's configured paths makes
                            // getUriForFile throw, which lands in the catch below.
                            Uri contentUri = FileProvider.getUriForFile(mainActivity.getApplicationContext(),
                                    "com.belsatro.dungeonfodder.provider",
                                    fileDB.getCanonicalFile());

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // Sent as a generic binary stream.
                            shareIntent.setType("application/octet-stream");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            startActivity(Intent.createChooser(shareIntent, "Share database"));
                        }
                        else
                        {
                            Toast.makeText(mainActivity, "You have not imported any custom creatures yet!  No database was found.", Toast.LENGTH_LONG).show();
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(mainActivity, "Error getting database file.", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    openUpgradeDialog();
                }
            }
        });

        buttonImport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (dataControl.fullAppEnabled)
                {
                    // Import always goes through the overwrite warning before anything is changed.
                    warnImport();
                }
                else
                {
                    openUpgradeDialog();
                }
            }
        });

        // show correct text and options
        onAppUpgrade();

        return rootView;
    }


    /**
     * Relies on rootView and dataControl, so it must only run after onCreateView. It is public and
     * can be called again when fullAppEnabled changes. In the upgraded branch the remove-ads
     * button is hidden, and no branch here makes it visible again.
     */
    public void onAppUpgrade()
    {
        TextView textImport = rootView.findViewById(R.id.textview_import_message);
        Button buttonRemoveAds = rootView.findViewById(R.id.button_remove_ads);
        Log.e("TAG","ONAPPUPGRADE FULL APP IS "+dataControl.fullAppEnabled);

        // if upgraded
        if (dataControl.fullAppEnabled)
        {
            buttonRemoveAds.setVisibility(View.GONE);
            textImport.setText(getResources().getString(R.string.db_import_available));
        }
        // free version
        else
        {
            buttonRemoveAds.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openUpgradeDialog();
                }
            });
            textImport.setText(getResources().getString(R.string.db_import_unavailable));
        }


    }

    private void openUpgradeDialog()
    {
        DialogUpgrade dialogUpgrade = new DialogUpgrade();
        mainActivity.openDialogFragment(dialogUpgrade, "dialogUpgrade");
    }

    /**
     * Refreshes the summon tab only when it exists and is resumed; otherwise nothing is refreshed
     * from here.
     */
    private void setListView()
    {
        FragmentSummon fragmentSummon = mainActivity.tabControl.getFragmentSummon();
        if (fragmentSummon != null && fragmentSummon.isResumed())
        {
            fragmentSummon.onTypeButtonChange();
        }
    }

    /**
     * apply() queues the write and returns immediately. getActivity() requires the fragment to be
     * attached when this runs.
     */
    private void saveFlag(String key, boolean value)
    {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DataControl.PREFERENCES_OPTIONS, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    /**
     * Only an OK button is set, so dismissing the dialog any other way leaves the database and
     * active summons untouched.
     */
    private void warnImport()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity)
                .setTitle("Import Custom Database")
                .setMessage("Warning - this will overwrite your database of imported creatures.  Continue?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                        // Before the picker opens, every active summon is removed and the active
                        // tab is redrawn if it exists. The database is then closed.
                        dialogInterface.dismiss();
                        mainActivity.encounter.removeAllActiveSummons(mainActivity);
                        final FragmentActive fragmentActive = mainActivity.tabControl.getFragmentActive();
                        if (fragmentActive != null)
                        {
                            fragmentActive.updateSummons();
                        }
                        mainActivity.combinedHelper.closeDB();
                        Intent chooseFile;
                        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                        // Accepts any MIME type, so the picker does not restrict which file can be
                        // chosen.
                        chooseFile.setType("*/*");
                        // Started on the activity, so the picked file arrives in MainActivity's
                        // onActivityResult with ACTIVITY_RESULT_PICK_FILE, not in this fragment.
                        mainActivity.startActivityForResult(chooseFile, MainActivity.ACTIVITY_RESULT_PICK_FILE);
                    }
                });

        builder.show();
    }
}

/*
 * Shows the encounter summary dialog. It reports the adjusted XP total against the party's
 * difficulty limits and lists every active creature's initiative, with arrows to reorder creatures
 * that share an initiative value. It also lets the user rename, load, save and update the
 * encounter, and remove all summons. Most actions change the shared encounter on the main activity
 * and the active-creatures fragment, then rebuild the lists here. Loading and saving are only
 * wired in the full app; otherwise those buttons open the upgrade dialog. Each handler that
 * changes creatures or initiatives calls setTotalXp or setCreatureSummaries again so the dialog
 * matches the new state.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belsatro.dungeonfodder.AdditionalInfoReturn;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.data.XpCalculator;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.navigation.FragmentActive;

import java.util.ArrayList;
import java.util.List;

public class DialogEncounter extends DialogTemplate {

    @Override
    public View getRootView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_encounter, container, false);
    }

    @Override
    public void onCreate() {

        ((Button)rootView.findViewById(R.id.button_remove_all)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRemoveAllSummons();
            }
        });

        ((Button)rootView.findViewById(R.id.button_roll_all)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The active-creatures fragment may not exist, so the roll is skipped when it is
                // null. The summary list is rebuilt either way so any new initiative values appear
                // in the dialog.
                FragmentActive fragmentActive = mainActivity.tabControl.getFragmentActive();
                if (fragmentActive != null)
                    fragmentActive.rollAllInits();

                setCreatureSummaries();
            }
        });

        ((Button)rootView.findViewById(R.id.button_finished)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });

        final Button buttonEncounterName = (Button)rootView.findViewById(R.id.button_encounter_name);
        // The button shows the current encounter name and also opens the prompt that changes it.
        buttonEncounterName.setText(mainActivity.encounter.encounterName);
        buttonEncounterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdditionalInfoReturn additionalInfoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String info) {
                        // An empty reply keeps the old name, so this prompt never stores a blank
                        // encounter name.
                        if (info.length() > 0) {
                            mainActivity.encounter.encounterName = info;
                            // The new name is persisted first, and the button label is then
                            // updated to match.
                            mainActivity.saveEncounterName();

                            buttonEncounterName.setText(info);
                        }
                    }
                };

                // The prompt is prefilled with the current name, and the callback above runs with
                // whatever the user enters.
                mainActivity.getAdditionalInfo("Set Encounter Name", mainActivity.encounter.encounterName, additionalInfoReturn);
            }
        });

        final Button buttonLoadEncounter = (Button)rootView.findViewById(R.id.button_load_encounter);
        final Button buttonSaveEncounter = (Button)rootView.findViewById(R.id.button_save_encounter);
        final Button buttonUpdate = (Button)rootView.findViewById(R.id.button_update);

        // Load, Save New and Update work only when the full app is enabled; the else branch gives
        // the same buttons a disabled look instead.
        if (mainActivity.dataControl.fullAppEnabled) {
            buttonLoadEncounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Loading replaces this dialog: the load dialog is opened and this one is
                    // dismissed.
                    DialogLoadEncounter dialogLoadEncounter = new DialogLoadEncounter();
                    mainActivity.openDialogFragment(dialogLoadEncounter, "dialogLoadEncounter");

                    dismiss();
                }
            });

            buttonSaveEncounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is reset to -1 before saving, so Save New does not reuse the id of an
                    // earlier record. Afterwards the code treats an id above -1 as a successful
                    // save and anything else as a failure.
                    mainActivity.encounter.databaseID = -1;
                    mainActivity.saveEncounter();

                    if (mainActivity.encounter.databaseID > -1) {
                        Toast.makeText(mainActivity, "Encounter saved successfully", Toast.LENGTH_LONG).show();
                        // The update button is shown after a successful save; its click listener
                        // is attached below.
                        buttonUpdate.setVisibility(View.VISIBLE);
                    }
                    else
                        Toast.makeText(mainActivity, "Warning: encounter was not saved!", Toast.LENGTH_LONG).show();
                }
            });

            // An id of -1 is treated as never saved, so there is nothing to update yet and the
            // Update button is hidden.
            if (mainActivity.encounter.databaseID == -1)
                buttonUpdate.setVisibility(View.GONE);
            // Wired even while hidden, since a first Save New shows the button.
            buttonUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Update saves without resetting the id, so it writes to the record already
                    // linked to the encounter. If the id is still -1 afterwards, no message is
                    // shown.
                    mainActivity.saveEncounter();

                    if (mainActivity.encounter.databaseID > -1)
                        Toast.makeText(mainActivity, "Encounter updated successfully", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // In the limited app, Load and Save New look disabled but still respond by opening the
            // upgrade dialog, and Update is hidden.
            buttonLoadEncounter.setBackground(getResources().getDrawable(R.drawable.button_disabled));
            buttonSaveEncounter.setBackground(getResources().getDrawable(R.drawable.button_disabled));
            buttonUpdate.setVisibility(View.GONE);

            buttonLoadEncounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpgradeDialog();
                }
            });

            buttonSaveEncounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpgradeDialog();
                }
            });
        }

        // Both displays are filled once when the dialog opens and are refreshed later by the
        // handlers that change creatures or initiatives.
        setTotalXp();
        setCreatureSummaries();
    }

    private void openUpgradeDialog() {
        DialogUpgrade dialogUpgrade = new DialogUpgrade();
        mainActivity.openDialogFragment(dialogUpgrade, "dialogUpgrade");
    }

    /**
     * Nothing is written here, because the name and the saves are persisted by their own handlers
     * when they happen.
     */
    private void accept() {
        dismiss();
    }

    /**
     * Shows the adjusted encounter XP and its difficulty, together with the four per-party limits.
     * The whole XP section is hidden when there are no players.
     */
    private void setTotalXp() {
        TextView xpTotal = (TextView)rootView.findViewById(R.id.textview_xp_total);
        int total = mainActivity.encounter.getXPTotal();
        // The players map values are copied into a list so that XpCalculator can work out the
        // limits from the whole party.
        List<ActiveDetails> players = new ArrayList<ActiveDetails>(mainActivity.encounter.hashMapPlayers.values());

        String xpTexts = "Adjusted Encounter XP " + total;
        LinearLayout xpLayout1 = (LinearLayout)rootView.findViewById(R.id.layout_xp_1);
        LinearLayout xpLayout2 = (LinearLayout)rootView.findViewById(R.id.layout_xp_2);

        // Difficulty depends on the party, so with no players the limits cannot be worked out and
        // all three XP views are hidden.
        if (players.size() > 0) {
            // Limits are read at indexes 0 to 3 in the same order as the difficulty names below,
            // so the array must hold at least four entries.
            int[] xpLimits = XpCalculator.getXPLimits(players);

            String xpDifficulty = "Easy";
            String[] xpDifficultyList = {"Easy", "Medium", "Hard", "Deadly"};

            // The last limit the total reaches wins. For example, with limits 100, 200, 300 and
            // 400, a total of 250 gives "Medium". A total below the first limit still keeps the
            // default "Easy".
            for (int i=0; i< xpDifficultyList.length; i++) {
                if (total >= xpLimits[i])
                    xpDifficulty = xpDifficultyList[i];
            }

            xpTexts += " (" + xpDifficulty + ")";

            xpLayout1.setVisibility(View.VISIBLE);
            xpLayout2.setVisibility(View.VISIBLE);
            xpTotal.setVisibility(View.VISIBLE);

            ((TextView)rootView.findViewById(R.id.xp_easy)).setText(Integer.toString(xpLimits[0]));
            ((TextView)rootView.findViewById(R.id.xp_medium)).setText(Integer.toString(xpLimits[1]));
            ((TextView)rootView.findViewById(R.id.xp_hard)).setText(Integer.toString(xpLimits[2]));
            ((TextView)rootView.findViewById(R.id.xp_deadly)).setText(Integer.toString(xpLimits[3]));
            xpTotal.setText(xpTexts);
        } else {
            xpLayout1.setVisibility(View.GONE);
            xpLayout2.setVisibility(View.GONE);
            xpTotal.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the initiative list from the active fragment's creature list. Each creature gets
     * one row, and up and down arrows are offered only where several creatures share an
     * initiative.
     */
    private void setCreatureSummaries() {

        final LinearLayout parentLayout = (LinearLayout)rootView.findViewById(R.id.layout_parent_creatures);
        // The list is rebuilt from scratch on every call, so the old rows are cleared first to
        // avoid duplicates.
        parentLayout.removeAllViews();

        //now the inits
        final FragmentActive fragmentActive = mainActivity.tabControl.getFragmentActive();
        if (fragmentActive != null) {
            if (fragmentActive.listActive != null) {

                // The first pass finds which initiative values are shared. For inits 15, 12 and
                // 15, uniqueInit becomes [15, 12] and repeatedInit becomes [15]. A third 15 would
                // add 15 again, which is harmless because repeatedInit is only checked with
                // contains.
                List<Integer> uniqueInit = new ArrayList<Integer>();
                List<Integer> repeatedInit = new ArrayList<Integer>();

                for (final ActiveDetails active : fragmentActive.listActive) {
                    if (uniqueInit.contains(active.init)) {
                        repeatedInit.add(active.init);
                    } else
                        uniqueInit.add(active.init);
                }

                for (final ActiveDetails activeDetails : fragmentActive.listActive) {
                    // Rows are inflated without a parent and then added, so they appear in the
                    // same order as listActive.
                    final LinearLayout initLayout = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.layout_encounter_init, null);
                    parentLayout.addView(initLayout);
                    ((TextView) initLayout.findViewById(R.id.textview_init)).setText(Integer.toString(activeDetails.init));
                    ((TextView) initLayout.findViewById(R.id.textview_name)).setText(activeDetails.getDisplayName());

                    final ImageButton buttonUp = (ImageButton) initLayout.findViewById(R.id.button_up);
                    final ImageButton buttonDown = (ImageButton) initLayout.findViewById(R.id.button_down);
                    // Only tied creatures can be reordered. Their order within the tie comes from
                    // the list of ids stored in hashMapInitiatives under that initiative value.
                    if (repeatedInit.contains(activeDetails.init)) {
                        int arrayPosition = mainActivity.encounter.hashMapInitiatives.get(activeDetails.init).indexOf(activeDetails.id);
                        // The first creature in a tie gets the disabled look and no click
                        // listener, so it cannot move up.
                        if (arrayPosition == 0) {
                            buttonUp.setBackground(getResources().getDrawable(R.drawable.button_disabled));
                            buttonUp.setImageDrawable(getResources().getDrawable(R.drawable.icon_up_disable));
                        } else {
                            buttonUp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each move changes the encounter's ordering, tells the
                                    // fragment about it, and then rebuilds this list so the arrows
                                    // are enabled or disabled for the new positions.
                                    mainActivity.encounter.moveInitOrderUp(activeDetails.init, activeDetails.id);
                                    fragmentActive.onInitChanged();
                                    setCreatureSummaries();
                                }
                            });
                        }

                        arrayPosition = mainActivity.encounter.hashMapInitiatives.get(activeDetails.init).indexOf(activeDetails.id);
                        // The last creature in a tie gets the disabled look and no listener, so it
                        // cannot move down.
                        if (arrayPosition == mainActivity.encounter.hashMapInitiatives.get(activeDetails.init).size() - 1) {
                            buttonDown.setBackground(getResources().getDrawable(R.drawable.button_disabled));
                            buttonDown.setImageDrawable(getResources().getDrawable(R.drawable.icon_down_disable));
                        } else {
                            buttonDown.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mainActivity.encounter.moveInitOrderDown(activeDetails.init, activeDetails.id);
                                    fragmentActive.onInitChanged();
                                    setCreatureSummaries();
                                }
                            });
                        }
                    } else {
                        // INVISIBLE rather than GONE, so the arrows still take up their space in
                        // the row.
                        buttonUp.setVisibility(View.INVISIBLE);
                        buttonDown.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation before removing every summon. Nothing is shown when there are no
     * summons.
     */
    private void confirmRemoveAllSummons() {
        if (!mainActivity.encounter.hashMapSummons.isEmpty()) {
            new AlertDialog.Builder(mainActivity)
                    .setTitle("Remove All Summons")
                    .setMessage("Remove all from your active monsters?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            // For each summon, its save is deleted and its id is removed from the
                            // initiative ordering. This happens while the map still holds each
                            // summon's id and initiative.
                            for (ActiveDetails activeDetails : mainActivity.encounter.hashMapSummons.values()){
                                //remove the save
                                mainActivity.removeSummonSave(activeDetails.id);

                                mainActivity.encounter.removeFromInit(activeDetails.init, activeDetails.id);
                            }

                            // The map is cleared only after the loop, so the loop never changes
                            // the collection it is iterating over.
                            mainActivity.encounter.hashMapSummons.clear();

                            FragmentActive fragmentActive = mainActivity.tabControl.getFragmentActive();
                            if (fragmentActive != null) {
                                // The fragment's own creature list is emptied too, so the active
                                // tab and this dialog stay in step.
                                fragmentActive.clearAllCreatures();
                            }

                            //remove the xp
                            setTotalXp();

                            //update initiative display
                            setCreatureSummaries();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

}

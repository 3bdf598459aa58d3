/*
 * Builds the player-character editor dialog. It adds one inflated row per player in the encounter,
 * and each row has buttons that open a text or numeric prompt through the main activity and write
 * the answer back into that player's PlayerDetails. Every accepted edit is saved through
 * mainActivity.savePlayerDetails. Name, armor class and initiative changes are also pushed to the
 * active fragment so its view stays in step. Rows are tracked in a map keyed by PlayerDetails,
 * which is how the delete confirmation finds the view to detach from the parent layout.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belsatro.dungeonfodder.AdditionalInfoReturn;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.holders.PlayerDetails;
import com.belsatro.dungeonfodder.navigation.FragmentActive;

import java.util.HashMap;

public class DialogPlayers extends DialogTemplate {

    private LinearLayout layoutPlayerParent;
    private LinearLayout.LayoutParams params;

    /**
     * Links each player to its row view. An entry is added at the end of addPlayerRow and removed
     * on a confirmed delete, so confirmDeletePlayer can always find the row it must detach.
     */
    private HashMap<PlayerDetails, LinearLayout> hashMapPlayerLayouts = new HashMap<>();

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_players, container, false);
    }

    @Override
    public void onCreate() {
        // Reads from rootView, so the layout returned by getRootView must already be inflated when
        // this runs.
        layoutPlayerParent = (LinearLayout) rootView.findViewById(R.id.layout_parent_players);

        Button buttonAdd = (Button) rootView.findViewById(R.id.button_add_player);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The encounter creates the player, then the player is shown, saved, and the
                // active fragment's summons are refreshed, in that order.
                PlayerDetails playerDetails = mainActivity.encounter.createNewPlayer();
                addPlayerRow(playerDetails);
                mainActivity.savePlayerDetails(playerDetails);
                mainActivity.tabControl.getFragmentActive().updateSummons();
            }
        });

        Button buttonFinished = (Button) rootView.findViewById(R.id.button_finished);
        buttonFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });

        // Built before the loop below because addPlayerRow applies these params to every row. The
        // bottom margin is 10dp converted to pixels for the screen density.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, Utils.getPxFromDP(mainActivity, 10));

        // Adds one row for each player already in the encounter, in the map's iteration order.
        for (PlayerDetails playerDetails : mainActivity.encounter.hashMapPlayers.values()) {
            addPlayerRow(playerDetails);
        }

    }

    private void accept() {
        dismiss();
    }

    private void addPlayerRow(PlayerDetails playerDetails) {

        // Create row layout from inflater
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        // Inflated with no parent, so the row's root layout attributes from XML are not applied.
        // The shared params on the next line supply the width, height and margin instead.
        final LinearLayout layoutPlayer = (LinearLayout) inflater.inflate(R.layout.layout_encounter_player, null);
        layoutPlayer.setLayoutParams(params);
        layoutPlayerParent.addView(layoutPlayer);

        LinearLayout buttonDelete = (LinearLayout) layoutPlayer.findViewById(R.id.button_delete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is not immediate; it waits for the user to confirm in
                // confirmDeletePlayer.
                confirmDeletePlayer(playerDetails);
            }
        });

        final TextView textViewLevel = (TextView) layoutPlayer.findViewById(R.id.textview_level);
        textViewLevel.setText(Integer.toString(playerDetails.playerLevel));

        LinearLayout buttonLevel = (LinearLayout) layoutPlayer.findViewById(R.id.button_level);
        buttonLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdditionalInfoReturn additionalInfoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String newLevel) {
                        // An empty answer is ignored without any message. Otherwise the text must
                        // parse and fall within 1 to 20 inclusive. For example, 12 is stored,
                        // shown and saved; 25 only shows a toast; and text such as "abc" throws
                        // NumberFormatException, which is caught below.
                        if (newLevel.length()>0) {
                            try {
                                int playerLevel = Integer.parseInt(newLevel);
                                if (playerLevel >= 1 && playerLevel <= 20) {
                                    playerDetails.playerLevel = playerLevel;
                                    textViewLevel.setText(newLevel);
                                    mainActivity.savePlayerDetails(playerDetails);
                                } else {
                                    Toast.makeText(mainActivity, "Level must be between 1 and 20", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mainActivity, "Unable to set player level", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };
                // The current level is passed as the prompt's starting value, and the callback
                // above receives whatever the user enters.
                mainActivity.getAdditionalInfoNumeric("Set Player Level", Integer.toString(playerDetails.playerLevel), additionalInfoReturn);
            }
        });

        final Button buttonName = (Button) layoutPlayer.findViewById(R.id.button_player_name);
        buttonName.setText(playerDetails.playerName);
        buttonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdditionalInfoReturn additionalInfoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String newName) {
                        // Any non-empty name is accepted as typed. The active fragment is told so
                        // that its copy of the name matches.
                        if (newName.length()>0) {
                            playerDetails.playerName = newName;
                            buttonName.setText(newName);
                            mainActivity.savePlayerDetails(playerDetails);
                            mainActivity.tabControl.getFragmentActive().updatePlayerName(playerDetails);
                        } else {
                            Toast.makeText(mainActivity, "Name too short", Toast.LENGTH_LONG).show();
                        }
                    }
                };
                mainActivity.getAdditionalInfo("Set Player Name", playerDetails.playerName, additionalInfoReturn);
            }
        });

        final TextView textViewAC = (TextView) layoutPlayer.findViewById(R.id.textview_ac);
        textViewAC.setText(Integer.toString(playerDetails.playerAC));

        LinearLayout buttonAC = (LinearLayout) layoutPlayer.findViewById(R.id.button_ac);
        buttonAC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdditionalInfoReturn additionalInfoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String newAC) {
                        // Unlike level, armor class has no range check: any text that parses as an
                        // int is stored, and an empty answer is ignored silently.
                        if (newAC.length()>0) {
                            try {
                                int playerAC = Integer.parseInt(newAC);
                                playerDetails.playerAC = playerAC;
                                textViewAC.setText(newAC);
                                mainActivity.savePlayerDetails(playerDetails);
                                mainActivity.tabControl.getFragmentActive().updateArmorClass(playerDetails);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mainActivity, "Unable to set player armor class", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };
                mainActivity.getAdditionalInfoNumeric("Set Player Armor Class", Integer.toString(playerDetails.playerAC), additionalInfoReturn);
            }
        });

        final TextView textViewInit = (TextView) layoutPlayer.findViewById(R.id.textview_init);
        textViewInit.setText(Integer.toString(playerDetails.init));

        LinearLayout buttonInit = (LinearLayout) layoutPlayer.findViewById(R.id.button_init);
        buttonInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdditionalInfoReturn additionalInfoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String newInit) {
                        if (newInit.length()>0) {
                            try {
                                int playerInit = Integer.parseInt(newInit);
                                // The encounter is given the old initiative before the field is
                                // overwritten on the next line. Swapping these two steps would
                                // pass the new value as both the old and the new initiative.
                                mainActivity.encounter.changeInitiative(playerDetails.id, playerDetails.init, playerInit);
                                playerDetails.init = playerInit;
                                textViewInit.setText(newInit);
                                mainActivity.savePlayerDetails(playerDetails);
                                // Lets the active fragment re-read the initiative order after the
                                // change.
                                mainActivity.tabControl.getFragmentActive().onInitChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mainActivity, "Unable to set player initiative", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };
                mainActivity.getAdditionalInfoNumeric("Set Player Initiative", Integer.toString(playerDetails.init), additionalInfoReturn);
            }
        });

        // Registered last, after all listeners are attached.
        hashMapPlayerLayouts.put(playerDetails, layoutPlayer);

    }

    private void confirmDeletePlayer(final PlayerDetails playerDetails) {
        new AlertDialog.Builder(mainActivity)
                .setTitle("Delete Player Character")
                .setMessage("Really delete " + playerDetails.playerName + "?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The removal order is: the encounter map entry by id, the row view and
                        // its map entry, the saved record, and then the initiative entry using the
                        // player's current init value. Finally the active fragment is refreshed if
                        // one exists.
                        mainActivity.encounter.hashMapPlayers.remove(playerDetails.id);
                        LinearLayout layoutPlayer = hashMapPlayerLayouts.get(playerDetails);
                        layoutPlayerParent.removeView(layoutPlayer);
                        hashMapPlayerLayouts.remove(playerDetails);
                        mainActivity.removePlayerSave(playerDetails.id);
                        mainActivity.encounter.removeFromInit(playerDetails.init, playerDetails.id);
                        FragmentActive fragmentActive = mainActivity.tabControl.getFragmentActive();
                        if (fragmentActive!=null) {
                            fragmentActive.onInitChanged();
                        }
                    }}).setNegativeButton(android.R.string.no, null).show();
    }
}

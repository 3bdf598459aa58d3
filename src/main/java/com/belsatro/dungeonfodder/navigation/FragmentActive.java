/*
 * Shows the creatures and players of the current encounter as a scrolling list of cards sorted
 * from highest initiative down. It lets the user step the current turn, edit initiative and HP,
 * and remove summons. Encounter state lives on the host MainActivity's encounter object.
 * setListActive turns its initiative buckets into the ordered listActive, and updateSummons or
 * onInitChanged lay the cards out in that order. hashMapActiveSummons links each details object to
 * its card, so later updates to HP, AC, name or highlight can change one card without a rebuild.
 * Most taps open dialog fragments through mainActivity with the summon id, and changes are written
 * back through mainActivity's save methods and shared preferences.
 */
package com.belsatro.dungeonfodder.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belsatro.dungeonfodder.AdditionalInfoReturn;
import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.AttackInformation;
import com.belsatro.dungeonfodder.data.holders.D20Roll;
import com.belsatro.dungeonfodder.data.holders.PlayerDetails;
import com.belsatro.dungeonfodder.navigation.animations.ProgressBarAnimation;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogBeginAttack;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogBeginRoll;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogEncounter;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogHP;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogInitiative;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogMultiattack;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogOtherRolls;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogPlayers;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogStatBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FragmentActive extends Fragment {
    private MainActivity mainActivity;
    private DataControl dataControl;
    private LinearLayout layoutParent;

    private ScrollView scrollView;
    private View rootView;

    //Map keeping track of the view for each summon
    private HashMap<ActiveDetails, LinearLayout> hashMapActiveSummons = new HashMap<>();

    /**
     * Turn order, highest initiative first. setListActive clears and refills it, and the previous
     * and next buttons walk it by index, so it must be rebuilt after any initiative change before
     * turns are stepped.
     */
    public List<ActiveDetails> listActive = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView and dataControl must both be set before showHideEncounterControls below runs,
        // because that method looks up its buttons in rootView and reads dataControl's flags.
        rootView = inflater.inflate(R.layout.fragment_active, container, false);
        layoutParent = rootView.findViewById(R.id.layout_parent);
        mainActivity = (MainActivity) getActivity();
        dataControl = mainActivity.dataControl;

        scrollView = rootView.findViewById(R.id.scrollview);
        showHideEncounterControls();

        return rootView;
    }

    /**
     * Can be called again when hideEncounter changes. Hiding sets all four buttons to GONE.
     * Showing makes them visible and attaches their click listeners, which only the showing branch
     * does.
     */
    public void showHideEncounterControls() {
        Button buttonPrevious = rootView.findViewById(R.id.button_previous);
        Button buttonNext = rootView.findViewById(R.id.button_next);
        Button buttonPlayers = rootView.findViewById(R.id.button_players);
        Button buttonEncounter = rootView.findViewById(R.id.button_encounter);

        if (dataControl.typeFlags.hideEncounter) {
            buttonPrevious.setVisibility(View.GONE);
            buttonNext.setVisibility(View.GONE);
            buttonEncounter.setVisibility(View.GONE);
            buttonPlayers.setVisibility(View.GONE);
        } else {
            buttonPrevious.setVisibility(View.VISIBLE);
            buttonNext.setVisibility(View.VISIBLE);
            buttonEncounter.setVisibility(View.VISIBLE);
            buttonPlayers.setVisibility(View.VISIBLE);

            buttonPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing when no creature or player is listed. If currentInitReference
                    // matches no entry, currentIndex stays 0, so Previous jumps to the last entry.
                    if (listActive.size() > 0) {
                        int currentIndex = 0;

                        for (int i = 0; i < listActive.size(); i++) {
                            if (listActive.get(i).id.equals(mainActivity.encounter.currentInitReference)) {
                                currentIndex = i;
                                break;
                            }
                        }

                        int newIndex;
                        // Wraps round: with 4 entries, Previous from index 0 goes to index 3.
                        if (currentIndex == 0) {
                            newIndex = listActive.size() - 1;
                        } else {
                            newIndex = currentIndex - 1;
                        }

                        // The new turn is stored by id rather than index, so it survives a
                        // reorder. It is persisted before the highlight is redrawn.
                        mainActivity.encounter.currentInitReference = listActive.get(newIndex).id;
                        saveInitRef();
                        updateInitBackgrounds();
                    }
                }
            });

            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listActive.size() > 0) {
                        // Same search as Previous. An unmatched reference leaves currentIndex at
                        // 0, so Next moves to index 1, or stays at 0 when there is only one entry.
                        int currentIndex = 0;

                        for (int i = 0; i < listActive.size(); i++) {
                            if (listActive.get(i).id.equals(mainActivity.encounter.currentInitReference)) {
                                currentIndex = i;
                                break;
                            }
                        }

                        int newIndex;
                        // Wraps from the last entry back to the top: with 4 entries, index 3 goes
                        // to 0.
                        if (currentIndex == listActive.size() - 1) {
                            newIndex = 0;
                        } else {
                            newIndex = currentIndex + 1;
                        }

                        mainActivity.encounter.currentInitReference = listActive.get(newIndex).id;
                        saveInitRef();
                        updateInitBackgrounds();
                    }
                }
            });

            buttonEncounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogEncounter dialogEncounter = new DialogEncounter();
                    mainActivity.openDialogFragment(dialogEncounter, "dialogEncounter");
                }
            });

            buttonPlayers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogPlayers dialogPlayers = new DialogPlayers();
                    mainActivity.openDialogFragment(dialogPlayers, "dialogPlayers");
                }
            });
        }
    }

    /**
     * Rerolls initiative for summons only; players held in hashMapPlayers keep their values.
     * Clearing currentInitReference lets setListActive, reached through onInitChanged, make the
     * new top of the order the current turn.
     */
    public void rollAllInits() {
        mainActivity.encounter.currentInitReference = null;

        Random random = new Random();

        //Creating map of all keys that need to be grouped so initiative rolls can be grouped
        HashMap<String, List<ActiveDetails>> hashMapSummons = new HashMap<>();
        // Groups summons by creatureName so that all creatures with the same name share one d20
        // roll, while each still adds its own bonus.
        for (ActiveDetails activeDetails : mainActivity.encounter.hashMapSummons.values()) {
            if (!hashMapSummons.containsKey(activeDetails.creatureName)) {
                hashMapSummons.put(activeDetails.creatureName, new ArrayList<ActiveDetails>());
            }

            List<ActiveDetails> summonsList = hashMapSummons.get(activeDetails.creatureName);
            summonsList.add(activeDetails);
        }


        for (String key : hashMapSummons.keySet()) {
            // Uniform from 1 to 20. Example: two entries with the same name, bonuses +2 and +3,
            // and a roll of 13 get 15 and 16.
            int initRoll = random.nextInt(20) + 1;

            List<ActiveDetails> list = hashMapSummons.get(key);

            for (ActiveDetails a : list) {
                int newInit = a.getInitiativeBonus() + initRoll;
                // The old a.init is passed before the next line overwrites it, so the encounter
                // receives both the previous and the new value for this id.
                mainActivity.encounter.changeInitiative(a.id, a.init, newInit);
                a.init = newInit;
                mainActivity.saveActiveDetails(a);
            }
        }

        onInitChanged();
    }

    /**
     * Reorders the existing cards rather than creating new ones. It saves the initiative data,
     * detaches all cards, refreshes each card's initiative text, rebuilds listActive, and re-adds
     * the cards in that order with the current turn highlighted. An entry with no card in
     * hashMapActiveSummons is skipped, so newly added creatures need updateSummons instead.
     */
    public void onInitChanged() {
        mainActivity.saveInits();

        layoutParent.removeAllViews();

        //Update initiative numbers
        for (ActiveDetails a : hashMapActiveSummons.keySet()) {
            // Updates the initiative text on every known card, including any that the loop below
            // does not re-add.
            LinearLayout layoutSummon = hashMapActiveSummons.get(a);

            if (layoutSummon != null && a != null) {
                TextView textViewInit = layoutSummon.findViewById(R.id.textview_init);
                textViewInit.setText(Integer.toString(a.init));
            }
        }

        setListActive();

        for (ActiveDetails a : listActive) {
            LinearLayout layoutSummon = hashMapActiveSummons.get(a);

            if (layoutSummon != null) {
                // No card is highlighted while the encounter controls are hidden.
                if (a.id.equals(mainActivity.encounter.currentInitReference) && !dataControl.typeFlags.hideEncounter) {
                    layoutSummon.setBackground(getResources().getDrawable(R.drawable.active_summon_background_current_init));
                } else {
                    layoutSummon.setBackground(getResources().getDrawable(R.drawable.active_summon_background));
                }

                layoutParent.addView(layoutSummon);
            }
        }
    }

    /**
     * Builds listActive from the encounter's initiative buckets. Ids are resolved against summons
     * and players together; players are added second, so a player sharing an id with a summon
     * replaces it in the lookup. Buckets are visited from the highest initiative down, and each
     * bucket in its own iteration order. Example: buckets 18→[a] and 12→[b, c] give a, b, c. Ids
     * with no matching summon or player are skipped.
     */
    private void setListActive() {
        HashMap<String, ActiveDetails> map = new HashMap<>();
        for (ActiveDetails activeDetails : mainActivity.encounter.hashMapSummons.values()) {
            map.put(activeDetails.id, activeDetails);
        }
        for (PlayerDetails playerDetails : mainActivity.encounter.hashMapPlayers.values()) {
            map.put(playerDetails.id, playerDetails);
        }

        List<Integer> keysList = new ArrayList<>(mainActivity.encounter.hashMapInitiatives.keySet());
        Collections.sort(keysList, Collections.reverseOrder());

        // listActive is public and shared, so it is emptied in place rather than replaced.
        listActive.clear();
        for (int init : keysList) {
            List<ActiveDetails> listDuplicates = new ArrayList<>();

            for (String id : mainActivity.encounter.hashMapInitiatives.get(init)) {
                ActiveDetails activeDetails = map.get(id);
                if (activeDetails != null) {
                    // An object already placed in the list is logged and queued for removal from
                    // this bucket, so each entry appears once in the turn order.
                    if (!listActive.contains(activeDetails)) {
                        listActive.add(activeDetails);
                    } else {
                        listDuplicates.add(activeDetails);
                        Log.e("TAG", "DUPLICATE ENTRY FOUND FOR " + activeDetails.getDisplayName());
                    }
                }
            }

            // Removal happens after the loop over the bucket, because removing from a collection
            // while iterating it would disturb the iteration. Each removal is saved.
            for (ActiveDetails a : listDuplicates) {
                mainActivity.encounter.hashMapInitiatives.get(init).remove(a.id);
                mainActivity.saveInits();
            }
        }

        // With no current turn, as on first load or just after rollAllInits, the top of the order
        // becomes current and is persisted.
        if (listActive.size() > 0 && mainActivity.encounter.currentInitReference == null) {
            mainActivity.encounter.currentInitReference = listActive.get(0).id;
            saveInitRef();
        }
    }

    /**
     * Stores the current turn id under PREF_CURRENT_INIT_REF, and apply writes it asynchronously.
     * A null id makes putString act as a removal of the key.
     */
    private void saveInitRef() {
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences(MainActivity.PREFERENCE_GENERAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MainActivity.PREF_CURRENT_INIT_REF, mainActivity.encounter.currentInitReference);
        editor.apply();
    }

    /**
     * Moves the highlight without rebuilding. The current entry's card gets the highlighted
     * background, has its details expanded and marked maximised, and is scrolled into view. Every
     * other card gets the plain background but keeps its expanded state. Each entry is then saved,
     * players through savePlayerDetails and summons through saveActiveDetails. Nothing happens
     * when there is no current turn.
     */
    private void updateInitBackgrounds() {
        if (mainActivity.encounter.currentInitReference == null) {
            return;
        }

        for (ActiveDetails a : hashMapActiveSummons.keySet()) {
            LinearLayout layoutSummon = hashMapActiveSummons.get(a);
            LinearLayout layoutDetail = layoutSummon.findViewById(R.id.layout_detail);

            if (layoutSummon != null && a != null) {
                if (a.id.equals(mainActivity.encounter.currentInitReference) && !dataControl.typeFlags.hideEncounter) {
                    layoutSummon.setBackground(getResources().getDrawable(R.drawable.active_summon_background_current_init));
                    layoutDetail.setVisibility(View.VISIBLE);

                    // A scroll failure is only logged, so the highlight and the save still go
                    // ahead.
                    try {
                        Utils.scrollToView(scrollView, layoutSummon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    a.maximised = true;
                } else {
                    layoutSummon.setBackground(getResources().getDrawable(R.drawable.active_summon_background));
                }
                if (a.playerObject) {
                    mainActivity.savePlayerDetails((PlayerDetails) a);
                } else {
                    mainActivity.saveActiveDetails(a);
                }
            }
        }
    }

    /**
     * Refreshes the AC text on an already built player card, and does nothing if this player has
     * no card yet.
     */
    public void updateArmorClass(PlayerDetails playerDetails) {
        if (hashMapActiveSummons.containsKey(playerDetails)) {
            LinearLayout layoutSumon = hashMapActiveSummons.get(playerDetails);
            TextView textViewAC = layoutSumon.findViewById(R.id.textview_ac);
            textViewAC.setText(playerDetails.getACString());
        }
    }

    /**
     * Same as updateArmorClass, but for the displayed name.
     */
    public void updatePlayerName(PlayerDetails playerDetails) {
        if (hashMapActiveSummons.containsKey(playerDetails)) {
            LinearLayout layoutSumon = hashMapActiveSummons.get(playerDetails);
            TextView textViewName = layoutSumon.findViewById(R.id.textview_name);
            textViewName.setText(playerDetails.getDisplayName());
        }
    }

    /**
     * Inflates a full-width divider 2 dp high, converted to pixels for this device.
     */
    private View getBreaker() {
        View breaker = mainActivity.getLayoutInflater().inflate(R.layout.breaker, null);
        breaker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDP(mainActivity, 2)));

        return breaker;
    }

    /**
     * Full rebuild: detaches all cards, recomputes listActive, then inflates a fresh card for each
     * entry, which replaces that entry's mapping in hashMapActiveSummons. Finally it scrolls to
     * the current turn's card, if there is one.
     */
    public void updateSummons() {
        layoutParent.removeAllViews();
        setListActive();

        for (final ActiveDetails activeDetails : listActive) {
            if (activeDetails.playerObject) {
                // A failure building a player card is logged and skipped, so the remaining cards
                // are still built.
                try {
                    addPlayerLayout((PlayerDetails) activeDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                addMonsterLayout(activeDetails);
            }
        }

        if (mainActivity.encounter.currentInitReference != null) {
            for (ActiveDetails activeDetails : listActive) {
                if (activeDetails.id.equals(mainActivity.encounter.currentInitReference)) {
                    // Every matching entry is scrolled to; with unique ids that is a single card.
                    Utils.scrollToView(scrollView, hashMapActiveSummons.get(activeDetails));
                }
            }
        }
    }

    /**
     * Builds one player card with an initiative button, a collapsible detail section, a name and
     * AC. The card is registered in hashMapActiveSummons first, so later updates can find it.
     */
    private void addPlayerLayout(final PlayerDetails playerDetails) {
        final LinearLayout layoutPlayer = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.layout_active_player, null);
        hashMapActiveSummons.put(playerDetails, layoutPlayer);

        layoutParent.addView(layoutPlayer);


        // Leaves 10 dp below each card.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, Utils.getPxFromDP(mainActivity, 10));
        layoutPlayer.setLayoutParams(layoutParams);

        //change background if currentInitReference
        if (mainActivity.encounter.currentInitReference != null && mainActivity.encounter.currentInitReference.equals(playerDetails.id) && !dataControl.typeFlags.hideEncounter) {
            // Only the highlight is set here. A card that is not the current turn keeps the
            // layout's own background.
            layoutPlayer.setBackground(getResources().getDrawable(R.drawable.active_summon_background_current_init));
        }

        //INITIATIVE BUTTON
        LinearLayout buttonInit = layoutPlayer.findViewById(R.id.button_init);
        final TextView textViewInit = buttonInit.findViewById(R.id.textview_init);
        textViewInit.setText(Integer.toString(playerDetails.init));
        buttonInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdditionalInfoReturn additionalInfoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String string) {
                        // An empty answer leaves the initiative unchanged. A non-numeric answer
                        // makes parseInt throw before anything is changed; the exception is caught
                        // and reported with a toast.
                        if (string.length() > 0) {
                            try {
                                // The old playerDetails.init is handed over before it is replaced,
                                // and onInitChanged then reorders the whole list.
                                mainActivity.encounter.changeInitiative(playerDetails.id, playerDetails.init, Integer.parseInt(string));
                                playerDetails.init = Integer.parseInt(string);
                                textViewInit.setText(string);
                                mainActivity.savePlayerDetails(playerDetails);
                                onInitChanged();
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

        final LinearLayout layoutDetail = layoutPlayer.findViewById(R.id.layout_detail);
        // Restores the expanded state saved with the player.
        if (playerDetails.maximised) {
            layoutDetail.setVisibility(View.VISIBLE);
        }

        TextView textViewName = layoutPlayer.findViewById(R.id.textview_name);
        textViewName.setText(playerDetails.getDisplayName());

        // Tapping the card toggles its details and persists the new maximised state, so the state
        // is restored the next time the card is built.
        layoutPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutDetail.getVisibility() == View.VISIBLE) {
                    layoutDetail.setVisibility(View.GONE);
                    playerDetails.maximised = false;
                } else {
                    layoutDetail.setVisibility(View.VISIBLE);
                    playerDetails.maximised = true;
                }

                mainActivity.savePlayerDetails(playerDetails);
            }
        });

        TextView textViewAC = layoutPlayer.findViewById(R.id.textview_ac);
        textViewAC.setText(playerDetails.getACString());

    }

    /**
     * Builds one summon card with initiative, HP, attack, multiattack, skills, saves, stat block
     * and remove buttons, plus AC, speed and senses text. Unlike addPlayerLayout, it adds the card
     * to layoutParent only at the end, after all its contents are set.
     */
    private void addMonsterLayout(final ActiveDetails activeDetails) {
        final LinearLayout layoutSummon = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.layout_active_summon, null);
        hashMapActiveSummons.put(activeDetails, layoutSummon);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, Utils.getPxFromDP(mainActivity, 10));
        layoutSummon.setLayoutParams(layoutParams);

        //change background if currentInitReference
        if (mainActivity.encounter.currentInitReference != null && mainActivity.encounter.currentInitReference.equals(activeDetails.id) && !dataControl.typeFlags.hideEncounter) {
            layoutSummon.setBackground(getResources().getDrawable(R.drawable.active_summon_background_current_init));
        }

        //INITIATIVE BUTTON
        LinearLayout buttonInit = layoutSummon.findViewById(R.id.button_init);
        TextView textViewInit = buttonInit.findViewById(R.id.textview_init);
        textViewInit.setText(Integer.toString(activeDetails.init));
        // Summon initiative is edited in DialogInitiative, which receives only the summon id.
        buttonInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInitiative dialogInitiative = new DialogInitiative();

                Bundle args = new Bundle();
                args.putString(DialogInitiative.ARGUMENT_SUMMON_ID, activeDetails.id);
                dialogInitiative.setArguments(args);
                mainActivity.openDialogFragment(dialogInitiative, "dialogInitiative");

            }
        });

        final LinearLayout layoutDetail = layoutSummon.findViewById(R.id.layout_detail);
        if (activeDetails.maximised) {
            layoutDetail.setVisibility(View.VISIBLE);
        }

        TextView textViewName = layoutSummon.findViewById(R.id.textview_name);
        textViewName.setText(activeDetails.getDisplayName());

        layoutSummon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutDetail.getVisibility() == View.VISIBLE) {
                    layoutDetail.setVisibility(View.GONE);
                    activeDetails.maximised = false;
                } else {
                    layoutDetail.setVisibility(View.VISIBLE);
                    activeDetails.maximised = true;
                }

                mainActivity.saveActiveDetails(activeDetails);
            }
        });

        TextView textViewAC = layoutSummon.findViewById(R.id.textview_ac);
        textViewAC.setText(activeDetails.getACString());
        TextView textViewSpeed = layoutSummon.findViewById(R.id.textview_speed);
        // Speed and senses strings are parsed as HTML, so any markup in them is rendered.
        textViewSpeed.setText(Html.fromHtml(activeDetails.getSpeedString()));
        TextView textViewSenses = layoutSummon.findViewById(R.id.textview_senses);
        textViewSenses.setText(Html.fromHtml(activeDetails.getSensesString()));

        RelativeLayout buttonHP = layoutSummon.findViewById(R.id.button_hp);
        buttonHP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHP dialogHP = new DialogHP();

                Bundle args = new Bundle();
                args.putString(DialogHP.ARGUMENT_SUMMON_ID, activeDetails.id);
                dialogHP.setArguments(args);
                mainActivity.openDialogFragment(dialogHP, "dialogHP");
            }
        });
        // The fill animation runs only the first time a summon's card is built. activated is set
        // afterwards, so later rebuilds skip the animation.
        if (!activeDetails.activated) {
            //based on max HP, capped at one second
            double max = activeDetails.getActiveMaxHP();
            // Allows 200 ms for each started block of 10 max HP, capped at 1000 ms. Example: 27
            // max HP gives ceil(2.7) = 3, so 600 ms; 60 max HP gives 1200 ms, which is cut to
            // 1000.
            int animationTime = (int) (Math.ceil(max / 10) * 200);

            if (animationTime > 1000) {
                animationTime = 1000;
            }

            //current HP Progress Bar
            ProgressBar progressBarCurrent = layoutSummon.findViewById(R.id.progress_bar_current_hp);
            // Both bars are animated from 0 up to getCurrentHP over animationTime.
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBarCurrent, 0, activeDetails.getCurrentHP());
            anim.setDuration(animationTime);
            progressBarCurrent.startAnimation(anim);

            //Temporary HP Progress Bar
            ProgressBar progressBarTemp = layoutSummon.findViewById(R.id.progress_bar_temporary_hp);
            anim = new ProgressBarAnimation(progressBarTemp, 0, activeDetails.getCurrentHP());
            anim.setDuration(animationTime);
            progressBarTemp.startAnimation(anim);

            activeDetails.activated = true;
        }

        // Sets the bars' maximum and progress values and the HP text. It relies on the card having
        // already been put into hashMapActiveSummons above.
        updateHP(activeDetails);

        //Attacks
        LinearLayout layoutAttacks = layoutSummon.findViewById(R.id.layout_parent_attacks);
        // One LayoutParams object with a 5 dp bottom margin is shared by every attack button and
        // the multiattack button.
        LinearLayout.LayoutParams attackParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        attackParams.setMargins(0, 0, 0, Utils.getPxFromDP(mainActivity, 5));
        for (AttackInformation attack : activeDetails.getListAttacks()) {
            layoutAttacks.addView(getAttackLayout(activeDetails, attack, attackParams));
        }

        //Multiattack button
        if (activeDetails.getMultiAttack() != null) {
            // The multiattack button is appended after the individual attacks, and only when the
            // summon has a multiattack.
            LinearLayout layoutMultiattack = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.button_multiattack, null);
            TextView textViewName2 = layoutMultiattack.findViewById(R.id.text_view);
            textViewName2.setText("Multiattack");
            layoutMultiattack.setLayoutParams(attackParams);
            layoutAttacks.addView(layoutMultiattack);

            layoutMultiattack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogMultiattack dialogMultiattack = new DialogMultiattack();

                    Bundle args = new Bundle();
                    args.putString(DialogMultiattack.ARGUMENT_SUMMON_ID, activeDetails.id);
                    dialogMultiattack.setArguments(args);
                    mainActivity.openDialogFragment(dialogMultiattack, "dialogMultiattack");
                }
            });

        }

        //Skills
        Button buttonSkills = layoutSummon.findViewById(R.id.button_skills);
        buttonSkills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogOtherRolls dialogOtherRolls = new DialogOtherRolls();

                Bundle args = new Bundle();
                // Skills and saves below open the same dialog, each with its own roll type.
                args.putInt(DialogOtherRolls.ARGUMENT_ROLL_TYPE, DialogOtherRolls.ROLL_TYPE_SKILLS);
                args.putString(DialogOtherRolls.ARGUMENT_SUMMON_ID, activeDetails.id);
                dialogOtherRolls.setArguments(args);
                mainActivity.openDialogFragment(dialogOtherRolls, "dialogOtherRolls");
            }
        });

        //Saves
        Button buttonSaves = layoutSummon.findViewById(R.id.button_saves);
        buttonSaves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogOtherRolls dialogOtherRolls = new DialogOtherRolls();

                Bundle args = new Bundle();
                args.putInt(DialogOtherRolls.ARGUMENT_ROLL_TYPE, DialogOtherRolls.ROLL_TYPE_SAVES);
                args.putString(DialogOtherRolls.ARGUMENT_SUMMON_ID, activeDetails.id);
                dialogOtherRolls.setArguments(args);
                mainActivity.openDialogFragment(dialogOtherRolls, "dialogOtherRolls");
            }
        });

        //Stat Block
        Button buttonStatBlock = layoutSummon.findViewById(R.id.button_statblock);
        buttonStatBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogStatBlock dialogStatBlock = new DialogStatBlock();

                Bundle args = new Bundle();
                args.putString(DialogStatBlock.ARGUMENT_SUMMON_ID, activeDetails.id);
                dialogStatBlock.setArguments(args);
                mainActivity.openDialogFragment(dialogStatBlock, "dialogStatBlock");
            }
        });

        //Remove button
        Button buttonRemove = layoutSummon.findViewById(R.id.button_remove);
        // Removal asks for confirmation first.
        buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRemoveSummon(activeDetails);
            }
        });

        layoutParent.addView(layoutSummon);
    }

    /**
     * Opens DialogBeginRoll with the roll passed as a Serializable argument.
     */
    private void startd20Roll(D20Roll d20Roll) {
        DialogBeginRoll dialogBeginRoll = new DialogBeginRoll();

        Bundle args = new Bundle();
        args.putSerializable(DialogBeginRoll.ARGUMENT_D20ROLL, d20Roll);
        dialogBeginRoll.setArguments(args);
        mainActivity.openDialogFragment(dialogBeginRoll, "dialogBeginRoll");
    }

    /**
     * Creates one attack button labelled with the attack name. Tapping it opens DialogBeginAttack
     * with the attack object and the summon id.
     */
    private LinearLayout getAttackLayout(final ActiveDetails activeDetails, final AttackInformation attackInformation, LinearLayout.LayoutParams layoutParams) {
        LinearLayout layoutAttack = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.button_attack, null);
        TextView textView = layoutAttack.findViewById(R.id.text_view);
        textView.setText(attackInformation.name);
        layoutAttack.setLayoutParams(layoutParams);
        layoutAttack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogBeginAttack dialogBeginAttack = new DialogBeginAttack();
                Bundle args = new Bundle();
                args.putSerializable(DialogBeginAttack.ARGUMENT_ATTACK, attackInformation);
                args.putString(DialogBeginAttack.ARGUMENT_SUMMON_ID, activeDetails.id);
                dialogBeginAttack.setArguments(args);
                mainActivity.openDialogFragment(dialogBeginAttack, "dialogBeginAttack");
            }
        });

        return layoutAttack;
    }

    /**
     * Redraws the HP of an existing summon card and skips players. Both bars use max HP plus
     * temporary HP as their maximum. Example: 30 max, 5 temporary and 8 damage give a total of 35,
     * the current-HP bar at 22, the temporary bar at 27, and the text HP 27/35.
     */
    public void updateHP(ActiveDetails activeDetails) {
        if (!activeDetails.playerObject) {
            try {
                int maxHP = activeDetails.getActiveMaxHP();
                int tempHP = activeDetails.temporaryHP;

                // A missing card gives null here. The NullPointerException from the next lookup is
                // caught below and shown as a toast.
                LinearLayout layoutSummon = hashMapActiveSummons.get(activeDetails);

                int totalHP = maxHP + tempHP;

                //current HP Progress Bar
                ProgressBar progressBarCurrent = layoutSummon.findViewById(R.id.progress_bar_current_hp);
                progressBarCurrent.setMax(totalHP);
                progressBarCurrent.setProgress(maxHP - activeDetails.damageTaken);

                //Temporary HP View
                ProgressBar progressBarTemp = layoutSummon.findViewById(R.id.progress_bar_temporary_hp);
                progressBarTemp.setMax(totalHP);
                progressBarTemp.setProgress(totalHP - activeDetails.damageTaken);

                //Textview to display HP
                TextView textViewHP = layoutSummon.findViewById(R.id.textview_hp);
                textViewHP.setText("HP " + Integer.toString(totalHP - activeDetails.damageTaken) + "/" + Integer.toString(totalHP));
            }
            catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(mainActivity, "Summon was not found!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When the user confirms, this deletes the summon's saved data and removes its id from the
     * initiative bucket for its current init. It then drops the summon from the encounter and from
     * the card map, and rebuilds the list. The negative button only closes the dialog.
     */
    private void confirmRemoveSummon(final ActiveDetails activeDetails) {
        new AlertDialog.Builder(mainActivity)
                .setTitle("Remove Summon")
                .setMessage("Remove " + activeDetails.getDisplayName() + " from your active summons?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mainActivity.removeSummonSave(activeDetails.id);
                        mainActivity.encounter.removeFromInit(activeDetails.init, activeDetails.id);
                        mainActivity.encounter.hashMapSummons.remove(activeDetails.id);
                        hashMapActiveSummons.remove(activeDetails);
                        updateSummons();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Forgets every card and rebuilds from whatever the encounter still holds. It does not itself
     * clear any encounter data.
     */
    public void clearAllCreatures() {
        hashMapActiveSummons.clear();
        updateSummons();
    }
}

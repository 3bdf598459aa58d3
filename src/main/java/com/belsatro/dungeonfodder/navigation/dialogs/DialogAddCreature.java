/*
 * Dialog that creates a new creature or edits an existing one identified by an ID in its
 * arguments. onCreate loads or builds a CreatureInformation, then addLayouts adds one form row per
 * field, each an anonymous CustomLayout subclass whose setData writes its value into that shared
 * CreatureInformation. Accept runs every setData, files the creature in dataControl's maps, saves
 * it and refreshes the summon list; Cancel just dismisses. The challenge-rating helpers translate
 * between spinner positions and the stored double.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.navigation.FragmentSummon;
import com.belsatro.dungeonfodder.navigation.customlayouts.CustomAbilitiesLayout;
import com.belsatro.dungeonfodder.navigation.customlayouts.CustomEditTextLayout;
import com.belsatro.dungeonfodder.navigation.customlayouts.CustomEditTextLayoutNumeric;
import com.belsatro.dungeonfodder.navigation.customlayouts.CustomLayout;
import com.belsatro.dungeonfodder.navigation.customlayouts.CustomSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DialogAddCreature extends DialogTemplate
{
    /**
     * Argument key for the ID of a creature to edit; when absent the dialog creates a new
     * creature.
     */
    public final static String ARGUMENT_EXISTING_ID = "argumentExistingID";
    private final static String TAG = "Dialog Add Creature";

    private int marginBottom10;
    private int marginBottom5;
    private LinearLayout layoutParent;
    private CreatureInformation creatureInformation;
    /**
     * Rows in the order they were added; accept relies on this list to reach every row.
     */
    private List<CustomLayout> listCustomLayouts = new ArrayList<>();
    private String preexistingUUID;

    /**
     * Inflates the dialog body without attaching it to the container.
     */
    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.dialog_fragment_add_creature, container, false);
    }

    @Override
    public void onCreate()
    {
        // Bundle.getString yields null when the key is missing, which selects the new-creature
        // path.
        preexistingUUID = getArguments().getString(ARGUMENT_EXISTING_ID);
        // Defaults for a new creature; replaced below when editing.
        creatureInformation = new CreatureInformation();
        creatureInformation.name = "Unnamed Creature";
        if (preexistingUUID != null)
        {
            // The map is looked up with the ID, the same key accept stores under. Edits go into a
            // new CreatureInformation built from the stored one, which accept puts back under that
            // key.
            if (dataControl.hashMapCreaturesByName.containsKey(preexistingUUID))
                creatureInformation = new CreatureInformation(dataControl.hashMapCreaturesByName.get(preexistingUUID));
            else
            {
                // An ID not in the map closes the dialog and returns before any rows or buttons
                // are set up.
                dismiss();
                return;
            }
        } else
        {
            // A random UUID string becomes the new creature's key in both maps.
            creatureInformation.uniqueID = UUID.randomUUID().toString();
        }

        // Rows are added into this container, so it must be found before addLayouts runs.
        layoutParent = (LinearLayout) rootView.findViewById(R.id.layout_parent);

        marginBottom10 = Utils.getPixelFromDP(mainActivity.getResources(), 10);
        // Converted margins handed to each row's getLayout as its bottom spacing.
        marginBottom5 = Utils.getPixelFromDP(mainActivity.getResources(), 5);

        addLayouts();

        Button buttonAccept = (Button) rootView.findViewById(R.id.button_accept);
        // Accept saves and dismisses; Cancel dismisses without running any setData, so edits are
        // discarded.
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });

        Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void addLayouts()
    {
        // Each row is seeded from the current creatureInformation and writes back to it only when
        // accept calls setData.
        addViewToParent(new CustomEditTextLayout(mainActivity, "Creature Name", creatureInformation.name)
        {
            @Override
            public void setData()
            {
                creatureInformation.name = getText();
            }
        }, layoutParent, marginBottom5);
        // The spinner shows capitalised type names and matches the stored lowercase type
        // case-insensitively. setData stores the chosen name lowercased.
        List<String> listTypes = new ArrayList<>();
        for (String string : DataControl.ARRAY_TYPES_STRICT)
            listTypes.add(Utils.capitalise(string));

        // Uses the case-insensitive array constructor; a stored type that matches no entry shows
        // the first type.
        addViewToParent(new CustomSpinner(mainActivity, creatureInformation.type, listTypes.toArray(new String[0]), "Type")
        {
            @Override
            public void setData()
            {
                // Lowercasing here pairs with accept, which files the ID under this type in
                // hashMapCreatureNamesByType.
                creatureInformation.type = getText().toLowerCase();
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayout(mainActivity, "Subtype (leave blank for none)", creatureInformation.subtype)
        {
            @Override
            public void setData()
            {
                creatureInformation.subtype = getText();
            }
        }, layoutParent, marginBottom5);

        // 34 entries: 0, three fractions, then 1 to 30, lining up with getPositionFromCR and
        // getCRFromPosition.
        List<String> crList = new ArrayList<>();
        crList.add("0");
        crList.add("\u215B");
        crList.add("\u00BC");
        crList.add("\u00BD");
        for(int i = 1; i <= 30; i++)
            crList.add(Integer.toString(i));
        // Selected by index through the int-position constructor, since the stored value is a
        // double rather than a label.
        addViewToParent(new CustomSpinner(mainActivity, getPositionFromCR(), crList, "Challenge Rating")
        {
            @Override
            public void setData()
            {
                creatureInformation.challenge = getCRFromPosition(getPosition());
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayout(mainActivity, "Alignment", creatureInformation.alignment)
        {
            @Override
            public void setData()
            {
                creatureInformation.alignment = getText();
            }
        }, layoutParent, marginBottom5);

        // Matched against DataControl.SIZES; setData stores the displayed text with its case
        // unchanged.
        addViewToParent(new CustomSpinner(mainActivity, creatureInformation.size, DataControl.SIZES, "Size")
        {
            @Override
            public void setData()
            {
                creatureInformation.size = getText();
            }
        }, layoutParent, marginBottom5);

        // A null armorClass leaves no number in the field; getNumber turns blank or non-numeric
        // entries into 0, so a cleared field saves as 0.
        addViewToParent(new CustomEditTextLayoutNumeric(mainActivity, "Armor Class", creatureInformation.armorClass)
        {
            @Override
            public void setData()
            {
                creatureInformation.armorClass = getNumber();
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayoutNumeric(mainActivity, "Hit Points", creatureInformation.hitPoints)
        {
            @Override
            public void setData()
            {
                creatureInformation.hitPoints = getNumber();
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayoutNumeric(mainActivity, "Hit Dice", creatureInformation.hitDiceInt)
        {
            @Override
            public void setData()
            {
                creatureInformation.hitDiceInt = getNumber();
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayout(mainActivity, "Speeds", creatureInformation.speed)
        {
            @Override
            public void setData()
            {
                // All four flags are cleared first so removing a word from the text also clears
                // its flag; each is then set by a case-insensitive substring check, so "30 ft.,
                // Fly 60 ft." sets fly only.
                creatureInformation.speed = getText();
                creatureInformation.fly = false;
                creatureInformation.climb = false;
                creatureInformation.burrow = false;
                creatureInformation.swim = false;

                if (creatureInformation.speed.toLowerCase().contains("fly"))
                    creatureInformation.fly = true;

                if (creatureInformation.speed.toLowerCase().contains("climb"))
                    creatureInformation.climb = true;

                if (creatureInformation.speed.toLowerCase().contains("burrow"))
                    creatureInformation.burrow = true;

                if (creatureInformation.speed.toLowerCase().contains("swim"))
                    creatureInformation.swim = true;
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomAbilitiesLayout(mainActivity, creatureInformation.abilityScores)
        {
            @Override
            public void setData()
            {
                // Blank or unreadable scores come back as 10, per
                // CustomAbilitiesLayout.getAbilities.
                creatureInformation.abilityScores = getAbilities();
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayout(mainActivity, "Damage Vulnerabilities (blank for none)", creatureInformation.damageVulnerabilities)
        {
            @Override
            public void setData()
            {
                // Blank input stores an empty string, matching the label's blank-for-none meaning.
                creatureInformation.damageVulnerabilities = getText();
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayout(mainActivity, "Damage Resistances (blank for none)", creatureInformation.damageResistances)
        {
            @Override
            public void setData()
            {
                creatureInformation.damageResistances = getText();
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayout(mainActivity, "Damage Immunities (blank for none)", creatureInformation.damageImmunities)
        {
            @Override
            public void setData()
            {
                creatureInformation.damageImmunities = getText();
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayout(mainActivity, "Condition Immunities (blank for none)", creatureInformation.conditionImmunities)
        {
            @Override
            public void setData()
            {
                creatureInformation.conditionImmunities = getText();
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayout(mainActivity, "Senses (blank for none)", creatureInformation.senses)
        {
            @Override
            public void setData()
            {
                creatureInformation.senses = getText();
            }
        }, layoutParent, marginBottom5);

        addViewToParent(new CustomEditTextLayout(mainActivity, "Languages (blank for none)", creatureInformation.languages)
        {
            @Override
            public void setData()
            {
                creatureInformation.languages = getText();
            }
        }, layoutParent, marginBottom5);
    }

    /**
     * Every row writes its value back in the order the rows were added. The creature is then
     * stored under its ID and listed under its type only, saved, and the dialog closes.
     */
    public void accept()
    {
        // Every setData must run before the map updates, since the type written by the Type row
        // decides which list receives the ID.
        for(CustomLayout customLayout : listCustomLayouts)
            customLayout.setData();

        // put replaces the old entry when editing, because the key is the unchanged unique ID.
        dataControl.hashMapCreaturesByName.put(creatureInformation.uniqueID, creatureInformation);
        // Dropping the ID from every type list first means a creature whose type changed, say from
        // beast to dragon, is no longer listed under beast.
        for (List<String> listIDs : dataControl.hashMapCreatureNamesByType.values())
            listIDs.remove(creatureInformation.uniqueID);
        dataControl.hashMapCreatureNamesByType.get(creatureInformation.type).add(creatureInformation.uniqueID);
        // Saved after the maps are updated; the summon fragment, if one exists, rebuilds its list
        // to show the change.
        mainActivity.combinedHelper.saveFile(creatureInformation);
        FragmentSummon fragmentSummon = mainActivity.tabControl.getFragmentSummon();
        if (fragmentSummon != null)
            fragmentSummon.setListView();

        dismiss();

    }

    // Spinner positions 0-3 are CR 0, 1/8, 1/4 and 1/2; later positions are whole CRs offset by 3
    private int getPositionFromCR()
    {
        if (creatureInformation.challenge == 0)
            return 0;
        if (creatureInformation.challenge == 0.125)
            return 1;
        if (creatureInformation.challenge == 0.25)
            return 2;
        if (creatureInformation.challenge == 0.5)
            return 3;
        // Whole CRs map to themselves plus 3, e.g. CR 5 gives position 8; the cast drops any other
        // fraction, so 2.5 would land on position 5, which is CR 2.
        return (int)creatureInformation.challenge + 3;
    }

    /**
     * Inverse of getPositionFromCR: positions 0 to 3 give 0, 0.125, 0.25 and 0.5; any higher
     * position p gives p - 3, so position 8 reads back as CR 5.
     */
    private double getCRFromPosition(int position)
    {
        if (position == 0)
            return 0;
        if (position == 1)
            return 0.125;
        if (position == 2)
            return 0.25;
        if (position == 3)
            return 0.5;
        return position - 3;
    }

    /**
     * Adds the row's view with the given bottom margin and records the row, so the on-screen order
     * and the setData order are the same.
     */
    private void addViewToParent(CustomLayout customLayout, LinearLayout layoutParent, int marginBottom)
    {
        layoutParent.addView(customLayout.getLayout(marginBottom));
        listCustomLayouts.add(customLayout);
    }
}

/*
 * Shows the creatures that can be summoned, filtered by one selected type, a minimum and maximum
 * CR, and the search text, with a choice of sort order. The type buttons come from a fixed pool of
 * views with ids button_0 upward. setButtons shows one per enabled type in ARRAY_TYPES order,
 * hides the rest and highlights the current type. setListView re-queries dataControl.getListSummon
 * with the current type and CR bounds and hands the result to the adapter, while sorting and text
 * search are passed to the adapter directly. FragmentOptions calls onTypeButtonChange when type
 * flags change, and a welcome dialog appears on the first run only.
 */
package com.belsatro.dungeonfodder.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.navigation.adapters.ListViewAdapterSummonList;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogHello;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogStatBlockSummon;

import java.util.ArrayList;
import java.util.List;

public class FragmentSummon extends Fragment
{

    private View rootView;
    private MainActivity mainActivity;
    private DataControl dataControl;

    private EditText editTextSearch;

    private Spinner spinnerMinCR;
    private Spinner spinnerMaxCR;

    /**
     * -1 marks a bound that has not been chosen yet. The spinner listeners skip the range check
     * while the max bound is still -1.
     */
    private double minSmmonLevel = -1;
    private double maxSmmonLevel = -1;
    /**
     * Starting type. setButtons replaces it with the first visible type when it is not enabled.
     * onTypeButtonChange sets it to null, which also means "use the first visible type". The value
     * "favourites" is checked by refreshIfFavourites.
     */
    private String type = "elemental";
    private ListView listView;
    private ListViewAdapterSummonList listViewAdapterSummonList;

    /**
     * One slot per entry of ARRAY_TYPES, which is the most type buttons that can ever be shown.
     */
    private Button[] buttonTypes;
    /**
     * Index into buttonTypes, which equals the position in the visible type list, not in
     * ARRAY_TYPES.
     */
    private int activeButton = 1;

    /**
     * Key inside the PREFERENCE_GENERAL preferences file, which records that the welcome dialog
     * has been shown.
     */
    private static final String PREFERENCE_HAS_BEEN_WELCOMED = "prefWelcomed";
    private static final String PREFERENCE_GENERAL = "prefGeneral";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_summon, container, false);
        mainActivity = (MainActivity) getActivity();
        dataControl = mainActivity.dataControl;

        // build buttons
        buttonTypes = new Button[DataControl.ARRAY_TYPES.length];
        // Runs before the list is built, so type has already been corrected to a visible type when
        // getListSummon is first called.
        setButtons();

        // Retrieve the SharedPreferences object used to store @SharedPreference values
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences(PREFERENCE_GENERAL, Context
                .MODE_PRIVATE);

        // Check if user has already been welcomed
        boolean hasBeenWelcomed = sharedPreferences.getBoolean(PREFERENCE_HAS_BEEN_WELCOMED, false);

        // If user has not been welcomed then display the welcome dialog
        if (!hasBeenWelcomed)
        {
            DialogHello dialogHello = new DialogHello();
            mainActivity.openDialogFragment(dialogHello, "dialogHello");

            // The flag is saved as soon as the dialog is opened, not when it is closed, so the
            // dialog appears only once.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PREFERENCE_HAS_BEEN_WELCOMED, true);
            editor.apply();
        }


        // List view
        listView = rootView.findViewById(R.id.listview);
        // The first query runs with both CR bounds still at -1.
        List<CreatureInformation> listSummons = dataControl.getListSummon(type, minSmmonLevel, maxSmmonLevel);
        listViewAdapterSummonList = new ListViewAdapterSummonList(mainActivity, listSummons);
        listView.setAdapter(listViewAdapterSummonList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter decides the selection. The stat block opens only if currentSelection
                // is non-null after the click.
                listViewAdapterSummonList.onItemSelected(view, position);

                if (listViewAdapterSummonList.currentSelection != null)
                {
                    showStatBlockDialog();
                }
            }
        });

        setListView();

        // sort list
        String[] arrayOrder = {"by CR", "by A-Z"};
        Spinner spinnerOrder = rootView.findViewById(R.id.spinner_order);
        ArrayAdapter<String> adapterOrder = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item_marginless,
                arrayOrder);
        spinnerOrder.setAdapter(adapterOrder);
        spinnerOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                listViewAdapterSummonList.setOrder(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        // summon cr range filter spinners
        spinnerMaxCR = rootView.findViewById(R.id.spinner_max_cr);
        ArrayAdapter<String> adapterMax = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item_marginless,
                dataControl.listCRs);
        spinnerMaxCR.setAdapter(adapterMax);
        spinnerMaxCR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                maxSmmonLevel = Utils.getCRFromText(dataControl.listCRs.get(i));

                // Choosing a max below the current min resets the min spinner to its first entry.
                // The min listener then handles the new value, including the refresh. For example,
                // with min 5, choosing max 2 moves min to entry 0 instead of refreshing the list
                // here.
                if (maxSmmonLevel != -1 && maxSmmonLevel < minSmmonLevel)
                {
                    spinnerMinCR.setSelection(0);
                }
                else
                {
                    setListView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        spinnerMinCR = rootView.findViewById(R.id.spinner_min_cr);
        ArrayAdapter<String> adapterMin = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item_marginless,
                dataControl.listCRs);
        spinnerMinCR.setAdapter(adapterMin);
        spinnerMinCR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                minSmmonLevel = Utils.getCRFromText(dataControl.listCRs.get(i));

                // This mirrors the max check: a min above the chosen max resets the max spinner to
                // entry 0, and its listener re-checks the range and refreshes.
                if (maxSmmonLevel != -1 && minSmmonLevel > maxSmmonLevel)
                {
                    spinnerMaxCR.setSelection(0);
                }
                else
                {
                    setListView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        // search/clear button
        editTextSearch = rootView.findViewById(R.id.edittext_search);
        editTextSearch.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The full text is passed after every edit. The clear button's setText("") also
                // comes through here, as an empty search.
                listViewAdapterSummonList.searchContent(s.toString());
            }
        });

        Button buttonClear = rootView.findViewById(R.id.button_clear);
        buttonClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editTextSearch.setText("");
            }
        });
        editTextSearch.clearFocus();

        return rootView;
    }

    private void showStatBlockDialog()
    {
        DialogStatBlockSummon dialogStatBlockSummon = new DialogStatBlockSummon();
        Bundle bundle = new Bundle();
        // The dialog receives the selection's uniqueID under ARGUMENT_SUMMON_NAME.
        bundle.putString(DialogStatBlockSummon.ARGUMENT_SUMMON_NAME, listViewAdapterSummonList.currentSelection.uniqueID);
        dialogStatBlockSummon.setArguments(bundle);
        mainActivity.openDialogFragment(dialogStatBlockSummon, "dialogStatBlockSummon");
    }

    /**
     * When the current type has just been disabled, it is cleared to null so that setButtons falls
     * back to the first visible type before the list reloads.
     */
    public void onTypeButtonChange()
    {
        if (type != null && !dataControl.typeFlags.hashMapFlags.get(type))
        {
            type = null;
        }

        setButtons();
        setListView();
    }


    /**
     * Reloads only while the favourites type is showing; any other type leaves the list as it is.
     */
    public void refreshIfFavourites()
    {
        if (type != null && type.equals("favourites"))
        {
            setListView();
        }
    }


    /**
     * Every button is reset to toggle_off, and the first listTypesToDisplay.size() buttons are
     * labelled and given click handlers; the rest are hidden. For example, with six types and four
     * enabled, buttons 0 to 3 show those four in ARRAY_TYPES order and buttons 4 and 5 are gone.
     * At least one type must be enabled, which FragmentOptions enforces, or get(0) below fails.
     */
    public void setButtons()
    {
        List<String> listTypesToDisplay = new ArrayList<String>();

        for (final String type : DataControl.ARRAY_TYPES)
        {
            if (dataControl.typeFlags.hashMapFlags.get(type))
            {
                listTypesToDisplay.add(type);
            }

        }


        for (int i = 0; i < DataControl.ARRAY_TYPES.length; i++)
        {
            String buttonString = "button_" + Integer.toString(i);
            // The button is found by the resource name "button_" plus the index, so the layout
            // must define button_0 up to one less than ARRAY_TYPES.length.
            int buttonID = mainActivity.getResources().getIdentifier(buttonString, "id", mainActivity
                    .getApplicationContext().getPackageName());
            buttonTypes[i] = (Button) rootView.findViewById(buttonID);
            buttonTypes[i].setBackground(getResources().getDrawable(R.drawable.toggle_off));

            if (i < listTypesToDisplay.size())
            {
                buttonTypes[i].setVisibility(View.VISIBLE);

                final String buttonType = listTypesToDisplay.get(i);
                buttonTypes[i].setText(Utils.capitalise(buttonType));

                // Each click handler captures its own index and type, so a later setButtons call
                // replaces the handlers along with the labels.
                final int buttonIndex = i;
                buttonTypes[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Clicking the button that is already active does nothing. Otherwise the
                        // highlight moves to the clicked button, and the type changes before the
                        // list is reloaded.
                        if (buttonIndex != activeButton)
                        {
                            buttonTypes[activeButton].setBackground(getResources().getDrawable(R.drawable
                                    .toggle_off));
                            activeButton = buttonIndex;
                            buttonTypes[activeButton].setBackground(getResources().getDrawable(R.drawable
                                    .toggle_on));
                            type = buttonType;
                            setListView();

                        }
                    }
                });
            }
            else
            {
                buttonTypes[i].setVisibility(View.GONE);
            }

        }

        // indexOf gives -1 when type is null or no longer enabled, which selects the fallback
        // below.
        int typeIndex = listTypesToDisplay.indexOf(type);

        // set initial button
        if (type == null || typeIndex < 0 || buttonTypes[typeIndex] == null)
        {
            type = listTypesToDisplay.get(0);
            buttonTypes[0].setBackground(getResources().getDrawable(R.drawable.toggle_on));
            activeButton = 0;
        }
        else
        {
            Log.e("sdf", "index of type " + listTypesToDisplay.indexOf(type));
            Log.e("sdf", "button: " + buttonTypes[listTypesToDisplay.indexOf(type)]);
            buttonTypes[typeIndex].setBackground(getResources().getDrawable(R.drawable.toggle_on));
            activeButton = listTypesToDisplay.indexOf(type);
        }

    }

    /**
     * Replaces the adapter's list with a fresh query for the current type and CR bounds.
     */
    public void setListView()
    {
        List<CreatureInformation> listSummons = dataControl.getListSummon(type, minSmmonLevel, maxSmmonLevel);
        listViewAdapterSummonList.setList(listSummons);
    }

}

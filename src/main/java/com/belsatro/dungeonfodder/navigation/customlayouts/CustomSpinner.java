/*
 * Labelled drop-down row built from either a List or an array of strings, with the first selection
 * chosen by index or by matching a term. Each constructor inflates the same boxed layout, sets the
 * header, attaches an ArrayAdapter using list_item_standard and selects a position; getPosition
 * and getText then report the user's choice, and subclasses copy it out in setData.
 */
package com.belsatro.dungeonfodder.navigation.customlayouts;

import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;

import java.util.List;

public abstract class CustomSpinner extends CustomLayout
{
    private Spinner spinner;

    /**
     * The position goes straight to setSelection, so it must be a valid index into spinnerList.
     */
    public CustomSpinner(MainActivity mainActivity, int position, List<String> spinnerList, String header)
    {
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        layout = (LinearLayout)layoutInflater.inflate(R.layout.spinner_boxed, null);
        TextView textView = (TextView)layout.findViewById(R.id.textview_label);
        textView.setText(header);
        spinner = (Spinner)layout.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter(mainActivity, R.layout.list_item_standard, spinnerList));
        spinner.setSelection(position);
    }

    public CustomSpinner(MainActivity mainActivity, String term, List<String> spinnerList, String header)
    {
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        layout = (LinearLayout)layoutInflater.inflate(R.layout.spinner_boxed, null);
        TextView textView = (TextView)layout.findViewById(R.id.textview_label);
        textView.setText(header);
        int position = 0;
        // Matching uses List.indexOf, so it is exact and case-sensitive; a term not in the list,
        // for example "Huge" against ["huge"], falls back to position 0.
        int index = spinnerList.indexOf(term);
        if(index >= 0)
            position = index;
        spinner = (Spinner)layout.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter(mainActivity, R.layout.list_item_standard, spinnerList));
        spinner.setSelection(position);
    }

    public CustomSpinner(MainActivity mainActivity, int position, String[] spinnerList, String header)
    {
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        layout = (LinearLayout)layoutInflater.inflate(R.layout.spinner_boxed, null);
        TextView textView = (TextView)layout.findViewById(R.id.textview_label);
        textView.setText(header);
        spinner = (Spinner)layout.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter(mainActivity, R.layout.list_item_standard, spinnerList));
        spinner.setSelection(position);
    }

    /**
     * Unlike the List version, this one compares lowercased strings, so "beast" selects "Beast";
     * the first match wins and no match leaves position 0.
     */
    public CustomSpinner(MainActivity mainActivity, String term, String[] spinnerList, String header)
    {
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        layout = (LinearLayout)layoutInflater.inflate(R.layout.spinner_boxed, null);
        TextView textView = (TextView)layout.findViewById(R.id.textview_label);
        textView.setText(header);
        int position = 0;
        for (int i = 0; i < spinnerList.length; i++)
        {
            if (term.toLowerCase().equals(spinnerList[i].toLowerCase()))
            {
                position = i;
                break;
            }
        }
        spinner = (Spinner)layout.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter(mainActivity, R.layout.list_item_standard, spinnerList));
        spinner.setSelection(position);
    }

    /**
     * Zero-based index in the adapter, the same numbering the int-position constructors take.
     */
    public int getPosition()
    {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Returns the displayed string of the selected item, so with the case-insensitive constructor
     * it may differ in case from the term passed in.
     */
    public String getText()
    {
        return spinner.getSelectedItem().toString();
    }
}

/*
 * Lets the user enter a numeric creature id and starts a CreatureInformationFetcher for it. The
 * box is prefilled with the previous import number from the options preferences. When the entered
 * text matches that stored value exactly, the fetcher is told to add the creature to the list.
 * Input that does not parse shows a message and keeps the dialog open.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.filemanagement.CreatureInformationFetcher;

public class DialogFetchCreature extends DialogTemplate {

    @Override
    public View getRootView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_fetch_creature, container, false);
    }

    @Override
    public void onCreate() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DataControl.PREFERENCES_OPTIONS, Context.MODE_PRIVATE);
        // An empty string is the default when no import has been recorded, so the box starts
        // empty.
        final String previousImport = sharedPreferences.getString(DataControl.PREFERENCE_PREVIOUS_IMPORT_NUMBER, "");

        ((Button)rootView.findViewById(R.id.button_accept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText)rootView.findViewById(R.id.edittext_id);

                try {

                    // Parsing checks the input. Empty or non-numeric text throws, the catch below
                    // shows a message, and the dialog stays open for another try.
                    int id = Integer.parseInt(editText.getText().toString());
                    // The raw text is compared, not the parsed number. If the stored value is
                    // "42", entering "42" gives true, but entering "042" gives false even though
                    // it parses to 42.
                    boolean addToList = editText.getText().toString().equals(previousImport);

                    // The id is passed as the parsed number turned back into text, so "042" is
                    // sent as "42".
                    CreatureInformationFetcher downloadWebData = new CreatureInformationFetcher(mainActivity, Integer.toString(id), addToList);
                    downloadWebData.execute();

                    // The dialog closes as soon as the fetch has been started.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(mainActivity, "Please enter a valid number in the box!", Toast.LENGTH_LONG).show();
                }
            }
        });

        ((Button)rootView.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((EditText)rootView.findViewById(R.id.edittext_id)).setText(previousImport);
    }

}

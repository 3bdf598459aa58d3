/*
 * Previews a creature received as JSON and, on Accept, adds it to the in-memory creature tables
 * and saves it. onCreate parses the JSON into CreatureInformation, renders it as an HTML stat
 * block in a WebView, and flags a name clash with an existing creature. The Accept handler then
 * files the creature under its type, but only if that type is already known. The parsed creature
 * is kept in a field that onCreate and the button handlers share.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.StatBlockParser.StatBlockParser;
import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.navigation.FragmentSummon;

import java.util.UUID;

public class DialogReceiveCreature extends DialogTemplate {

    public static final String ARGUMENT_JSON = "argumentJSON";
    public static final String ARGUMENT_IMPORT_NUMBER = "argumentImportNumber";

    private CreatureInformation creatureInformation;

    private WebView webView;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_receive_creature, container, false);
    }

    @Override
    public void onCreate() {

        // Both values come from the fragment arguments. Without JSON the dialog closes at once.
        String json = getArguments().getString(ARGUMENT_JSON);
        String importNumber = getArguments().getString(ARGUMENT_IMPORT_NUMBER);
        if (json==null) {
            dismiss();
            return;
        }

        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient() {});
        webView.setBackgroundColor(getResources().getColor(R.color.dndyellow));

        try {
            creatureInformation = new Gson().fromJson(json, CreatureInformation.class);
            // A fresh random id replaces any id in the JSON, so accepting the same payload in two
            // dialogs adds two separate entries.
            creatureInformation.uniqueID = UUID.randomUUID().toString();
            creatureInformation.source = "Custom";
            // The import number is stored as soon as the JSON has parsed, before the user accepts
            // or cancels.
            SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences(DataControl.PREFERENCES_OPTIONS, 0).edit();
            prefsEditor.putString(DataControl.PREFERENCE_PREVIOUS_IMPORT_NUMBER, importNumber);
            prefsEditor.apply();

            // The loop variable shadows the field, which is why the received creature is read as
            // this.creatureInformation. A matching name only reveals the warning; it does not
            // block accepting.
            for (CreatureInformation creatureInformation : dataControl.hashMapCreaturesByName.values()) {
                if (this.creatureInformation.name.equals(creatureInformation.name)) {
                    TextView textViewWarning = (TextView) rootView.findViewById(R.id.textview_warning);
                    textViewWarning.setVisibility(View.VISIBLE);
                }
            }

            setWebView();
        } catch (Exception e) {
            // If Gson throws, the field stays null, Accept below does nothing, and the dialog
            // stays open until Cancel.
            e.printStackTrace();
            Toast.makeText(mainActivity, "Unable to fetch this data. Please check the details carefully and/or try again later", Toast.LENGTH_LONG).show();
        }

        Button buttonAccept = (Button) rootView.findViewById(R.id.button_accept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creatureInformation!=null) {
                    // The creature's type must already be a key in hashMapCreatureNamesByType; an
                    // unknown type only shows a toast. Both tables receive the creature by
                    // uniqueID, and the dialog closes in either case.
                    if (dataControl.hashMapCreatureNamesByType.containsKey(creatureInformation.type)) {
                        dataControl.hashMapCreaturesByName.put(creatureInformation.uniqueID, creatureInformation);
                        dataControl.hashMapCreatureNamesByType.get(creatureInformation.type).add(creatureInformation.uniqueID);
                        mainActivity.combinedHelper.saveFile(creatureInformation);
                        FragmentSummon fragmentSummon = mainActivity.tabControl.getFragmentSummon();
                        if (fragmentSummon!=null) {
                            fragmentSummon.setListView();
                        }
                    } else {
                        Toast.makeText(mainActivity, "Unable to recognise creature's TYPE.  Could not add to database.", Toast.LENGTH_LONG).show();
                    }
                    dismiss();
                }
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

    private void setWebView() {
        String html = StatBlockParser.getHTMLStatBlock(creatureInformation);
        // Using the asset folder as the base URL lets relative references in the generated HTML
        // resolve to app assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

}

/*
 * Shows a creature's stat block from the creature database and lets the user summon 1 to 32 copies
 * into the encounter, mark it as a favourite, or remove it if it is a custom entry. onCreate looks
 * the creature up once by the argument and holds it in a field that all the button handlers read.
 * Each change is written to dataControl's tables, and then the summon and active fragments, when
 * present, are asked to refresh.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.StatBlockParser.StatBlockParser;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.navigation.FragmentActive;
import com.belsatro.dungeonfodder.navigation.FragmentSummon;

import java.util.ArrayList;
import java.util.List;

public class DialogStatBlockSummon extends DialogTemplate {

    public static final String ARGUMENT_SUMMON_NAME = "argumentSummonName";

    private CreatureInformation creatureInformation;

    private ProgressBar progressBar;
    private WebView webView;
    private ImageView imageViewFavourte;
    private Spinner spinnerAmount;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_summon, container, false);
    }

    @Override
    public void onCreate() {
        // The argument is used as the key into hashMapCreaturesByName. An unknown key shows a
        // toast and closes the dialog before any view is wired up.
        String creatureID = getArguments().getString(ARGUMENT_SUMMON_NAME);
        creatureInformation = dataControl.hashMapCreaturesByName.get(creatureID);
        if (creatureInformation==null) {
            Toast.makeText(mainActivity, "Unable to find " + creatureID, Toast.LENGTH_LONG).show();
            close();
            return;
        }

        Button buttonDeleteCustom = (Button) rootView.findViewById(R.id.button_delete_custom);
        // Only creatures with a databaseRef of zero or more show the delete button; the others
        // keep the layout's default visibility.
        if (creatureInformation.databaseRef>=0) {
            buttonDeleteCustom.setVisibility(View.VISIBLE);
            buttonDeleteCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle("Remove Custom Creature")
                            .setMessage("Remove " + creatureInformation.name + " from your database?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Removal runs in this order: the saved file, the id in its
                                    // type list, the creature table, and then every summon built
                                    // from this creature. After that both fragments refresh and
                                    // the dialog closes.
                                    mainActivity.combinedHelper.deleteCreatureFile(creatureInformation.databaseRef);
                                    dataControl.hashMapCreatureNamesByType.get(creatureInformation.type).remove(creatureInformation.uniqueID);
                                    dataControl.hashMapCreaturesByName.remove(creatureInformation.uniqueID);

                                    mainActivity.encounter.removeSummonsWithCreatureID(mainActivity, creatureInformation.uniqueID);

                                    FragmentActive fragmentActive = mainActivity.tabControl.getFragmentActive();
                                    if (fragmentActive!=null) {
                                        fragmentActive.updateSummons();
                                    }

                                    FragmentSummon fragmentSummon = mainActivity.tabControl.getFragmentSummon();
                                    if (fragmentSummon!=null) {
                                        fragmentSummon.setListView();
                                    }

                                    dismiss();
                                }})
                            .setNegativeButton(android.R.string.no, null)
                            .show();

                }
            });
        }

        imageViewFavourte = (ImageView) rootView.findViewById(R.id.image_favourite);
        // Only the "on" state is set here; otherwise the image keeps the appearance the layout
        // gives it.
        if (dataControl.listFavourites.contains(creatureInformation.uniqueID)) {
            imageViewFavourte.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.favourite_on, null));
        }

        LinearLayout buttonFavourite = (LinearLayout) rootView.findViewById(R.id.button_favourite);
        buttonFavourite.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the id's membership in listFavourites, saves the list, and swaps the
                // icon to match. It then calls refreshIfFavourites on the summon fragment if one
                // exists.
                if (dataControl.listFavourites.contains(creatureInformation.uniqueID)) {
                    dataControl.listFavourites.remove(creatureInformation.uniqueID);
                    mainActivity.saveFavourites();
                    imageViewFavourte.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.favourite_off, null));
                } else {
                    dataControl.listFavourites.add(creatureInformation.uniqueID);
                    mainActivity.saveFavourites();
                    imageViewFavourte.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.favourite_on, null));
                }
                FragmentSummon fragmentSummon = mainActivity.tabControl.getFragmentSummon();
                if (fragmentSummon!=null) {
                    fragmentSummon.refreshIfFavourites();
                }
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        webView = (WebView) rootView.findViewById(R.id.webview);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The progress bar is hidden once loading reports 100 percent.
                if(progress == 100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setBackgroundColor(getResources().getColor(R.color.dndyellow));

        spinnerAmount = (Spinner) rootView.findViewById(R.id.spinner_amount);
        List<String> list = new ArrayList<String>();
        // Positions 0 to 31 hold "Summon 1x" to "Summon 32x", so the summon count is the selected
        // position plus one.
        for (int loop = 1; loop <= 32; loop++) {
            list.add("Summon " + Integer.toString(loop) + "x");
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item_small_white, list);
        spinnerAmount.setAdapter(dataAdapter);

        Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        Button buttonSummon = (Button) rootView.findViewById(R.id.button_summon);
        buttonSummon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, position 3, which shows "Summon 4x", gives a count of 4.
                int number = spinnerAmount.getSelectedItemPosition() + 1;
                mainActivity.encounter.summonMonster(mainActivity, creatureInformation, number);
                if (dataControl.typeFlags.mightySummoner) {
                    // With the mightySummoner flag set, the toast reports twice hitDiceInt as
                    // extra HP; for example, hitDiceInt 5 gives 10. Here the value is only used
                    // for the message.
                    int hp = (creatureInformation.hitDiceInt * 2);
                    Toast.makeText(mainActivity, "Mighty Summon: " + creatureInformation.name + " summoned with " + hp + " extra HP", Toast.LENGTH_LONG).show();
                }
                close();
            }
        });

        setWebView();

    }

    private void close() {
        dismiss();
    }

    private void setWebView() {
        String html = StatBlockParser.getHTMLStatBlock(creatureInformation);
        // Using the asset folder as the base URL lets relative references in the stat-block HTML
        // resolve to app assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    private int getSelctedItemPosition(String value, List<String> stringList) {
        if(stringList.contains(value)){
            return stringList.indexOf(value);
        } else {
            return 0;
        }
    }

}

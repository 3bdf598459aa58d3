/*
 * Shows the stat block of one creature already summoned into the encounter, looked up by the id in
 * ARGUMENT_SUMMON_ID. StatBlockParser turns the creature's information into HTML, which is shown
 * in a WebView. Links tapped inside the stat block open through an external view intent instead of
 * inside the dialog.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.StatBlockParser.StatBlockParser;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;

public class DialogStatBlock extends DialogTemplate {

    public static final String ARGUMENT_SUMMON_ID = "argumentSummonID";

    private WebView webView;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_statblock, container, false);
    }

    @Override
    public void onCreate() {
        String summonID = getArguments().getString(ARGUMENT_SUMMON_ID);

        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url != null) {
                    webView.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        ActiveDetails activeDetails = mainActivity.encounter.hashMapSummons.get(summonID);

        // An id that is no longer in hashMapSummons closes the dialog before any HTML is built.
        if (activeDetails==null) {
            dismiss();
            return;
        }

        String html = StatBlockParser.getHTMLStatBlock(activeDetails.creatureInformation);
        // Relative paths in the HTML resolve against the app's asset folder.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        Button buttonFinished = (Button) rootView.findViewById(R.id.button_finished);
        buttonFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}

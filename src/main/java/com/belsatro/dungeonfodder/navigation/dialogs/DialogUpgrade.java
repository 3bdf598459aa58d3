/*
 * Dialog that offers an in-app upgrade. It asks MainActivity to query purchases and labels the buy
 * button with MainActivity.upgradePrice. Its three buttons hand off to MainActivity to buy or to
 * check an earlier purchase, or they simply close the dialog.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belsatro.dungeonfodder.R;

public class DialogUpgrade extends DialogTemplate {



    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_upgrade, container, false);
    }

    @Override
    public void onCreate() {
        mainActivity.queryPurchases();

        Button button = rootView.findViewById(R.id.button_buy);
        // With no price known, the label falls back to plain "Upgrade" instead of printing "null"
        // in the parentheses.
        if(mainActivity.upgradePrice != null) {
            button.setText("Upgrade ("+mainActivity.upgradePrice+")");
        } else {
            button.setText("Upgrade");
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase is started and the dialog closes straight away, so any result is
                // handled by MainActivity, not here.
                mainActivity.removeAds();
                dismiss();
            }
        });

        Button buttonNotWorking = rootView.findViewById(R.id.button_already_owned);
        buttonNotWorking.setText("Already bought on a different device?");
        // Unlike the buy button, this handler does not dismiss, so the dialog stays open while
        // MainActivity checks for an existing purchase.
        buttonNotWorking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.checkAsyncPurchase();
            }
        });

        Button buttonCancel = rootView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}

/*
 * Shows the hello layout, whose finished button simply dismisses the dialog; nothing is read,
 * saved or changed.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belsatro.dungeonfodder.R;

public class DialogHello extends DialogTemplate {

    @Override
    public View getRootView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_hello, container, false);
    }

    @Override
    public void onCreate() {
        ((Button)rootView.findViewById(R.id.button_finished)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}

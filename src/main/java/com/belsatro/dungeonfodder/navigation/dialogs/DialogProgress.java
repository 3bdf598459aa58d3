/*
 * Shows a borderless, transparent progress dialog whose text comes from the ARGUMENT_MESSAGE
 * argument. onCreateView inflates the layout and sets the message, and setMessage can be called
 * again later to change the text.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belsatro.dungeonfodder.R;

public class DialogProgress extends DialogFragment {

    public static final String ARGUMENT_MESSAGE = "argumentMessage";

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_fragment_progress, container, false);

        // The arguments bundle must be set before the dialog is shown. If the key is missing,
        // getString gives a null message.
        setMessage(getArguments().getString(ARGUMENT_MESSAGE));

        return rootView;
    }

    public void setMessage (String message) {
        // If this is called before onCreateView has set rootView, the lookup throws and the
        // exception is only printed, so the text does not change.
        try {
            TextView textViewMessage = (TextView) rootView.findViewById(R.id.progress_message);
            textViewMessage.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

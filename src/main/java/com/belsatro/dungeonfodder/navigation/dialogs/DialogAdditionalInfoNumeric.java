/*
 * Shows a titleless dialog with a header and a text box, where the header comes from the arguments
 * and the box is prefilled when an existing value is supplied. On confirm, non-empty text goes to
 * the activity's pending additionalInfoReturn callback, that callback is cleared and the dialog
 * closes. Cancel closes without delivering anything.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;

public class DialogAdditionalInfoNumeric extends DialogFragment {

    /**
     * Argument keys: the first gives the header text, and the second, which is optional, gives the
     * text to prefill.
     */
    public static final String ARGUMENT_ADDTIONAL_INFO = "argumentAdditionalInfo";
    public static final String ARGUMENT_ADDTIONAL_INFO_EXISTING = "argumentAdditionalInfoExisting";

    private boolean numeric = false;

    /**
     * Kept as a field so the finish listener can look up the edit box again when it is clicked.
     */
    public View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists and asks for the soft keyboard to be visible when the dialog
        // window opens.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, so this comes
        // before the layout is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_fragment_additional_info_numeric, container, false);

        final String argument = getArguments().getString(ARGUMENT_ADDTIONAL_INFO);

        EditText editText = (EditText) rootView.findViewById(R.id.edittext);
        // Prefills only when the caller passed an existing value; otherwise the box keeps its
        // layout default.
        if (getArguments().containsKey(ARGUMENT_ADDTIONAL_INFO_EXISTING)) {
            editText.setText(getArguments().getString(ARGUMENT_ADDTIONAL_INFO_EXISTING));
        }

        TextView mTextView = (TextView) rootView.findViewById(R.id.textview_header);
        mTextView.setText(argument);

        Button buttonLeft = (Button) rootView.findViewById(R.id.button_cancel);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button buttonRight = (Button) rootView.findViewById(R.id.button_finished);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MainActivity activity = (MainActivity) getActivity();
                final String text = ((EditText) rootView.findViewById(R.id.edittext)).getText().toString();
                // Text is delivered only when it is non-empty and a callback is registered; in
                // either other case the dialog stays open and shows the toast.
                if (text.length() > 0 && activity.additionalInfoReturn != null) {
                    activity.additionalInfoReturn.additionalInfo(text);
                    // Clearing the callback after one delivery makes it single-use, so whoever
                    // opens the next dialog must register a fresh receiver.
                    activity.additionalInfoReturn = null;
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "Please add additional information", Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }

}

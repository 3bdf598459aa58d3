/*
 * Dialog that asks for free text under a caller-supplied prompt, optionally prefilled, and passes
 * a non-empty answer to the callback held in MainActivity.additionalInfoReturn. The callback is
 * read when Finished is tapped and cleared after one use, so a caller must set it before the
 * dialog can complete.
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

public class DialogAdditionalInfo extends DialogFragment
{
    /**
     * Argument holding the prompt text for the header; the second key, when present, prefills the
     * field.
     */
    public static final String ARGUMENT_ADDTIONAL_INFO = "argumentAdditionalInfo";
    public static final String ARGUMENT_ADDTIONAL_INFO_EXISTING = "argumentAdditionalInfoExisting";

    public View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Asks for the soft keyboard to show as soon as the dialog window appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Called before the content is inflated, since Window feature requests must come before
        // content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_fragment_additional_info, container, false);

        String promptText = getArguments().getString(ARGUMENT_ADDTIONAL_INFO);

        EditText editText = (EditText)rootView.findViewById(R.id.edittext);
        if(getArguments().containsKey(ARGUMENT_ADDTIONAL_INFO_EXISTING))
            editText.setText(getArguments().getString(ARGUMENT_ADDTIONAL_INFO_EXISTING));

        TextView textViewHeader = (TextView)rootView.findViewById(R.id.textview_header);
        textViewHeader.setText(promptText);

        final Button buttonCancel = (Button)rootView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        final Button buttonFinished = (Button)rootView.findViewById(R.id.button_finished);
        buttonFinished.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity mainActivity = (MainActivity) getActivity();
                String additionalInfo = ((EditText)(rootView.findViewById(R.id.edittext))).getText().toString();
                // Both an empty entry and an absent callback show the same toast and keep the
                // dialog open.
                if(additionalInfo.length() > 0 && mainActivity.additionalInfoReturn != null)
                {
                    mainActivity.additionalInfoReturn.additionalInfo(additionalInfo);
                    // Cleared after the call so the same callback is not reused by a later dialog.
                    mainActivity.additionalInfoReturn = null;
                    dismiss();
                }
                else
                    Toast.makeText(getContext(), "Please add additional information", Toast.LENGTH_LONG).show();
            }
        });

        return rootView;
    }
}

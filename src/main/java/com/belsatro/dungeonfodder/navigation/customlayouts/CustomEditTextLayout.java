/*
 * Builds a labelled single text field from a layout resource, prefilled with the given text, and
 * returns whatever the user typed through getText; subclasses write that string back in setData.
 */
package com.belsatro.dungeonfodder.navigation.customlayouts;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;

public abstract class CustomEditTextLayout extends CustomLayout
{
    private EditText editText;

    public CustomEditTextLayout(MainActivity mainActivity, String label, String text)
    {
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        layout = (LinearLayout)layoutInflater.inflate(R.layout.layout_custom_edittext, null);
        TextView textView = (TextView)layout.findViewById(R.id.textview_label);
        textView.setText(label);
        editText = (EditText)layout.findViewById(R.id.edittext);
        editText.setText(text);
    }

    /**
     * Returns the live contents, which is an empty string when the field is cleared.
     */
    public String getText()
    {
        return editText.getText().toString();
    }
}

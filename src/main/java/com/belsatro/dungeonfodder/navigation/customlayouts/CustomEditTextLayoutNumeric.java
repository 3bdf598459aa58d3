/*
 * Labelled number field that shows an optional Integer and reads it back either as raw text or as
 * an int through getNumber.
 */
package com.belsatro.dungeonfodder.navigation.customlayouts;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;

public abstract class CustomEditTextLayoutNumeric extends CustomLayout
{
    private EditText editText;

    public CustomEditTextLayoutNumeric(MainActivity mainActivity, String label, Integer value)
    {
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        layout = (LinearLayout)layoutInflater.inflate(R.layout.layout_custom_edittext_numeric, null);
        TextView textView = (TextView)layout.findViewById(R.id.textview_label);
        textView.setText(label);
        editText = (EditText)layout.findViewById(R.id.edittext);
        // A null value skips setText, so no number is written into the field.
        if (value != null)
            editText.setText(Integer.toString(value));
    }

    public String getText()
    {
        return editText.getText().toString();
    }

    /**
     * Parses the current text; an empty or non-integer entry such as "" or "7.5" prints the stack
     * trace and yields 0, so callers always get an int.
     */
    public int getNumber()
    {
        String text = getText();
        try
        {
            return Integer.parseInt(text);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
            return 0;
        }
    }
}

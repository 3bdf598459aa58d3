/*
 * Labelled decimal field prefilled with a double; callers read only the raw text back and parse it
 * themselves, with setData left to subclasses.
 */
package com.belsatro.dungeonfodder.navigation.customlayouts;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;

public abstract class CustomEditTextLayoutNumericDecimal extends CustomLayout
{
    private EditText editText;

    public CustomEditTextLayoutNumericDecimal(MainActivity mainActivity, String label, double value)
    {
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        layout = (LinearLayout)layoutInflater.inflate(R.layout.layout_custom_edittext_numeric_decimal, null);
        TextView textView = (TextView)layout.findViewById(R.id.textview_label);
        textView.setText(label);
        editText = (EditText)layout.findViewById(R.id.edittext);
        // Double.toString always writes a decimal point or exponent, so 3 shows as "3.0".
        editText.setText(Double.toString(value));
    }

    /**
     * No parsing happens here; the text may be empty.
     */
    public String getText()
    {
        return editText.getText().toString();
    }
}

/*
 * Read-only labelled row that renders text as HTML and hands back the original string unchanged.
 */
package com.belsatro.dungeonfodder.navigation.customlayouts;

import android.text.Html;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;

public abstract class CustomTextViewLayout extends CustomLayout
{
    /**
     * getText returns this stored string, not the displayed view text, so markup such as <b>
     * survives a round trip.
     */
    private String existingText;

    public CustomTextViewLayout(MainActivity mainActivity, String label, String text)
    {
        existingText = text;
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        layout = (LinearLayout)layoutInflater.inflate(R.layout.layout_custom_textview, null);
        TextView textView = (TextView)layout.findViewById(R.id.textview_label);
        textView.setText(label);
        TextView textViewContent = (TextView)layout.findViewById(R.id.textview);
        // Html.fromHtml interprets the tags for display only.
        textViewContent.setText(Html.fromHtml(text));
    }

    public String getText()
    {
        return existingText;
    }
}

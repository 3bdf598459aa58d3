/*
 * Base for form rows: subclasses inflate their own LinearLayout into layout, and setData copies
 * the row's value out.
 */
package com.belsatro.dungeonfodder.navigation.customlayouts;

import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class CustomLayout
{
    public LinearLayout layout;

    /**
     * Gives the stored layout full width, wrapped height and the given bottom margin before
     * returning it.
     */
    public LinearLayout getLayout(int marginBottom)
    {
        LinearLayout.LayoutParams linParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linParam.setMargins(0, 0, 0, marginBottom);
        layout.setLayoutParams(linParam);
        return layout;
    }

    public void setLayout(LinearLayout linearLayout)
    {
        layout = linearLayout;
    }

    public abstract void setData();
}

/*
 * Wraps one labelled checkbox, set to an initial state in the constructor and read back through
 * isChecked; subclasses decide in setData where that boolean is stored.
 */
package com.belsatro.dungeonfodder.navigation.customlayouts;

import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;

public abstract class CustomCheckBoxLayout extends CustomLayout
{
    private CheckBox checkBox;

    public CustomCheckBoxLayout(MainActivity mainActivity, String label, boolean value)
    {
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        layout = (LinearLayout)layoutInflater.inflate(R.layout.layout_custom_checkbox, null);
        checkBox = (CheckBox)layout.findViewById(R.id.checkbox);
        checkBox.setText(label);
        checkBox.setChecked(value);
    }

    /**
     * Reflects the user's current tick, not the value passed to the constructor.
     */
    public boolean isChecked()
    {
        return checkBox.isChecked();
    }
}

/*
 * Shows six editable number fields for ability scores, filled from an int array and read back as a
 * new six-entry int array. Subclasses supply setData to decide where that array goes.
 */
package com.belsatro.dungeonfodder.navigation.customlayouts;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;

public abstract class CustomAbilitiesLayout extends CustomLayout
{
    /**
     * Indexes 0 to 5 follow the order the views are found in the constructor, so abilities[i]
     * going in and coming out refer to the same field.
     */
    private EditText[] editTexts = new EditText[6];

    public CustomAbilitiesLayout(MainActivity mainActivity, int[] abilities)
    {
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        layout = (LinearLayout)layoutInflater.inflate(R.layout.custom_abilities_layout, null);
        editTexts[0] = (EditText)layout.findViewById(R.id.edittext_str);
        editTexts[1] = (EditText)layout.findViewById(R.id.edittext_dex);
        editTexts[2] = (EditText)layout.findViewById(R.id.edittext_con);
        editTexts[3] = (EditText)layout.findViewById(R.id.edittext_int);
        editTexts[4] = (EditText)layout.findViewById(R.id.edittext_wis);
        editTexts[5] = (EditText)layout.findViewById(R.id.edittext_cha);

        // The incoming array must hold at least six entries.
        for(int i = 0; i < 6; i++)
            editTexts[i].setText(Integer.toString(abilities[i]));
    }

    public int[] getAbilities()
    {
        int[] abilities = new int[6];
        for(int i = 0; i < 6; i++)
        {
            // Blank or non-integer text, such as "" or "12a", reads as 10 instead of failing the
            // whole read.
            if (editTexts[i].getText().toString().length() > 0)
            {
                try
                {
                    abilities[i] = Integer.parseInt(editTexts[i].getText().toString());
                } catch (NumberFormatException e)
                {
                    e.printStackTrace();
                    abilities[i] = 10;
                }
            } else
            {
                abilities[i] = 10;
            }
        }
        return abilities;
    }
}

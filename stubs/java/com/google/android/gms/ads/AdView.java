// Stand-in for the mobile ads SDK, written for this project. It serves no ads: the banner is a
// plain grey placeholder drawn on the device.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The banner slot of a layout. loadAd shows a placeholder banner; destroy empties the slot.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText("Advertisement");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        int height = Math.round(50 * getResources().getDisplayMetrics().density);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void destroy() {
        removeAllViews();
    }
}

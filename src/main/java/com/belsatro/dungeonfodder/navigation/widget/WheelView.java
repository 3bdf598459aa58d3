/*
 * Draws a row of text labels centred on the selected one and lets a sideways drag change the
 * selection. Every path that sets the selection runs it through limit(), which keeps it within the
 * minimum and maximum selectable indexes and the item count. During a drag, each change of index
 * is reported through onWheelItemChanged, and lifting or cancelling the touch reports the final
 * index through onWheelItemSelected. selectIndex changes the selection without telling the
 * listener, while smoothSelectIndex reports both events.
 */
package com.belsatro.dungeonfodder.navigation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal wheel of labels. Dragging sideways moves the selection one label per item width;
 * lifting the finger reports the selection.
 */
public class WheelView extends View {

    public interface OnWheelItemSelectedListener {
        // Called on every step while the selection moves
        void onWheelItemChanged(WheelView wheelView, int position);

        // Called once the selection settles
        void onWheelItemSelected(WheelView wheelView, int position);
    }

    private List<String> items = new ArrayList<>();
    private int selectedIndex = 0;
    private int minSelectableIndex = 0;
    /**
     * MAX_VALUE puts no bound above the last item, because limit() also caps the index at
     * items.size() - 1.
     */
    private int maxSelectableIndex = Integer.MAX_VALUE;
    private int highlightColor = Color.BLACK;
    private OnWheelItemSelectedListener listener;

    private Paint paint;
    private float itemWidth;
    private float downX;
    /**
     * Both are recorded on ACTION_DOWN, so each move is measured from where the drag began and not
     * from the previous move event.
     */
    private int downIndex;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * density);
        // One label slot is 56 dp wide; drawing and drag handling both step by this width, so a
        // drag of one itemWidth moves the selection by exactly one label.
        itemWidth = 56 * density;
    }

    public void setItems(List<String> items) {
        this.items = items;
        // The index is clamped again after any change to the items or the bounds, so a shorter
        // list or tighter bounds cannot leave selectedIndex out of range.
        selectedIndex = limit(selectedIndex);
        invalidate();
    }

    public void setMinSelectableIndex(int index) {
        minSelectableIndex = index;
        selectedIndex = limit(selectedIndex);
        invalidate();
    }

    public void setMaxSelectableIndex(int index) {
        maxSelectableIndex = index;
        selectedIndex = limit(selectedIndex);
        invalidate();
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the selection without telling the listener.
     */
    public void selectIndex(int index) {
        selectedIndex = limit(index);
        invalidate();
    }

    /**
     * Moves the selection and reports it, as a drag to that label would.
     */
    public void smoothSelectIndex(int index) {
        selectIndex(index);
        if (listener != null) {
            listener.onWheelItemChanged(this, selectedIndex);
            listener.onWheelItemSelected(this, selectedIndex);
        }
    }

    private int limit(int index) {
        // Example: with min 0, max 10 and 25 items, an index of 40 gives 10. The minimum is
        // applied last, so with an empty list, where max is -1, the result is minSelectableIndex.
        int max = Math.min(maxSelectableIndex, items.size() - 1);
        return Math.max(minSelectableIndex, Math.min(index, max));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is 2.5 times the text size tall, so 18 dp text gives 45 dp, unless the parent's
        // measure spec limits that through resolveSize.
        int height = (int) (paint.getTextSize() * 2.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downIndex = selectedIndex;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging right pulls the labels right, so a lower label comes to the middle
                int index = limit(downIndex - Math.round((event.getX() - downX) / itemWidth));
                // Example: itemWidth 56 px, drag started at index 5, finger now 120 px to the
                // left: round(-120 / 56) = -2, and 5 - (-2) = 7. Listeners hear only actual index
                // changes, not every move event.
                if (index != selectedIndex) {
                    selectedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onWheelItemChanged(this, selectedIndex);
                    }
                }
                break;
            // UP and CANCEL both report the selection as it stands, so an interrupted drag still
            // settles on its last index.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onWheelItemSelected(this, selectedIndex);
                }
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f;
        // ascent is negative and descent is positive, so subtracting their mean from the half
        // height puts the middle of the text on the view's vertical centre.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        // This gives enough labels on each side to cover half the width, plus one for a partly
        // visible label at the edge. For example, width 300 px and itemWidth 56 px give 150 / 56 =
        // 2, plus 1 = 3.
        int side = (int) (centreX / itemWidth) + 1;
        for (int i = selectedIndex - side; i <= selectedIndex + side; i++) {
            // Indexes past either end are skipped, so near the first or last item that side of the
            // row stays blank.
            if (i < 0 || i >= items.size()) {
                continue;
            }
            boolean selected = i == selectedIndex;
            paint.setColor(selected ? highlightColor : Color.GRAY);
            paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(items.get(i), centreX + (i - selectedIndex) * itemWidth, y, paint);
        }
    }
}

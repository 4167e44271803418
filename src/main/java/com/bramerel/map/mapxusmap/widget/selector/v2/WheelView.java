/*
 * Keeps its own copy of the items and one selected index, draws the items as equal-height rows
 * that fill the view, and turns a finger lift into a selection. The selected index is clamped
 * whenever the data or the position changes, so it stays a valid row while any data is present.
 * Only a touch calls the listener, first onItemChanged (if the row differs) and then onSelected;
 * setData and setSelectedItemPosition only redraw.
 */
package com.bramerel.map.mapxusmap.widget.selector.v2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of items (the floor names) with one selected. A tap on a row selects it and
 * tells the listener; setting the position from code does not.
 */
public class WheelView<T> extends View {

    public interface OnWheelChangedListener {
        void onItemChanged(int oldPosition, int newPosition);

        void onScroll(int scrollOffsetY);

        void onSelected(int position);

        void onScrollStateChanged(int state);
    }

    /**
     * Filled by copying in setData, and getData returns a copy, so callers never hold this list.
     */
    private final List<T> data = new ArrayList<>();
    /**
     * Kept within 0..size-1 by setData, setSelectedItemPosition and onTouchEvent; it is 0 while
     * data is empty.
     */
    private int selectedItemPosition;
    private int normalItemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    /**
     * ARGB, so alpha 0x22 gives a faint black band behind the selected row.
     */
    private int selectedRectColor = 0x22000000;
    private OnWheelChangedListener onWheelChangedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14sp turned into pixels with scaledDensity, so the text follows the user's font-size
        // setting.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // Clamps a selection that the new list no longer reaches: selected 5 with 3 new items
        // becomes 2, and an empty list gives 0.
        if (selectedItemPosition >= data.size()) {
            selectedItemPosition = Math.max(0, data.size() - 1);
        }
        invalidate();
    }

    public List<T> getData() {
        return new ArrayList<>(data);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        if (position >= 0 && position < data.size()) {
            selectedItemPosition = position;
            invalidate();
        }
    }

    public T getSelectedItemData() {
        // The empty check is needed because position 0 is kept even with no data.
        return data.isEmpty() ? null : data.get(selectedItemPosition);
    }

    public void setNormalItemTextColor(int color) {
        normalItemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setSelectedRectColor(int color) {
        selectedRectColor = color;
        invalidate();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        onWheelChangedListener = listener;
    }

    /**
     * Each item gets an equal share of the height, e.g. 300px and 6 items give 50px rows; with no
     * items the full height is returned so nothing divides by zero.
     */
    private float rowHeight() {
        return data.isEmpty() ? getHeight() : (float) getHeight() / data.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = rowHeight();
        for (int i = 0; i < data.size(); i++) {
            if (i == selectedItemPosition) {
                paint.setColor(selectedRectColor);
                // The band is drawn before the text so the text lies on top of it.
                canvas.drawRect(0, i * h, getWidth(), (i + 1) * h, paint);
            }
            paint.setColor(i == selectedItemPosition ? selectedItemTextColor : normalItemTextColor);
            // Centered text with its baseline a third of the text size below the row middle, e.g.
            // row 1, h = 50, text 42px gives 50 + 25 + 14 = 89; String.valueOf prints a null item
            // as "null".
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, i * h + h / 2f + paint.getTextSize() / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when the finger lifts; the height check avoids reading rows from an unlaid-out
        // view.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !data.isEmpty() && getHeight() > 0) {
            // Row under the finger, clamped: y = 120 with 50px rows gives row 2, and a lift below
            // the bottom gives the last row.
            int row = Math.min(data.size() - 1, Math.max(0, (int) (event.getY() / rowHeight())));
            int old = selectedItemPosition;
            selectedItemPosition = row;
            invalidate();
            if (onWheelChangedListener != null) {
                if (old != row) {
                    onWheelChangedListener.onItemChanged(old, row);
                }
                onWheelChangedListener.onSelected(row);
            }
            performClick();
        }
        // Returning true for every event keeps ACTION_DOWN consumed, so the view goes on receiving
        // the gesture up to ACTION_UP.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

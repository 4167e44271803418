/*
 * A five-row wheel of floor names over a gray background, with a selection-box foreground
 * drawable. Both constructors run init, which builds an empty FloorWheelAdapter. setFloorNames
 * later fills that adapter and keeps the caller's list for lookups in selectFloorByName. The
 * adapter copies the names into its own list and can override the row text color, while
 * setSelectBoxColor recolors the foreground layer.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FloorWheelView extends WheelView2 {
    
    private FloorWheelAdapter adapter;

    private Context context;

    private List<String> floorNames;

    public FloorWheelView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    private void init() {

        setVisibleItems(5);
        setWheelBackground(R.drawable.rect_gray);
        setWheelForeground(R.drawable.wheel_val_holo);

        // Scrolling listener
        WheelScrollListener scrolledListener = new WheelScrollListener() {
            @Override
            public void onItemSelected(WheelView2 wheel, int idx) {
                wheel.setCurrentItem(idx, true);
            }
        };
        setShadowColors(-0x55000001, -0x77000001, 0x00FFFFFF);
        // Adding items
        ArrayList<String> items = new ArrayList<String>();
        // The adapter starts with no items, so getItemCount is 0 until setFloorNames supplies
        // names.
        adapter = new FloorWheelAdapter(context, items);
        setViewAdapter(adapter);
        setCurrentItem(0);
        // adding listener
        addScrollListener(scrolledListener);

    }

    public FloorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setFloorNames(List<String> floors) {
        // floorNames keeps the caller's list itself, but setItems copies it. A later edit to the
        // caller's list therefore changes selectFloorByName lookups but not the rows shown, until
        // setFloorNames runs again.
        this.floorNames = floors;
        // init always creates the adapter, so after construction the else branch is the one that
        // runs.
        if (adapter == null) {
            adapter = new FloorWheelAdapter(context, floors);
        } else {
            adapter.setItems(floors);
        }
    }

    public void selectFloorByName(String floorName) {
        // Needs setFloorNames to have been called first; a name that is not in the list gives -1,
        // and the current item is left unchanged.
        int index = floorNames.indexOf(floorName);
        if (index != -1) {
            setCurrentItem(index, false);
        }
    }

    public void setFontColor(int color) {

        adapter.setTextColor3(color);

    }

    public void setSelectBoxColor(int color) {
        // Sets the fill of the wheel_foreground layer, which must be a GradientDrawable inside a
        // LayerDrawable, and then applies the resource as the foreground again.
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.wheel_val_holo, null);
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        Drawable itemDrawable = layerDrawable.findDrawableByLayerId(R.id.wheel_foreground);
        GradientDrawable gradientDrawable = (GradientDrawable) itemDrawable;
        gradientDrawable.setColor(color);
        setWheelForeground(R.drawable.wheel_val_holo);
    }

    /**
     * FloorWheel adapter
     */
    public static class FloorWheelAdapter extends AbstractWheelAdapter {

        private List<String> items = new ArrayList<>();
        private int textColor2 = 0xFFFFFFFF;

        public FloorWheelAdapter(Context context, Collection<String> floors) {
            super(context, R.layout.floor_holo_layout, 0);

            setTextViewResource(R.id.city_name);
            setItems(floors);
        }

        public FloorWheelAdapter(Context context, String[] floors) {
            super(context, R.layout.floor_holo_layout, 0);

            setTextViewResource(R.id.city_name);
            setItems(Arrays.asList(floors));
        }

        @Override
        public View getView(int index, View cachedView, ViewGroup parent) {
            View view = super.getView(index, cachedView, parent);

            // 0xFFFFFFFF means no override here: only a color other than opaque white replaces the
            // text color of the row built by super.getView, so choosing white keeps the layout's
            // own color.
            if (textColor2 != 0xFFFFFFFF) {
                TextView textView = view.findViewById(R.id.city_name);
                textView.setTextColor(textColor2);
            }

            return view;
        }

        public void setTextColor3(int color) {

            textColor2 = color;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public CharSequence getItem(int index) {
            return items.get(index);
        }

        public void setItems(Collection<String> items) {
            // Clears and then copies, so the adapter never shares the caller's collection; the
            // change is then signalled through notifyDataSetChanged.
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }
}

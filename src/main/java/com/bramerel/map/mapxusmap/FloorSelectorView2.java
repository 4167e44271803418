/*
 * Floor and building picker that inflates selector_layout into itself and drives three children: a
 * floor WheelView, a building toggle button and a building ListView. Callers push floor names and
 * buildings in, and setSelectionListener routes wheel changes and list taps back out to one
 * BuildingSelectListener. The button appears only while the enable flag is on and more than one
 * building is known. Tapping it shows the list, which a Timer hides again after five seconds by
 * posting to a main-thread Handler. setPosition(int) moves all three children to the start or end
 * side and gives this view FrameLayout parameters.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.widget.selector.v2.WheelView;

import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloorSelectorView2 extends RelativeLayout implements FloorSelectorView {
    private Context context;
    /**
     * Margins are raw pixels as passed to setMargins: sideMargin on start, top and end,
     * bottomMargin below.
     */
    private final int sideMargin = 20;
    private final int bottomMargin = 60;

    /**
     * Caller-level switch from setBuildingSelectorEnable; the button shows only when this and the
     * argument of setBuildingSelectorViewEnable are both true.
     */
    private boolean buildingSelectorEnabled = true;

    private BuildingListAdapter buildingAdapter;
    /**
     * Timer behind the pending auto-hide; null until the list is first shown, then replaced on
     * each show.
     */
    private Timer hideTimer;
    private WheelView<String> floorWheel;
    private ListView buildingList;
    private ImageButton buildingButton;

    public FloorSelectorView2(Context context) {
        super(context);
        this.context = context;
        // Children must exist before initViews looks them up, so inflation comes first.
        RelativeLayout.inflate(getContext(), R.layout.selector_layout, this);
        initViews();
    }

    @Override
    public int getCurrentItem() {
        return floorWheel.getSelectedItemPosition();
    }

    @Override
    public int getFloorSelectorVisibility() {
        return getVisibility();
    }

    @Override
    public void setBuildingSelectorEnable(boolean enable) {
        buildingSelectorEnabled = enable;
        setBuildingSelectorViewEnable(enable);
    }

    /**
     * Shows the button only if enable and buildingSelectorEnabled are both true; otherwise hides
     * both the button and the list. Enabling never opens the list itself. Example: after
     * setBuildingSelectorEnable(false), setBuildings with three buildings still leaves the button
     * GONE.
     */
    public void setBuildingSelectorViewEnable(boolean enable) {
        if (enable && buildingSelectorEnabled) {
            buildingButton.setVisibility(VISIBLE);
        } else {
            if (buildingButton.getVisibility() == VISIBLE) {
                buildingButton.setVisibility(GONE);
            }
            if (buildingList.getVisibility() == VISIBLE) {
                buildingList.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setCurrentItem(int index) {
        floorWheel.setSelectedItemPosition(index);
    }

    @Override
    public void setFloorSelectorVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void setFontColor(int color) {
        floorWheel.setNormalItemTextColor(color);
    }

    // Position codes: 101/102 start/end centred vertically, 103/104 start/end bottom, 105/106 start/end top.
    @Override
    public void setPosition(int position) {
        FrameLayout.LayoutParams layoutParams;
        // Any other code matches no case and leaves the layout unchanged. Each case aligns the
        // children to one side, then gives this view wrap-content FrameLayout parameters with 20,
        // 20, 20 and 60 pixel margins and the listed gravity.
        switch (position) {
            case 101:
                alignLeft();
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(sideMargin, sideMargin, sideMargin, bottomMargin);
                layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                setLayoutParams(layoutParams);
                break;
            case 102:
                alignRight();
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(sideMargin, sideMargin, sideMargin, bottomMargin);
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                setLayoutParams(layoutParams);
                break;
            case 103:
                alignLeft();
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(sideMargin, sideMargin, sideMargin, bottomMargin);
                layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                setLayoutParams(layoutParams);
                break;
            case 104:
                alignRight();
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(sideMargin, sideMargin, sideMargin, bottomMargin);
                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                setLayoutParams(layoutParams);
                break;
            case 105:
                alignLeft();
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(sideMargin, sideMargin, sideMargin, bottomMargin);
                layoutParams.gravity = Gravity.START | Gravity.TOP;
                setLayoutParams(layoutParams);
                break;
            case 106:
                alignRight();
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(sideMargin, sideMargin, sideMargin, bottomMargin);
                layoutParams.gravity = Gravity.END | Gravity.TOP;
                setLayoutParams(layoutParams);
                break;
        }
    }

    @Override
    public void setSelectBoxColor(int color) {
        floorWheel.setSelectedRectColor(color);
    }

    @Override
    public void setSelectFontColor(int color) {
        floorWheel.setSelectedItemTextColor(color);
    }

    private void initViews() {
        buildingButton = (ImageButton) findViewById(R.id.building_btn);
        // Unchecked cast; the wheel is filled with String floor names by setFloorNames.
        floorWheel = (WheelView<String>) findViewById(R.id.floor_selector_v2);
        buildingList = (ListView) findViewById(R.id.building_lv);
        buildingAdapter = new BuildingListAdapter(getContext());
        buildingList.setAdapter(buildingAdapter);
        // setDivider(null) removes the separator line between building rows.
        buildingList.setDivider(null);

        buildingButton.setOnClickListener(buildingClickListener);
    }

    /**
     * Moves the button and wheel to the parent's start edge and places the list after the button,
     * with rows aligned to start. The opposite rules are removed first because RelativeLayout
     * keeps every rule added; after alignRight, adding ALIGN_PARENT_START without dropping
     * ALIGN_PARENT_END would leave both set.
     */
    private void alignLeft() {
        buildingAdapter.setGravity(Gravity.START);
        buildingAdapter.notifyDataSetChanged();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buildingList.getLayoutParams();
        params.removeRule(RelativeLayout.START_OF);
        params.addRule(RelativeLayout.END_OF, R.id.building_btn);
        buildingList.setLayoutParams(params);
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buildingButton.getLayoutParams();
        buttonParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        buildingButton.setLayoutParams(buttonParams);
        RelativeLayout.LayoutParams wheelParams = (RelativeLayout.LayoutParams) floorWheel.getLayoutParams();
        wheelParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        wheelParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        floorWheel.setLayoutParams(wheelParams);
    }

    /**
     * Mirror of alignLeft: the button and wheel go to the end edge, and the list sits before the
     * button with rows aligned to end.
     */
    private void alignRight() {
        buildingAdapter.setGravity(Gravity.END);
        buildingAdapter.notifyDataSetChanged();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buildingList.getLayoutParams();
        params.removeRule(RelativeLayout.END_OF);
        params.addRule(RelativeLayout.START_OF, R.id.building_btn);
        buildingList.setLayoutParams(params);

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buildingButton.getLayoutParams();
        buttonParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        buildingButton.setLayoutParams(buttonParams);
        RelativeLayout.LayoutParams wheelParams = (RelativeLayout.LayoutParams) floorWheel.getLayoutParams();
        wheelParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        wheelParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        floorWheel.setLayoutParams(wheelParams);
    }

    @Override
    public void setSelectionListener(BuildingSelectListener listener) {
        // Replaces any earlier wheel listener. Only item changes are forwarded, with both indices
        // passed through unchanged; scroll and selection events are ignored.
        floorWheel.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onItemChanged(int i, int i1) {
                listener.onFloorChanged(i, i1);
            }

            @Override
            public void onScroll(int i) {

            }

            @Override
            public void onSelected(int i) {

            }

            @Override
            public void onScrollStateChanged(int i) {

            }
        });
        buildingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes the adapter, so the item is the building shown in
                // that row.
                IndoorBuilding item = (IndoorBuilding) buildingAdapter.getItem(i);
                listener.onBuildingSelected(item);
            }
        });
    }

    @Override
    public void setBuildings(Collection<IndoorBuilding> buildings) {
        // One building or none hides the button and the list; two or more show the button if the
        // flag allows. Visibility is set before the adapter gets the new data.
        setBuildingSelectorViewEnable(buildings.size() > 1);
        buildingAdapter.setBuildings(buildings);
        buildingAdapter.notifyDataSetChanged();
    }

    @Override
    public void setFloorNames(List<String> floorNames) {
        floorWheel.setData(floorNames);
    }

    @Override
    public void setBuilding(IndoorBuilding item) {
        // A null item is ignored and the previous selection stays.
        if (item != null) {
            buildingAdapter.setSelectedBuilding(item);
        }
    }

    @Override
    public void setPosition(FrameLayout.LayoutParams params) {
        // Applies the parameters as given without realigning the children, which keep the side
        // chosen by the last setPosition(int).
        setLayoutParams(params);
    }

    private final OnClickListener buildingClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles: a hidden list is shown with a fresh timeout, and a visible one is hidden at
            // once.
            if (buildingList.getVisibility() != VISIBLE) {
                showBuildingListTimed();
            } else {
                hideBuildingList();
            }
        }
    };

    /**
     * The TimerTask runs on the Timer's own thread, so the hide is posted to the main looper,
     * where view changes are allowed. Any message hides the list and cancels the timer, letting
     * its thread finish.
     */
    private final Handler hideHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            buildingList.setVisibility(GONE);
            hideTimer.cancel();
            return true;
        }
    });

    // Shows the building list and hides it again after five seconds.
    public void showBuildingListTimed() {
        // Skipped when the selector or the button is GONE; INVISIBLE still passes.
        if (getVisibility() != GONE && buildingButton.getVisibility() != GONE) {
            buildingList.setVisibility(VISIBLE);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    hideHandler.sendEmptyMessage(0);
                }
            };
            // Every call cancels any earlier Timer and its pending hide before creating a new one,
            // so only the latest one can hide the list.
            if (hideTimer != null) hideTimer.cancel();
            hideHandler.removeMessages(0);
            // A cancelled Timer cannot schedule again, so each show needs a new one.
            hideTimer = new Timer();
            // 5000 ms later the task posts message 0, which hideHandler turns into a hide.
            hideTimer.schedule(timerTask, 5000L);
        }
    }

    public void hideBuildingList() {
        // Cancels the pending timer and then hides at once; hideTimer keeps pointing at the
        // cancelled Timer until the next show replaces it.
        if (hideTimer != null) hideTimer.cancel();
        buildingList.setVisibility(GONE);
    }
}

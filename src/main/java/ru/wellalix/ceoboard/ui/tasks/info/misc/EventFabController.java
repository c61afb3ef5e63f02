/*
 * Drives a bottom sheet of task events together with a floating button and a dimming shadow view.
 * The sheet's peek height is zero, so collapsed means fully out of sight. show() expands the
 * sheet, fades the shadow to half opacity and hides the button, while hide() reverses all three.
 * addTaskEvent fills the sheet's container with one clickable row per event, and clearViews
 * empties it. The button toggles the sheet, and a sheet callback keeps the shadow's tap-to-close
 * behaviour and the button's visibility in step with drags and swipes.
 */
package ru.wellalix.ceoboard.ui.tasks.info.misc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskEvent;

public class EventFabController {
    private final BottomSheetBehavior mBottomSheetBehavior;
    private FloatingActionButton mFab;
    private final View mShadow;
    private ViewGroup container;

    public interface OnTaskEventClickListener {
        void onClick(TaskEvent taskEvent);
    }

    public EventFabController(FloatingActionButton fab, View shadow, ViewGroup container) {
        mFab = fab;
        this.container = container;
        // BottomSheetBehavior.from throws IllegalArgumentException unless the container sits in a
        // CoordinatorLayout with a BottomSheetBehavior attached.
        mBottomSheetBehavior = BottomSheetBehavior.from(container);
        mBottomSheetBehavior.setHideable(true);
        mBottomSheetBehavior.setPeekHeight(0);
        mShadow = shadow;
        fab.setOnClickListener((view) -> {
            // With exactly one event row, that row's root view is clicked before the sheet
            // toggles.
            if (container.getChildCount() == 1) {
                container.getChildAt(0).performClick();
            }
            toggle();
        });
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED
                        || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Passing null to setOnClickListener still marks the view clickable, so
                    // setClickable(false) must follow or the shadow would keep swallowing taps.
                    shadow.setOnClickListener(null);
                    shadow.setClickable(false);
                    hide();
                }

                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    shadow.setOnClickListener((v) -> hide());
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    public void hide() {
        mShadow.animate().alpha(0);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mFab.setVisibility(View.VISIBLE);
    }

    public void show() {
        mShadow.animate().alpha(0.5f);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mFab.setVisibility(View.GONE);
    }

    public void toggle() {
        // Any state other than collapsed, including hidden, dragging or settling, leads to hide().
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            show();
        } else {
            hide();
        }
    }

    public void addTaskEvent(TaskEvent taskEvent, OnTaskEventClickListener onTaskEventClickListener) {
        LayoutInflater layoutInflater = (LayoutInflater) container.getContext()
                                                                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without attaching, so the returned view is the new row itself; it is
        // added to the container on the next line.
        View view = layoutInflater.inflate(R.layout.item_task_event, container, false);
        container.addView(view);
        ViewGroup layoutRoot = view.findViewById(R.id.container);
        TextView title = view.findViewById(R.id.title);

        title.setText(taskEvent.getTitle());
        layoutRoot.setOnClickListener((v) -> {
            onTaskEventClickListener.onClick(taskEvent);
        });
    }

    public void showFab(boolean isShow) {
        mFab.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void clearViews() {
        container.removeAllViews();
    }

    public boolean isExpanded() {
        return mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }
}

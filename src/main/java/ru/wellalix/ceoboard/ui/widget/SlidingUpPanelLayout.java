/*
 * A FrameLayout that slides its fragmentContainerInfo child up from below the screen and back
 * down, switching between two integer states. Every constructor calls init, and so do
 * onFinishInflate and each state change, so the child references are looked up again once the
 * children exist. After inflation a collapsed layout hides dragView and parks the container at the
 * screen height. setPanelState skips a repeated state. Expanding shows dragView and animates the
 * container's translation to zero; collapsing animates it down by the screen height and hides
 * dragView only when that animation ends.
 */
package ru.wellalix.ceoboard.ui.widget;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.wellalix.ceoboard.R;

public class SlidingUpPanelLayout extends FrameLayout {

    /**
     * The two state values. mPanelState starts at COLLAPSED, so a first setPanelState(COLLAPSED)
     * does nothing.
     */
    public static class PanelState {
        public static final int EXPANDED = 1;
        public static final int COLLAPSED = 2;
    }


    private ViewGroup mDragView;
    private ViewGroup mFragmentContainerInfo;
    private View mShadow;

    private int mPanelState = PanelState.COLLAPSED;

    /**
     * Display height in pixels, used as the off-screen offset. On a 1920-pixel-tall display the
     * collapsed container sits 1920 pixels down.
     */
    private int heightPixels;

    public SlidingUpPanelLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public SlidingUpPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingUpPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlidingUpPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
        if (mPanelState == PanelState.COLLAPSED) {
            mDragView.setVisibility(GONE);
            mFragmentContainerInfo.setY(heightPixels);
        }
    }

    /**
     * In the constructors inflated children are not attached yet, so these lookups can return null
     * there; the later calls refresh the fields.
     */
    private void init() {
        mDragView = (ViewGroup) findViewById(R.id.dragView);
        mFragmentContainerInfo = (ViewGroup) findViewById(R.id.fragmentContainerInfo);
        mShadow = findViewById(R.id.main_shadow);
        heightPixels = getResources().getDisplayMetrics().heightPixels;
    }

    public void setPanelState(int panelState) {
        if (mPanelState != panelState) {
            mPanelState = panelState;
            init();
            if (mDragView != null) {
                if (panelState == PanelState.EXPANDED) {
                    mDragView.setVisibility(VISIBLE);

                    // The container starts from the off-screen position, so expanding always
                    // slides it up from the bottom.
                    mFragmentContainerInfo.setY(heightPixels);
                    mFragmentContainerInfo.animate()
                            .translationY(0)
                            .setListener(null);
                }
                else {
                    mFragmentContainerInfo.animate()
                            .translationY(heightPixels)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mDragView.setVisibility(GONE);
                                    mFragmentContainerInfo.setY(heightPixels);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                }
            }
        }
    }

    public int getPanelState() {
        return mPanelState;
    }
}

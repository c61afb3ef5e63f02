/*
 * A panel that slides down from above to show a filter list and slides back up to hide it. It
 * inflates filter_view, starts GONE, and moves by setting a negative Y and animating translationY
 * to 0 or to minus its height. A tap on the panel's own frame hides it, a fast vertical swipe on
 * the list toggles it, and the attached adapter hides it on item click. The isShown flag changes
 * at the start of each move and is reported to one ShowListener.
 */
package ru.wellalix.ceoboard.ui.widget.filter;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Date;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

import timber.log.Timber;

public class FilterView extends FrameLayout {

    private final Context mContext;

    private FilterAdapter filterAdapter;
    private RecyclerView recyclerView;
    private boolean isShown;
    private ShowListener showListener;

    private BaseAdapter.OnItemClickListener<FilterItem> lastOnItemClickListener;

    public FilterView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }


    private void init() {
        // Inflated without attaching so its background can be set first; addView at the end of
        // init puts it inside this frame.
        View view = LayoutInflater.from(mContext).inflate(R.layout.filter_view, this, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // Clicks that reach this frame, not taken by the list, close the panel with animation.
        setOnClickListener(view12 -> hide(true));
        // Starts hidden; show, showFullscreen or a toggle must be called to display it.
        setVisibility(GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_filter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Detects a fast swipe: the first ACTION_MOVE stores the start y and time, and ACTION_UP
        // computes speed in dp per millisecond and toggles above SCROLLING_SPEED. Returning false
        // lets the RecyclerView still scroll.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            private long t1;
            private long t2;
            // -1 means no move has been recorded since the last ACTION_UP.
            private float y1 = -1;
            private float y2;

            final double SCROLLING_SPEED = 1.6;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Timber.d(event.toString());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (y1 == -1) {
                            y1 = event.getY();
                            t1 = new Date().getTime();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        y2 = event.getY();
                        t2 = new Date().getTime();

                        // Example: at density 2, a 400 px swipe over 100 ms gives 200 dp and 2
                        // dp/ms, above 1.6, so the panel toggles.
                        float distance = Math.abs(y2 - y1) / UiUtils.getDensity(getContext());
                        float speed = distance / (t2 - t1);

                        Timber.d("Расстояние свайпа: %f dp", distance);
                        Timber.d("Скорость свайпа: %f dp/ms", speed);

                        // An ACTION_UP with no move before it leaves y1 at -1, so no toggle
                        // happens.
                        if (y1 != -1 && speed > SCROLLING_SPEED) toggle();

                        // Reset so the next gesture records a fresh start point.
                        y1 = -1;
                        break;
                }
                return false;
            }
        });
        addView(view);

        if (filterAdapter != null) recyclerView.setAdapter(filterAdapter);
    }

    /**
     * Links the adapter back to this view so item clicks hide the panel. Passing null clears the
     * field, which turns off the height estimate in show, but the list keeps its current adapter.
     */
    public void setFilterAdapter(FilterAdapter filterAdapter) {
        this.filterAdapter = filterAdapter;
        if (filterAdapter != null) {
            filterAdapter.setFilterView(this);
            recyclerView.setAdapter(filterAdapter);
        }
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void addShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Returns the panel's own flag instead of View's visibility check; it turns true when show
     * starts and false when hide starts, even while an animation is still running.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    private void setShown(boolean shown) {
        isShown = shown;
        if (showListener != null) showListener.onShowStatusChanged(shown);
    }

    public void show(boolean withAnimation) {
        if (withAnimation) {
            int height = getHeight();
            // A zero height means the view has not been laid out yet, so the start offset is
            // estimated as one toolbar height per item, capped at the screen height. Example: 112
            // px times 6 items gives 672 px, kept as is on a 1920 px screen.
            if (height == 0 && filterAdapter != null) {
                int itemHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
                height = itemHeight * filterAdapter.getItemCount();
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                if (height > screenHeight) height = screenHeight;
            }
            setY(-height);
            setVisibility(VISIBLE);
            // Clearing the listener stops an earlier hide animation's end callback from setting
            // GONE after this show has started.
            animate().translationY(0).setListener(null);

            setShown(true);
        } else {
            setY(0);
            setVisibility(VISIBLE);
            setShown(true);
        }
    }

    public void show() {
        show(true);
    }

    /**
     * Starts the panel a screen height minus one toolbar height above its place and animates it
     * down, whatever its measured height.
     */
    public void showFullscreen() {
        //noinspection SuspiciousNameCombination
        int height = (int) (getResources().getDisplayMetrics().heightPixels -
                getResources().getDimension(R.dimen.toolbar_height));
        setY(-height);
        setVisibility(VISIBLE);
        animate().translationY(0).setListener(null);

        setShown(true);
    }

    public void hide(boolean withAnimation) {
        int height = getHeight();
        if (withAnimation) {
            // Starts from its resting place and slides up by its own height; visibility becomes
            // GONE only when the animation ends.
            setY(0);
            animate().translationY(-height).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Without animation the panel is gone at once and parked above its place.
            setVisibility(GONE);
            setY(-height);
        }

        if (lastOnItemClickListener != null) {        // Возвращаем исходный слушатель, если он был подменён
            filterAdapter.setListener(lastOnItemClickListener);
            lastOnItemClickListener = null;
        }
        // Listeners hear that the panel is hidden before the slide-up animation finishes.
        setShown(false);
    }

    public void hide() {
        hide(true);
    }

    /**
     * Chooses by the isShown flag, so a call during an animation reverses the move already under
     * way.
     */
    public void toggle(boolean withAnimation) {
        if (isShown) hide(withAnimation);
        else show(withAnimation);
    }

    public void toggle() {
        toggle(true);
    }

    /**
     * The fullscreen start offset is used only when showing; hiding is always animated.
     */
    public void toggleFullscreen() {
        if (isShown) hide(true);
        else showFullscreen();
    }

    /**
     * Called on every show and hide, even when the state does not change.
     */
    public interface ShowListener {
        void onShowStatusChanged(boolean isShown);
    }
}

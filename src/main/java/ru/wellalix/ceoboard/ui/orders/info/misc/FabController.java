/*
 * Drives an action menu in a bottom sheet that a floating action button opens and closes. The
 * constructor binds the sheet behavior, shows only the action rows named in the given set, and
 * wires each row to report its type to the listener. open() and hide() keep four things in step:
 * the sheet state, a dimming shadow view, the button's visibility and the isOpen flag. The sheet
 * callback sends drags and swipes by the user back through hide(), so those stay in step too.
 */
package ru.wellalix.ceoboard.ui.orders.info.misc;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;

import java.util.Set;

import ru.wellalix.ceoboard.R;

public class FabController {

    /**
     * Action type codes; each is both a member looked up in the constructor's availableActions set
     * and the value passed to OnItemClickListener.onItemClick.
     */
    public static final int TYPE_ACCEPT = 1;
    public static final int TYPE_REMAKE = 2;
    public static final int TYPE_CANCEL = 4;

    private final FloatingActionButton fab;
    private final BottomSheetBehavior<ViewGroup> bottomSheetBehavior;
    /**
     * Mirrors the last open() or hide() call, or the state found at construction; it is not read
     * back from the sheet.
     */
    private boolean isOpen=false;

    private ViewGroup mAcceptContainer;
    private ViewGroup mRemakeContainer;
    private ViewGroup mCancelContainer;
    private View shadow;

    public interface OnItemClickListener {
        void onItemClick(int type);
    }

    /**
     * Fades the shadow out and collapses the sheet, which shows nothing because its peek height is
     * 0, then brings the button back.
     */
    public void hide(){
        shadow.animate().alpha(0.0f);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        isOpen=false;
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Expands the sheet and dims the content behind it to half opacity; the button leaves the
     * layout while the menu is showing.
     */
    public void open(){
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        shadow.animate().alpha(0.5f);
        isOpen=true;
        fab.setVisibility(View.GONE);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public FabController(FloatingActionButton fab, View shadow, ViewGroup container, final OnItemClickListener onItemClickListener, Set<Integer> availableActions) {
        this.shadow = shadow;
        this.fab = fab;
        bottomSheetBehavior = BottomSheetBehavior.from(container);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setPeekHeight(0);

        mAcceptContainer = container.findViewById(R.id.accept);
        mRemakeContainer = container.findViewById(R.id.remake);
        mCancelContainer = container.findViewById(R.id.cancel);

        // Rows not in availableActions are GONE; for example the set {1, 4} shows accept and
        // cancel and removes remake.
        mAcceptContainer.setVisibility(availableActions.contains(TYPE_ACCEPT) ? View.VISIBLE : View.GONE);
        mRemakeContainer.setVisibility(availableActions.contains(TYPE_REMAKE) ? View.VISIBLE : View.GONE);
        mCancelContainer.setVisibility(availableActions.contains(TYPE_CANCEL) ? View.VISIBLE : View.GONE);

        // Item clicks only report the type; the sheet stays open until something calls hide().
        mAcceptContainer.setOnClickListener(v -> onItemClickListener.onItemClick(TYPE_ACCEPT));
        mRemakeContainer.setOnClickListener(v -> onItemClickListener.onItemClick(TYPE_REMAKE));
        mCancelContainer.setOnClickListener(v -> onItemClickListener.onItemClick(TYPE_CANCEL));

        // A shadow click handler is set here only if the sheet is already expanded at
        // construction; otherwise the callback below sets one on each expansion.
        if(bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
            isOpen =true;
            shadow.setOnClickListener(v -> {
                isOpen=false;
                shadow.animate().alpha(0.0f);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                fab.setVisibility(View.VISIBLE);
            });
        }
        fab.setOnClickListener(v -> {
            // Any state other than collapsed, such as expanded or hidden, makes a tap close the
            // menu.
            if(bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_COLLAPSED) {
                open();
            } else {
                hide();
            }
        });
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Once collapsed or hidden, the shadow stops taking touches, so they reach the
                // content underneath. hide() brings a hidden sheet back to collapsed.
                if(newState==BottomSheetBehavior.STATE_COLLAPSED
                        || newState==BottomSheetBehavior.STATE_HIDDEN){
                    shadow.setOnClickListener(null);
                    shadow.setClickable(false);
                    hide();
                }
                // While the sheet is expanded, tapping the dimmed shadow closes the menu.
                if(newState==BottomSheetBehavior.STATE_EXPANDED){
                    shadow.setOnClickListener(v -> hide());
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }
}

/*
 * Wraps an AppCompatSpinner so that one listener hears when the dropdown opens, when it closes and
 * which item was picked. A click sets the open flag and reports an open. The internal
 * item-selected callback reports the choice and then a close. Regaining window focus while the
 * flag is set also reports a close, which covers a dropdown dismissed without a selection. Each
 * close clears the flag, so a selection followed by regained focus reports only one close.
 */
package ru.wellalix.ceoboard.ui.widget.spinner;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * Спиннер, сообщающий слушателю об открытии и закрытии выпадающего списка и о выборе элемента.
 */
public class CEOBoardSpinner extends AppCompatSpinner {

    /**
     * Set by performOpenEvent and cleared by performClosedEvent; onWindowFocusChanged reads it so
     * that a close is sent only after an open.
     */
    private boolean mHasBeenOpened = false;

    private OnSpinnerEventsListener mListener;

    public CEOBoardSpinner(Context context) {
        super(context);
        init(context);
    }

    public CEOBoardSpinner(Context context, int mode) {
        super(context, mode);
        init(context);
    }

    public CEOBoardSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CEOBoardSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CEOBoardSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        init(context);
    }

    public CEOBoardSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, mode, popupTheme);
        init(context);
    }

    /**
     * Registers through super because this class's own setOnItemSelectedListener discards its
     * argument; every constructor calls this, so the internal listener is always in place.
     */
    private void init(final Context context) {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onItemSelected(position, id);
                }
                // Selecting an item also ends the dropdown, so a close follows the selection
                // report.
                performClosedEvent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                performClosedEvent();
            }
        });
    }

    @Override
    public boolean performClick() {
        // The open event fires before super.performClick shows the dropdown, so the listener hears
        // the open first.
        performOpenEvent();
        return super.performClick();
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    private void performOpenEvent() {
        mHasBeenOpened = true;
        if (mListener != null) {
            mListener.onSpinnerOpened();
        }
    }

    private void performClosedEvent() {
        mHasBeenOpened = false;
        if (mListener != null) {
            mListener.onSpinnerClosed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Спиннер был открыт, и окно снова получило фокус - считаем список закрытым
        if (mHasBeenOpened && hasWindowFocus) {
            performClosedEvent();
        }
    }

    /**
     * Discards any listener passed in, so the one installed in init is never replaced; events
     * reach outside code only through setSpinnerEventsListener.
     */
    @Override
    @Deprecated
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // не используется
    }
}

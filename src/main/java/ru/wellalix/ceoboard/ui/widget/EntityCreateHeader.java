/*
 * Builds the header of an entity creation form: a theme text field and non-editable date and time
 * fields, each a WellalixEditText that must be non-empty. The date and time fields only forward
 * clicks to listeners, and theme edits go to a theme listener; all three listeners must be set
 * before the first click or text change, or a RuntimeException is thrown. Callers check the form
 * with isWidgetsValid and show field errors with validateWidgets.
 */
package ru.wellalix.ceoboard.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ru.wellalix.ceoboard.R;

public class EntityCreateHeader extends FrameLayout {

    private WellalixEditText mTheme;
    private WellalixEditText mTime;
    private WellalixEditText mDate;
    private OnDateClickListener mOnDateClickListener;
    private OnTimeClickListener mOnTimeClickListener;
    private OnThemeChangedListener mOnThemeChangedListener;

    public EntityCreateHeader(Context context) {
        super(context);
        init();
    }

    public EntityCreateHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EntityCreateHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EntityCreateHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from every constructor. The layout is inflated through an inflater cloned with a
     * ContextThemeWrapper, so only the header's views take the OrderCreationHeaderTheme style; the
     * layout must contain WellalixEditText views with the ids date, time and theme.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Context contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.OrderCreationHeaderTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        addView(localInflater.inflate(R.layout.entity_creation_header, null));
        mDate = findViewById(R.id.date);
        // Not focusable, so the field never takes keyboard input and a tap goes only to the click
        // listener; WellalixEditText passes both settings on to its inner EditText.
        mDate.setFocusable(false);
        mDate.disableSuggestions();
        mTime = findViewById(R.id.time);
        mTime.setFocusable(false);
        mTime.disableSuggestions();
        mTheme = findViewById(R.id.theme);
        // setValidator replaces any earlier validators, so each field ends with exactly one rule:
        // empty text fails with the field_fill message.
        mTheme.setValidator(text -> !text.toString().isEmpty(), getResources().getString(R.string.field_fill));
        mDate.setValidator(text -> !text.toString().isEmpty(), getResources().getString(R.string.field_fill));
        mTime.setValidator(text -> !text.toString().isEmpty(), getResources().getString(R.string.field_fill));
        mTheme.setSingleLine(false);
        mTheme.setTextColor(getContext().getResources().getColor(R.color.white));
        mDate.setTextColor(getContext().getResources().getColor(R.color.white));
        mTime.setTextColor(getContext().getResources().getColor(R.color.white));
        mDate.setOnClickListener(v -> {
            if (mOnDateClickListener == null) {
                throw new RuntimeException("Сначала нужно добавить слушатель с помощью методаsetOnDateClickListener");
            }
            mOnDateClickListener.onClick();
        });
        mTime.setOnClickListener(v -> {
            if (mOnTimeClickListener == null) {
                throw new RuntimeException("Сначала нужно добавить слушатель с помощью методаsetOnTimeClickListener");
            }
            mOnTimeClickListener.onClick();
        });
        // onTextChanged also fires when setTheme changes the text, so the theme listener has to be
        // set before setTheme is called, not only before the user types.
        mTheme.addOnTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOnThemeChangedListener == null) {
                    throw new RuntimeException("Сначала нужно добавить слушатель с помощью методаsetOnThemeChangedListener");
                }
                mOnThemeChangedListener.onThemeChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Shows each field's error, or clears it, but returns nothing; use isWidgetsValid for the
     * yes-or-no answer.
     */
    public void validateWidgets() {
        mTheme.displayErrorIfInvalid();
        mDate.displayErrorIfInvalid();
        mTime.displayErrorIfInvalid();
    }

    public boolean isWidgetsValid() {
        return mTheme.isValid() && mDate.isValid() && mTime.isValid();
    }

    public void setOnDateClickListener(OnDateClickListener onDateClickListener) {
        mOnDateClickListener = onDateClickListener;
    }

    public void setOnTimeClickListener(OnTimeClickListener onTimeClickListener) {
        mOnTimeClickListener = onTimeClickListener;
    }

    public void setOnThemeChangedListener(OnThemeChangedListener onThemeChangedListener) {
        mOnThemeChangedListener = onThemeChangedListener;
    }

    public void setTime(String time) {
        mTime.setText(time);
    }

    public void setDate(String date) {
        mDate.setText(date);
    }

    public void setTheme(String theme) {
        mTheme.setText(theme);
    }

    public String getTheme() {
        return mTheme.getText();
    }

    public interface OnThemeChangedListener {
        void onThemeChanged(String theme);
    }

    public interface OnTimeClickListener {
        void onClick();
    }

    public interface OnDateClickListener {
        void onClick();
    }
}

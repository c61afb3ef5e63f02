/*
 * Extends TextInputLayout by creating its own inner EditText and passing text, colour, input type,
 * focus, click, key and enabled settings on to it. Validators paired with error messages decide
 * validity: isValid only checks them, while displayErrorIfInvalid also shows the first message
 * that fails. Automatic state saving is off for the inner field, so a host keeps text, selection,
 * error, focus, visibility and enabled state with saveInstanceToBundle and restores them with
 * restoreInstanceFromBundle, under keys built from the view id.
 */
package ru.wellalix.ceoboard.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.HashMap;
import java.util.LinkedHashMap;

import ru.wellalix.ceoboard.R;

public class WellalixEditText extends TextInputLayout {

    protected EditText mEditText;
    /**
     * A LinkedHashMap keeps validators in the order they were added, so the first failing one
     * decides which error is shown; adding the same validator object again only replaces its
     * message.
     */
    private HashMap<Validator, String> validatorsAndErrors = new LinkedHashMap<>();

    public WellalixEditText(Context context) {
        super(context);
        initEditText();
    }

    public WellalixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditText();
    }

    /**
     * Overridable hook called from both constructors, so it runs before subclass fields are set
     * up. Automatic saving of the inner field is turned off because its state is saved through the
     * bundle methods instead.
     */
    protected void initEditText() {
        mEditText = createEditText();
        mEditText.addTextChangedListener(getTextWatcher());
        mEditText.setSaveEnabled(false);
        addView(mEditText);
    }

    public void disableSuggestions() {
        mEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    protected EditText createEditText() {
        return (EditText) LayoutInflater.from(getContext()).inflate(R.layout.wellalix_edit_text, null);
    }

    public void setTextColor(int color) {
        mEditText.setTextColor(color);
    }

    protected TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides a visible error, so the error stays up only until the user next
                // changes the text.
                if (isErrorEnabled()) {
                    setErrorEnabled(false);
                }
            }
        };
    }

    public void addOnTextChangeListener(TextWatcher textListener) {
        mEditText.addTextChangedListener(textListener);
    }

    public void setValidator(Validator validator, String errorToDisplay) {
        validatorsAndErrors.clear();
        validatorsAndErrors.put(validator, errorToDisplay);
    }

    public void addValidator(Validator validator, String errorToDisplay) {
        validatorsAndErrors.put(validator, errorToDisplay);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        mEditText.setFocusable(focusable);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        mEditText.setOnClickListener(l);
    }

    public void setSingleLine(boolean singleLine) {
        mEditText.setSingleLine(singleLine);
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
        // Moves the cursor to the end of the current text, since a change of input type would
        // otherwise leave it where it was.
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * Applies only to the inner EditText; super is not called, so the layout's own typeface is
     * left as it was.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        mEditText.setTypeface(typeface);
    }

    /**
     * Stops at the first failing validator in insertion order and shows its message; with no
     * validators, or when all pass, the error is hidden.
     */
    public void displayErrorIfInvalid() {
        CharSequence text = mEditText.getText();
        for (Validator validator : validatorsAndErrors.keySet()) {
            if (!validator.isValid(text)) {
                setErrorEnabled(true);
                setError(validatorsAndErrors.get(validator));
                return;
            }
        }
        setErrorEnabled(false);
    }

    public void dislplayError(String error) {
        setError(error);
    }

    /**
     * Checks the current text against every validator without touching the error display; with no
     * validators the result is true.
     */
    public boolean isValid() {
        for (Validator validator : validatorsAndErrors.keySet()) {
            if (!validator.isValid(mEditText.getText())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
        // Puts the cursor at the end, for example after setText("abc") the selection is 3.
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The inner field's focus listener is removed on detach and installed again on attach from
        // the one stored on the layout, so a listener set through setOnFocusChangeListener
        // survives detach and reattach.
        mEditText.setOnFocusChangeListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mEditText.setOnFocusChangeListener(getOnFocusChangeListener());
    }

    public Bundle saveInstanceToBundle(Bundle bundle) {
        // Every key starts with the view id, so widgets that share an id, or have no id, overwrite
        // each other's entries in one bundle.
        bundle.putParcelable(getParcelableKey(), onSaveInstanceState());
        if (getError() != null) {
            bundle.putString(getErrorKey(), getError().toString());
        }
        bundle.putString(getContentKey(), mEditText.getText().toString());
        bundle.putInt(getSelectionStartKey(), mEditText.getSelectionStart());
        bundle.putInt(getSelectionEndKey(), mEditText.getSelectionEnd());
        bundle.putInt(getVisibilityKEy(), getVisibility());
        bundle.putBoolean(getFocusKey(), mEditText.isFocused());
        bundle.putBoolean(getEnabledKey(), isEnabled());
        return bundle;
    }

    /**
     * Built from getId() directly rather than getStringId(), so a subclass that overrides
     * getStringId changes every key except this one.
     */
    private String getEnabledKey() {
        return getId() + " enabled key";
    }

    public void restoreInstanceFromBundle(Bundle savedInstanceState) {
        onRestoreInstanceState(savedInstanceState.getParcelable(getParcelableKey()));
        // Missing entries fall back to the current text, selection 0 and enabled true; the absent
        // focus and error entries leave focus and error unchanged.
        mEditText.setText(savedInstanceState.getString(getContentKey(), mEditText.getText().toString()));
        mEditText.setSelection(savedInstanceState.getInt(getSelectionStartKey()), savedInstanceState.getInt(getSelectionEndKey()));
        if (savedInstanceState.getBoolean(getFocusKey())) {
            // Focus and the soft keyboard are restored 200 ms later rather than at once, making
            // the field focusable again even if it had been set otherwise.
            postDelayed(() -> {
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, 0);
            }, 200);

        }
        String error = savedInstanceState.getString(getErrorKey());
        if (null != error) {
            setError("");
            setError(error);
            setErrorEnabled(true);
        }
        setVisibility(savedInstanceState.getInt(getVisibilityKEy()));
        // The enabled state is also applied after 200 ms, after the immediate restores above.
        postDelayed(() -> setEnabled(savedInstanceState.getBoolean(getEnabledKey(), true)), 200);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
        mEditText.setOnFocusChangeListener(l);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        super.setOnKeyListener(l);
        mEditText.setOnKeyListener(l);
    }

    private String getErrorKey() {
        return getStringId() + " error";
    }

    private String getContentKey() {
        return getStringId() + " text";
    }

    private String getSelectionStartKey() {
        return getStringId() + " selection start";
    }

    private String getSelectionEndKey() {
        return getStringId() + " selection end";
    }

    private String getParcelableKey() {
        return getStringId() + " parcelable key";
    }

    private String getVisibilityKEy() {
        return getStringId() + " visibility key";
    }

    private String getFocusKey() {
        return getStringId() + " focus key";
    }

    public void hideError() {
        setErrorEnabled(false);
    }

    @NonNull
    protected String getStringId() {
        return String.valueOf(getId());
    }
}

/*
 * Base class for controllers that each turn one TaskDataField into an inflated input view and read
 * a DataFieldValue back from it. inflate builds the subclass layout, binds the shared label and
 * error views, and calls the subclass hook viewCreated. It then reapplies the remembered error
 * state and only then adds the view to the container. displayError stores the error state in
 * isErrorDisplayed, so an error requested before inflation, or before the view is rebuilt, is
 * shown once the view exists. Subclasses that track values as the user types report them through
 * setDataFieldValue, which also notifies an optional listener.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.tasks.data_fields.util.hint_formatters.HintFormatter;
import ru.wellalix.ceoboard.ui.tasks.data_fields.util.hint_formatters.StarHintFormatter;

public abstract class DataFieldController<T> implements Inflateable {

    /**
     * Линк к моедли мета-инфы input-а
     */
    protected final TaskDataField mTaskDataField;


    // Views
    protected TextView mLabel;
    protected TextView mError;

    /**
     * Used for both the hint and the title. Subclasses may replace it because the field is
     * protected.
     */
    protected HintFormatter hintFormatter = new StarHintFormatter();

    protected DataFieldValue<T> mDataFieldValue;

    // Надуваемая вью
    private View mView;
    private DataFieldValueListener<T> mDataFieldValueListener;

    public void setDataFieldValueListener(DataFieldValueListener<T> dataFieldValueListener) {
        mDataFieldValueListener = dataFieldValueListener;
    }

    public TaskDataField getTaskDataField() {
        return mTaskDataField;
    }

    /**
     * Remembered so that inflate can show the error again on a freshly built view.
     */
    private boolean isErrorDisplayed = false;

    public DataFieldController(TaskDataField taskDataField) {
        mTaskDataField = taskDataField;
    }

    public abstract boolean isValid();

    public void onDestroy() {

    }

    @LayoutRes
    protected abstract int getLayoutRes();

    @Override
    public void inflate(LayoutInflater inflater, ViewGroup container) {
        // The view is not attached here; it is added to the container only at the end of inflate,
        // once it is fully set up.
        mView = inflater.inflate(getLayoutRes(), container, false);
        mLabel = mView.findViewById(R.id.label);
        mError = mView.findViewById(R.id.error);
        // Some layouts have no error view, so every use of mError is null-checked.
        if (mError != null) {
            mError.setText(R.string.field_fill);
        }
        viewCreated(mView);
        // This runs after viewCreated, so subclass overrides of showError already have their own
        // views bound.
        showError(isErrorDisplayed);
        container.addView(mView);
    }

    public View getView() {
        return mView;
    }

    protected void showError(boolean show) {
        if (mError != null) {
            mError.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void viewDestroyed() {

    }

    /**
     * Переопределить в дочерних классах и установить листенеры
     */
    protected abstract void viewCreated(View view);


    public abstract DataFieldValue<T> getValue();

    /**
     * The view's context may be a wrapper, such as the themed one DeadlineController uses, so the
     * code unwraps base contexts until it reaches an AppCompatActivity. It returns null if none is
     * found. It needs mView, so it may only be called after inflate.
     */
    protected AppCompatActivity getActivity() {
        Context context = mView.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Final so that the stored flag and the visible state cannot get out of step. Subclasses
     * customise the display through showError instead.
     */
    public final void displayError(boolean isDisplay) {
        isErrorDisplayed = isDisplay;
        showError(isDisplay);
    }

    public boolean isInvalid() {
        return !isValid();
    }

    public boolean isRequired() {
        return mTaskDataField.isRequired();
    }

    /**
     * Only acts when a label exists. It calls getActivity without a null check, so the view must
     * belong to an AppCompatActivity.
     */
    protected void displayAsActive(boolean active) {
        if (mLabel != null) {

            int color;
            if (active) {
                color = getActivity().getResources().getColor(R.color.primary);
            } else {
                color = getActivity().getResources().getColor(R.color.md_grey_400);
            }

            mLabel.setTextColor(color);
        }
    }

    /**
     * For example, a required field titled "Amount" gives "Amount*". An empty or null title gives
     * "" whether or not the field is required.
     */
    protected String getTitle() {
        String title = "";
        if (!TextUtils.isEmpty(mTaskDataField.getTitle())) {
            title += mTaskDataField.getTitle();
            if (mTaskDataField.isRequired()) {
                title += "*";
            }
        }
        return title;
    }

    /**
     * Stores the value for later use, such as restoring text in a rebuilt view, then forwards it
     * to the listener if one is set.
     */
    protected void setDataFieldValue(DataFieldValue<T> dataFieldValue) {
        mDataFieldValue = dataFieldValue;
        if (mDataFieldValueListener != null) {
            mDataFieldValueListener.onDataFieldValueSetted(mTaskDataField, dataFieldValue);
        }
    }

    /**
     * The hint source is picked in order: placeholder, then comment, then title. For example, with
     * no placeholder and a comment "in rubles", the comment is formatted and used.
     */
    protected String getFormattedHint() {
        String hint;

        if (!TextUtils.isEmpty(mTaskDataField.getPlaceholder())) {
            hint = mTaskDataField.getPlaceholder();
        } else if (!TextUtils.isEmpty(mTaskDataField.getComment())) {
            hint = mTaskDataField.getComment();
        } else {
            hint = mTaskDataField.getTitle();
        }

        return hintFormatter.getFormattedHint(hint, mTaskDataField);
    }

    protected String getFormattedTitle() {
        return hintFormatter.getFormattedHint(mTaskDataField.getTitle(), mTaskDataField);
    }

}

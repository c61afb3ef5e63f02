/*
 * A DateTimeFieldController with its own layout, inflated under the OrderCreationHeaderTheme
 * style, with both text fields painted white. All picking, validation and value logic is
 * inherited.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;

public class DeadlineController extends DateTimeFieldController {

    public DeadlineController(TaskDataField taskDataField) {
        super(taskDataField);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.entity_creation_date;
    }

    @Override
    public void inflate(LayoutInflater inflater, ViewGroup container) {
        // Wrapping the inflater's context in this theme makes the inflated views take their
        // attributes from it. getActivity still reaches the activity by unwrapping the wrapper.
        final Context contextThemeWrapper =
                new ContextThemeWrapper(inflater.getContext(), R.style.OrderCreationHeaderTheme);
        final LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        super.inflate(localInflater, container);
    }

    @Override
    protected void viewCreated(View view) {
        // The parent call must come first, because that is what binds mDate and mTime.
        super.viewCreated(view);
        mDate.setTextColor(view.getResources().getColor(R.color.white));
        mTime.setTextColor(view.getResources().getColor(R.color.white));
    }
}

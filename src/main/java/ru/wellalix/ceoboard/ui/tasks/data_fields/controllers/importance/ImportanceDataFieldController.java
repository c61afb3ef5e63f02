/*
 * Edits a task's importance field through a spinner. The chosen level starts as NORMAL or the
 * field's default, is published when the view is created, and is then pushed into the spinner as
 * its visible choice. Every later spinner selection goes through setImportance, which stores the
 * level and publishes a new DataFieldValue. Opening and closing the spinner toggle the field's
 * active look, and touching it hides the keyboard.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.importance;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.widget.spinner.CEOBoardSpinner;
import ru.wellalix.ceoboard.ui.widget.spinner.OnSpinnerEventsListener;

public class ImportanceDataFieldController extends DataFieldController {

    private Importance mImportance = Importance.NORMAL;
    private CEOBoardSpinner mSpinner;

    public ImportanceDataFieldController(TaskDataField taskDataField) {
        super(taskDataField);
        // The field's default value, if any, replaces the NORMAL initializer above.
        if (mTaskDataField.getDefaultValues() != null) mImportance = Importance.fromString(mTaskDataField.getDefaultValues());
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isValid() {
        // Any of the three levels is acceptable, so this field never blocks validation.
        return true;
    }

    @Override
    public DataFieldValue getValue (){
        // Returns the value last stored by setImportance, which runs at least once in viewCreated.
        return mDataFieldValue;
    }

    @Override
    protected void viewCreated(View view) {
        mSpinner = (CEOBoardSpinner) view.findViewById(R.id.spinner);
        // Publishing the value before the adapter and listener are attached means getValue has a
        // result even if the user never touches the spinner.
        setImportance(mImportance);
        initSpinner();
    }

    private void initSpinner(){
        // The anonymous subclass only forwards to the base drop-down view, so it behaves like a
        // plain ImportanceAdapter.
        ImportanceAdapter adapter = new ImportanceAdapter() {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                return mView;
            }
        };
        mSpinner.setAdapter(adapter);
        mSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                UiUtils.hideKeyBoard(getActivity(), getView());
                // Returning false leaves the touch unconsumed, so the spinner still handles it
                // after the keyboard is hidden.
                return false;
            }
        });
        mSpinner.setSpinnerEventsListener(new OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                displayAsActive(true);
            }

            @Override
            public void onSpinnerClosed() {
                displayAsActive(false);
            }

            @Override
            public void onItemSelected(int position, long id) {
                // Positions become levels through Importance.valueOf(int), which must agree with
                // the adapter's high, normal, low order.
                setImportance(Importance.valueOf(position));
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // Shows the stored level as the current choice; asInteger must return that level's
        // position in the adapter for the right label to appear.
        mSpinner.setSelection(mImportance.asInteger());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.data_field_importance;
    }

    public void setImportance(Importance importance){
        mImportance = importance;
        setDataFieldValue(new DataFieldValue<>(mTaskDataField.getId(), importance));
    }
}

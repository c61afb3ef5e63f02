/*
 * Edit text tied to one data field, whose id is set after construction and added to the string id
 * of the parent widget.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import ru.wellalix.ceoboard.ui.widget.WellalixEditText;

public class DataFieldWellalixEditText extends WellalixEditText {

    private String dataFieldId;

    public DataFieldWellalixEditText(Context context) {
        super(context);
    }

    public DataFieldWellalixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataFieldId(String dataFieldId) {
        this.dataFieldId = dataFieldId;
    }

    @NonNull
    @Override
    protected String getStringId() {
        // Appends the field id to the parent's id, so fields sharing a base id stay distinct;
        // before setDataFieldId is called, Java string concatenation appends the text "null".
        return super.getStringId() + dataFieldId;
    }

    @Override
    public void dislplayError(String errorMessage) {
        super.dislplayError(errorMessage);
    }
}

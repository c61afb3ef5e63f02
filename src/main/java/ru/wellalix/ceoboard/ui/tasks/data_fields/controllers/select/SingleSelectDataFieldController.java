/*
 * Single-choice variant of the selection field. It keeps at most one chosen entity and asks the
 * selection screen for single-select mode with that entity preselected. The entity's title is
 * shown in the text box, and the field is valid only once something is chosen, its value then
 * being the entity's id.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.select;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.events.entity_selected.SelectedEntityInfo;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.CheckingStyle;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityType;

public class SingleSelectDataFieldController extends SelectDataFieldController {
    private SelectedEntityInfo mResult;

    public SingleSelectDataFieldController(TaskDataField taskDataField) {
        super(taskDataField);
    }

    @Override
    protected void handleResult(List<SelectedEntityInfo> entities) {
        // The base class passes only non-empty lists, so the first element always exists; any
        // further entities are ignored.
        mResult = entities.get(0);
    }

    @Override
    protected Bundle getArguments() {
        Bundle extras = new Bundle();
        extras.putString("DICTIONARY ID", mTaskDataField.getReferenceType());
        extras.putSerializable("ENTITY TYPE", EntityType.DICT);
        extras.putBoolean("SINGLE SELECT", true);
        extras.putString("TITLE", mTaskDataField.getTitle());
        extras.putStringArrayList("SELECTED IDS", createSelectedIdsList());
        extras.putSerializable("CHECKING STYLE", CheckingStyle.SELECT);
        return extras;
    }

    private ArrayList<String> createSelectedIdsList() {
        // Without a choice, the SELECTED IDS entry is null rather than an empty list.
        if (mResult == null)
            return null;
        ArrayList<String> list = new ArrayList<>();
        list.add(mResult.getId());
        return list;
    }

    @Override
    public boolean isValid() {
        return mResult != null;
    }

    @Override
    protected String getResultDescription() {
        return mResult == null ? null : mResult.getTitle();
    }

    @Override
    public DataFieldValue<String> getValue() {
        // Returns null, not a value object, while nothing is chosen.
        return mResult == null ? null : new DataFieldValue<>(mTaskDataField.getId(), mResult.getId());
    }
}

/*
 * Drives a selectable list. checkedIds holds the ids of checked items, and onCreateViewHolder
 * picks a radio, checkbox or highlight row by checkingType. EntitySelectHolderDataBinder draws
 * each row and routes its check changes back to multiSelectCheckedChanged or
 * singleSelectCheckedChanged. Those methods update checkedIds, report the item to the click
 * listener and rebind the affected rows so the views follow the list. setCheckingType must be
 * called before rows are created, and setSingleSelect before setCheckedIds so that the
 * single-select limit is checked.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders.EntitySelectViewHolder;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders.SelectViewHolder;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders.compound_button.CheckboxViewHolder;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders.compound_button.RadiobuttonViewHolder;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.CheckingStyle;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;

public class EntitySelectAdapter extends BaseAdapter<EntityViewModel, EntitySelectViewHolder> {

    /**
     * Source of truth for checked state, which rows read through bindCheckedState; in
     * single-select mode singleSelectCheckedChanged leaves exactly one id here after a click.
     */
    private List<String> checkedIds = new ArrayList<>();
    private boolean singleSelect;
    private CheckingStyle checkingType;
    private EntitySelectHolderDataBinder mDataBinder;

    public EntitySelectAdapter(OnItemClickListener<EntityViewModel> listener) {
        super(listener);
        mDataBinder = new EntitySelectHolderDataBinder(this);
    }

    @Override
    public EntitySelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // checkingType alone decides the holder and viewType is not consulted, so every row in the
        // list shares one style.
        return checkingType == CheckingStyle.RADIO ?
                new RadiobuttonViewHolder(inflater.inflate(R.layout.item_entity_select_radio, parent, false)) :
                checkingType == CheckingStyle.CHECKBOX ?
                        new CheckboxViewHolder(inflater.inflate(R.layout.item_entity_select_checkbox, parent, false)) :
                        checkingType == CheckingStyle.SELECT ?
                                new SelectViewHolder(inflater.inflate(R.layout.item_entity_select_select, parent, false)) :
                                null;
    }

    @Override
    public void onBindViewHolder(EntitySelectViewHolder holder, int position) {
        // The holder is registered for its position first because bindData looks the holder up by
        // position.
        mDataBinder.setHolderForPosition(position, holder);
        mDataBinder.bindData(position);
    }

    /**
     * Flips the membership of the item's id. For example, with checkedIds ["a"], clicking "b"
     * gives ["a","b"] and clicking "a" then gives ["b"]. The listener is told after the change,
     * then the row is rebound so its view matches checkedIds.
     */
    void multiSelectCheckedChanged(int position) {
        EntityViewModel model = getItemAt(position);
        if (checkedIds.contains(model.getId())) {
            checkedIds.remove(model.getId());
        } else {
            checkedIds.add(model.getId());
        }
        mListener.onItemClick(model, position);
        mDataBinder.bindData(getPositionForId(model.getId()));
    }

    /**
     * Acts only when the clicked id isn't already checked, so clicking the checked item changes
     * nothing and reports nothing. For example, with checkedIds ["a"], clicking "b" at position 3
     * leaves ["b"], rebinds the row of "a" to uncheck it, rebinds position 3 to check it, then
     * reports "b".
     */
    void singleSelectCheckedChanged(int position) {
            EntityViewModel model = getItemAt(position);
            if (!checkedIds.contains(model.getId())) {
                String lastCheckedId = getLastCheckedId();
                String currentCheckedId = model.getId();
                checkedIds.clear();
                checkedIds.add(currentCheckedId);

                if(lastCheckedId != null) {
                    mDataBinder.bindData(getPositionForId(lastCheckedId));
                }
                if(currentCheckedId != null) {
                    mDataBinder.bindData(getPositionForId(currentCheckedId));
                }
               mListener.onItemClick(model, position);
            }
    }

    /**
     * Returns the first id, which is the only one in single-select mode, or null when nothing is
     * checked.
     */
    @Nullable
    private String getLastCheckedId() {
        String lastCheckedId = null;
        if (checkedIds.size() > 0) {
            lastCheckedId = checkedIds.get(0);
        }
        return lastCheckedId;
    }


    /**
     * Called by the binder while its bindingInProgress flag is set, so the check change this
     * causes isn't taken as a user click.
     */
    void bindCheckedState(EntitySelectViewHolder holder, EntityViewModel model){
        holder.setChecked(checkedIds.contains(model.getId()));
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /**
     * Linear scan using null-safe TextUtils.equals; returns the first matching index, or 0 when no
     * item has the id.
     */
    private int getPositionForId(String id) {
        int position = 0;
        for (int i = 0; i < mList.size(); i++) {
            EntityViewModel model = mList.get(i);
            if (TextUtils.equals(model.getId(), id)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Throws when single select is on and more than one id is given. The list is stored as given,
     * so later check changes add to and remove from the caller's list.
     */
    public void setCheckedIds(List<String> preselectedIds) {
        if (singleSelect && preselectedIds.size() > 1) {
            throw new IllegalStateException("Для единичного выбора нельзя выделить много элементов");
        }
        checkedIds = preselectedIds;
    }

    public void setCheckingType(CheckingStyle checkingType) {
        this.checkingType = checkingType;
    }

    /**
     * Removes the id and rebinds its row without notifying the click listener.
     */
    public void uncheckEntityModel(EntityViewModel data) {
        checkedIds.remove(data.getId());
        mDataBinder.bindData(getPositionForId(data.getId()));
    }

    boolean isSingleSelect() {
        return singleSelect;
    }
}

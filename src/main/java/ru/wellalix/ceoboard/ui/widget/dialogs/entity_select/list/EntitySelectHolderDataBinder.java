/*
 * Binds rows of EntitySelectAdapter by position, keeping each row's holder in a map filled by
 * setHolderForPosition. bindData pushes title, subtitle and checked state into the holder and
 * installs click and check listeners that call back into the adapter. The adapter also calls
 * bindData to redraw rows after a check change.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders.EntitySelectViewHolder;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;

public class EntitySelectHolderDataBinder {
    /**
     * Keyed by adapter position; when a recycled holder is bound to a new position it is stored
     * under that position as well.
     */
    private Map<Integer, EntitySelectViewHolder> holders = new HashMap<>();
    private final EntitySelectAdapter mAdapter;
    /**
     * True while bindData sets state, so check callbacks fired by that set, whether from the
     * previous listener or the new one, are ignored.
     */
    private boolean bindingInProgress = false;

    public EntitySelectHolderDataBinder(EntitySelectAdapter adapter) {
        mAdapter = adapter;
    }

    public void bindData(final int position) {
        // A holder must already be registered for this position.
        final EntitySelectViewHolder holder = holders.get(position);
        bindingInProgress = true;
        EntityViewModel model = mAdapter.getItemAt(position);

        mAdapter.bindCheckedState(holder, model);
        holder.setTitle(model.getTitle());
        if (TextUtils.isEmpty(model.getSubtitle())) {
            holder.hideSubtitle();
        } else {
            holder.setSubtitle(model.getSubtitle());
            holder.showSubtitle();
        }

        // A tap on the row toggles the holder, which fires the checked listener installed below.
        holder.itemView.setOnClickListener(view -> holder.toggle());
        // The position is captured here; rebinding the row replaces this listener with one for its
        // new position.
        holder.setCheckedListener((compoundButton, toggled) -> {
            if (!bindingInProgress) { //Флаг, изменение состоянии текущего чекбокса после восстановления из холдеров берущего значение из списка
                if(mAdapter.isSingleSelect()) {
                    mAdapter.singleSelectCheckedChanged(position);
                } else {
                    mAdapter.multiSelectCheckedChanged(position);
                }
            }
        });
        bindingInProgress = false;
    }

    public void setHolderForPosition(int position, EntitySelectViewHolder holder) {
        holders.put(position, holder);
    }
}

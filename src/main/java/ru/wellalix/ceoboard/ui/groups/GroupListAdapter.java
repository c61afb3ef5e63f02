/*
 * Shows groups in a RecyclerView list with a title and a fixed subtitle, either as a checkbox
 * picker or as a clickable list, chosen at construction. The preselected ids passed in mark
 * matching groups in setList before the base class receives them, and are then cleared. Checkbox
 * and row taps write straight into each group's selected flag, and getListSelected gathers the
 * flagged groups when the user accepts.
 */
package ru.wellalix.ceoboard.ui.groups;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

/**
 * Адаптер для списка групп
 */

public class GroupListAdapter extends BaseAdapter<Group, GroupListAdapter.ViewHolder> {

    /**
     * Final, so an adapter never switches between picker and plain list after creation.
     */
    private final boolean isSelect;

    /**
     * The initializer is replaced by the constructor's argument, which is the caller's own list.
     */
    private ArrayList<String> preList = new ArrayList<>();

    public GroupListAdapter(BaseAdapter.OnItemClickListener<Group> mListener, boolean isSelect, ArrayList<String> preList) {
        super(mListener);
        this.isSelect = isSelect;
        this.preList = preList;
    }

    /**
     * Returns the flagged items of the current list, or an empty list when none are flagged.
     */
    public List<Group> getListSelected() {
        List<Group> list = new ArrayList<>();
        for (Group c : mList) {
            if (c.selected) {
                list.add(c);
            }
        }
        return list;
    }

    @Override
    public void setList(List<Group> newList) {
        // Marks before calling super.setList, so the base class receives groups already flagged;
        // 10 groups and 2 ids make 20 comparisons.
        for (Group c : newList) {
            for (String s : preList) {
                if (c.getId().equals(s)) {
                    c.selected = true;
                }
            }
        }
        // Empties the caller's list too, so a later setList with fresh data starts with nothing
        // checked.
        preList.clear();
        super.setList(newList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_list, viewGroup, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(GroupListAdapter.ViewHolder itemHolder, int position) {
        final Group item = getItemAt(position);
        itemHolder.mName.setText(item.getTitle());
        // Every row shows the same fixed subtitle text, not a value from the group.
        itemHolder.sub_name.setText("МКД");
        if (isSelect) {
            // Reset from the model on each bind, because recycled holders keep the previous row's
            // checkbox state.
            itemHolder.mCheckBox.setChecked(item.selected);
            itemHolder.mFrameCheckBox.setVisibility(View.VISIBLE);
            itemHolder.itemView.setOnClickListener(v -> {
                // Flips the box first, then reads it back into the item, so a row tap and a box
                // tap leave the same state.
                itemHolder.mCheckBox.setChecked(!itemHolder.mCheckBox.isChecked());
                item.selected = itemHolder.mCheckBox.isChecked();
            });

            // The box has toggled itself by the time this runs, so only the model is updated.
            itemHolder.mCheckBox.setOnClickListener(v -> item.selected = itemHolder.mCheckBox.isChecked());
        } else {
            itemHolder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(item, position);
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName, sub_name;
        private CheckBox mCheckBox;
        private View mFrameCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.item_group_list_name);
            sub_name = (TextView) itemView.findViewById(R.id.item_group_list_sub_name);
            mFrameCheckBox = itemView.findViewById(R.id.frame_check_box);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }
}

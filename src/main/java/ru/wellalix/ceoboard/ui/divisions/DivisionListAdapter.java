/*
 * Shows divisions in a RecyclerView list, each row with a title and a description, in one of two
 * modes fixed at construction. In select mode each row shows a checkbox and a tap toggles the
 * item's selected flag; otherwise a tap goes to the click listener. A list of preselected ids
 * given to the constructor is applied by setList, which marks matching divisions and then empties
 * that list. getListSelected later collects whatever is flagged.
 */
package ru.wellalix.ceoboard.ui.divisions;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class DivisionListAdapter extends BaseAdapter<Division, DivisionListAdapter.ViewHolder> {
    /**
     * Ids of divisions to show as already chosen; setList empties it, so later lists are not
     * marked from it.
     */
    private ArrayList<String> list;
    private boolean isSelect;

    public DivisionListAdapter(BaseAdapter.OnItemClickListener<Division> mListener, boolean isSelect, ArrayList<String> list) {
        super(mListener);
        this.isSelect = isSelect;
        this.list = list;
    }

    @Override
    public void setList(List<Division> newList) {
        super.setList(newList);
        // Nested scan compares each division with every id, so 20 divisions and 3 ids make 60
        // comparisons; a match sets the flag on the division object itself, and a duplicate id
        // only sets the same flag again.
        for (Division c : newList) {
            for (String s : list) {
                if (c.getId().equals(s)) {
                    c.selected = true;
                }
            }
        }
        // Clearing also empties the caller's list, because the constructor keeps the reference it
        // was given.
        list.clear();
    }

    /**
     * Reads the flags straight from the current items, so it reflects every checkbox change since
     * binding; returns an empty list when nothing is flagged.
     */
    public List<Division> getListSelected() {
        List<Division> list = new ArrayList<>();
        for (Division c : mList) {
            if (c.selected) {
                list.add(c);
            }
        }
        return list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_list, viewGroup, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(DivisionListAdapter.ViewHolder itemHolder, int position) {
        final Division item = getItemAt(position);
        itemHolder.mName.setText(item.getTitle());
        itemHolder.sub_name.setText(item.getDescription());

        if (isSelect) {
            // Set from the model on every bind, because a recycled holder still shows the checkbox
            // state of its previous row.
            itemHolder.mCheckBox.setChecked(item.selected);
            itemHolder.mFrameCheckBox.setVisibility(View.VISIBLE);

            itemHolder.itemView.setOnClickListener(v -> {
                // A tap anywhere on the row flips the box, then copies its new state into the
                // item, keeping model and view in step.
                itemHolder.mCheckBox.setChecked(!itemHolder.mCheckBox.isChecked());
                item.selected = itemHolder.mCheckBox.isChecked();
            });
            // A tap on the box itself has already toggled it, so this only copies the new state
            // into the item.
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

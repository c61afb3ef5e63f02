/*
 * Shows task groups as filter items and inserts one extra section row before the first
 * business-process group. setList finds that position. Item count, view type, binding and
 * getItemAt all shift around it, so the header row is drawn with its own layout and every other
 * row maps back to the underlying list.
 */
package ru.wellalix.ceoboard.ui.tasks.list.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterItem;

public class TasksSpinnerAdapter extends FilterAdapter {

    private static final int ITEM_TYPE_GROUP = 14;
    private static final int ITEM_TYPE_SECTION= 12;
    /**
     * Row index of the section header. It equals the list size when no group is a business
     * process, which puts the header last.
     */
    private int firstBusinessProcessItemPosition;

    public TasksSpinnerAdapter(BaseAdapter.OnItemClickListener<FilterItem> listener) {
        super(listener);
    }

    @Override
    public void setList(List<FilterItem> newList) {
        // Default for a list without business processes: the header goes after the last group.
        firstBusinessProcessItemPosition = newList.size();
        for (int i = 0; i < newList.size(); i++){
            // Every item's user data must be a TaskGroup, or this cast throws.
            TaskGroup group = (TaskGroup) newList.get(i).getUserData();
            if (group.isBuisnessProcess()){
                firstBusinessProcessItemPosition = i;
                break;
            }
        }

        super.setList(newList);
    }

    @Override
    public int getItemViewType(int position) {
        // Exactly one row, the header, gets the section type.
        return position == firstBusinessProcessItemPosition ? ITEM_TYPE_SECTION : ITEM_TYPE_GROUP;
    }

    @Override
    public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterItemViewHolder viewHolder;

        if (viewType == ITEM_TYPE_GROUP) {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_tasks_section, parent, false);
            viewHolder = new SectionViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FilterItemViewHolder holder, int position, List<Object> payloads) {
        if (getItemViewType(position) == ITEM_TYPE_GROUP) {
            //С кастомным сдивигом строки. Это позволяет в общем адаптере обратиться к позиции сделанной со зачетом
            //фейковой строки для разделения секций.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.section.setText(sectionViewHolder.itemView.getContext().getString(R.string.task_list_business_processes));
        }
    }

    @Override
    public int getItemCount() {
        // One row more than the list, for the section header; three groups give four rows.
        return super.getItemCount() + 1;
    }

    @Override
    public FilterItem getItemAt(int position) {
        // Rows at or after the header map one back. Groups A and B plus business process C give
        // index 2, so the rows are 0 A, 1 B, 2 header, 3 C, and getItemAt(3) reads item 2.
        return position >= firstBusinessProcessItemPosition ? super.getItemAt(position - 1) : super.getItemAt(position);
    }

    public void setSelectedItem(TaskGroup taskGroup) {
        for (int i = 0; i < mList.size(); i++){
            // Compares the stored user data with equals against the list held by the base adapter.
            // Each match calls setSelectedPosition, so with duplicates the last match is the one
            // applied.
            if (mList.get(i).getUserData().equals(taskGroup)){
                setSelectedPosition(i);
            }
        }
    }

    /**
     * Holds the title view of the item_tasks_section layout, filled with the business-processes
     * string on bind.
     */
    protected class SectionViewHolder extends FilterItemViewHolder {

        private final TextView section;

        public SectionViewHolder(View itemView) {
            super(itemView);
            section = (TextView) itemView.findViewById(R.id.section);
        }
    }
}

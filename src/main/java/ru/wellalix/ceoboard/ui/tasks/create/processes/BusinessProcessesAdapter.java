/*
 * Shows business process templates as a RecyclerView list, one row per template showing its title,
 * and passes row taps to the listener given to the constructor. onCreateViewHolder inflates each
 * row, and onBindViewHolder fills it from the item at the bound position, which it reads through
 * BaseAdapter's getItemAt.
 */
package ru.wellalix.ceoboard.ui.tasks.create.processes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class BusinessProcessesAdapter extends BaseAdapter<BusinessProcessTemplate, BusinessProcessesAdapter.BusinessProcessTemplateHolder> {

    public BusinessProcessesAdapter(BaseAdapter.OnItemClickListener<BusinessProcessTemplate> listener) {
        super(listener);
    }

    @Override
    public BusinessProcessTemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing parent with attachToRoot false gives the row layout params from the
        // RecyclerView, while the RecyclerView itself does the attaching.
        final View view = inflater.inflate(R.layout.item_business_template, parent, false);
        return new BusinessProcessTemplateHolder(view);
    }

    @Override
    public void onBindViewHolder(BusinessProcessTemplateHolder holder, int position) {
        final BusinessProcessTemplate template = getItemAt(position);
        holder.tvTemplateName.setText(template.getTitle());
        // A new listener is set on every bind, so a tap reports the position the row was last
        // bound with, and taps do nothing while mListener is null.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(getItemAt(position), position);
            }
        });
    }

    /**
     * Holds the title view found once per inflated row, so binding does not repeat the lookup.
     */
    static class BusinessProcessTemplateHolder extends RecyclerView.ViewHolder {
        final TextView tvTemplateName;

        public BusinessProcessTemplateHolder(View itemView) {
            super(itemView);
            tvTemplateName = (TextView)itemView.findViewById(R.id.tvTemplateName);
        }
    }
}

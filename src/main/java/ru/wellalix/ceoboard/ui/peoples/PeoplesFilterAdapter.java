/*
 * Lists filter choices as spinner_item rows on top of SelectableAdapter, which receives the click
 * listener and whose onBindViewHolder runs first for each row. This class sets each row's title
 * from mList and supplies the two drawing hooks. Selected rows get the highlight colour and a
 * visible marker; unselected rows get a white background with the marker hidden but still taking
 * space.
 */
package ru.wellalix.ceoboard.ui.peoples;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.SelectableAdapter;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class PeoplesFilterAdapter extends SelectableAdapter<PeoplesFilterItem, PeoplesFilterAdapter.PeoplesFilterViewHolder> {

    public PeoplesFilterAdapter(BaseAdapter.OnItemClickListener<PeoplesFilterItem> onItemClickListener) {
        super(onItemClickListener);
    }

    @Override
    public PeoplesFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.spinner_item, null);
        return new PeoplesFilterViewHolder(view);

    }

    @Override
    public void onBindViewHolder(PeoplesFilterViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The base binding runs before the title is set; mList is the inherited item list.
        PeoplesFilterItem peoplesFilterItem = mList.get(position);
        holder.tvTitle.setText(peoplesFilterItem.getName());
    }

    static class PeoplesFilterViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final View vSelected;

        public PeoplesFilterViewHolder(View itemView) {
            super(itemView);
            vSelected = itemView.findViewById(R.id.vSelected);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }

        public View getSelected() {
            return vSelected;
        }
    }

    @Override
    protected void drawItemAsUnselected(PeoplesFilterViewHolder viewHolder) {
        viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.white));
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
        // when selection changes.
        viewHolder.getSelected().setVisibility(View.INVISIBLE);
    }

    @Override
    protected void drawItemAsSelected(PeoplesFilterViewHolder viewHolder) {
        viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.item_list_people_selected));
        viewHolder.getSelected().setVisibility(View.VISIBLE);
    }
}

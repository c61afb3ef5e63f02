/*
 * Keeps one selected row index, starting at 0, and draws rows through the two abstract hooks. A
 * click moves the selection, rebinds the old and new rows, then passes the item and position to
 * the inherited listener.
 */
package ru.wellalix.ceoboard.ui.abstracts;

import android.support.v7.widget.RecyclerView;

import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public  abstract class SelectableAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseAdapter<T, VH> {

    private int selectedPosition = 0;
    private boolean selectItems = true;

    public SelectableAdapter(OnItemClickListener<T> listener) {
        super(listener);
    }

    abstract protected void drawItemAsSelected(VH viewHolder);

    abstract protected void drawItemAsUnselected(VH viewHolder);

    @Override
    public void onBindViewHolder(VH holder, final int position) {

        holder.itemView.setOnClickListener(view -> onItemClick(position));
        // With selectItems false every row draws unselected, yet clicks still move
        // selectedPosition.
        if (selectItems && position == selectedPosition) {
            drawItemAsSelected(holder);
        } else {
            drawItemAsUnselected(holder);
        }

    }


    protected void onItemClick(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // Rebinding the old row is what redraws it as unselected.
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
        if (mListener != null) {
            mListener.onItemClick(getItemAt(position), position);
        }
    }

    public void setSelectItems(boolean selectItems){
        this.selectItems = selectItems;
    }

    public void setSelectedPosition(int position) {
        // No redraw is requested, so visible rows change only on their next bind.
        selectedPosition = position;
    }

    public int getSelectedPosition() {
         // An empty list reports -1 rather than the stored index.
         return  mList.isEmpty() ? -1 : selectedPosition;
    }

    public T getSelectedItem() {
        return  mList.isEmpty() ? null : mList.get(selectedPosition);
    }

}

/*
 * Shows contact search results as a RecyclerView list that mixes title rows and item rows. Each
 * result's list type is returned as the view type, which picks the holder in onCreateViewHolder.
 * onBindViewHolder then sets the shared title, and after that either the count (title rows) or the
 * subtitle (item rows). Item rows pass clicks, with their adapter position, to the listener given
 * through setOnItemClickListener.
 */
package ru.wellalix.ceoboard.ui.peoples;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.database.ContactSearchResult;

public class ContactsSearchResultsListAdapter extends RecyclerView.Adapter<ContactsSearchResultsListAdapter.DefaultContactSearchResultViewHolder> {

    /**
     * Held by reference, not copied, and read again on every count, type and bind call, so later
     * changes to this list only reach the screen once the adapter is notified.
     */
    private List<ContactSearchResult> contactSearchResultList;
    /**
     * May stay null; item holders check for null before forwarding a click.
     */
    private OnItemClickListener onItemClickListener;

    public ContactsSearchResultsListAdapter(List<ContactSearchResult> contactSearchResultList) {
        this.contactSearchResultList = contactSearchResultList;
    }

    @Override
    public DefaultContactSearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TYPE_ITEM builds an item holder; any other value builds a title holder. The click listener
        // is captured when the holder is created, so holders built before `setOnItemClickListener`
        // keep the listener that was current then.
        return (viewType == ContactSearchResult.TYPE_ITEM)
                ? new ItemContactSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_search_result, parent, false), onItemClickListener)
                : new ContactSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_screen_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(DefaultContactSearchResultViewHolder holder, int position) {
        ContactSearchResult contactSearchResult = contactSearchResultList.get(position);
        // Both holder kinds extend the default holder, so the title can be set before the branch
        // and without a cast.
        holder.title.setText(contactSearchResult.getTitle());

        // The cast here must match the holder chosen in `onCreateViewHolder`. TYPE_TITLE maps to the
        // title holder and TYPE_ITEM to the item holder, so no other list type can be bound.
        if (contactSearchResult.getListType() == ContactSearchResult.TYPE_TITLE) {
            ((ContactSearchResultViewHolder) holder).countOfItems.setText(String.valueOf(contactSearchResult.getCountOfItems()));
        } else {
            ((ItemContactSearchResultViewHolder) holder).subtitle.setText(contactSearchResult.getSubTitle() == null ? "" : contactSearchResult.getSubTitle());
            ((ItemContactSearchResultViewHolder) holder).subtitle.setVisibility(contactSearchResult.getSubTitle() != null && !contactSearchResult.getSubTitle().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw NullPointerException.
        return this.contactSearchResultList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The result's own list type constants serve as the RecyclerView view type values.
        return this.contactSearchResultList.get(position).getListType();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int pos);

    }

    /**
     * Holds only the title view, which every row kind has.
     */
    static class DefaultContactSearchResultViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public DefaultContactSearchResultViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_result_title);
        }
    }

    static class ItemContactSearchResultViewHolder extends DefaultContactSearchResultViewHolder implements View.OnClickListener {

        TextView subtitle;
        OnItemClickListener onItemClickListener;

        public ItemContactSearchResultViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            subtitle = itemView.findViewById(R.id.search_result_subtitle);
            // The whole row is clickable, not just its text views.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the holder has
                // left the adapter, and that value is passed on unchanged.
                onItemClickListener.onClick(v, getAdapterPosition());
            }
        }
    }

    static class ContactSearchResultViewHolder extends DefaultContactSearchResultViewHolder {

        TextView countOfItems;

        public ContactSearchResultViewHolder(View itemView) {
            super(itemView);
            countOfItems = itemView.findViewById(R.id.search_result_count);
        }
    }
}

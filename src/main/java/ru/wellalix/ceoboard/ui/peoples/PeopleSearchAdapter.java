/*
 * Adapts the search view's suggestions to two row kinds: items whose type is "title" use the
 * contact_search_item layout through TitleViewHolder, and the rest use search_item. Both kinds
 * bind only the item text. Rows come solely from searchList, the filtered list handed to the
 * constructor, which setSuggestions empties and refills in place before notifying the adapter.
 */
package ru.wellalix.ceoboard.ui.peoples;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.lapism.searchview.adapter.SearchAdapter;
import com.lapism.searchview.adapter.SearchItem;

import java.util.List;

import ru.wellalix.ceoboard.R;

/**
 * Адаптер для контактного списка
 */

public class PeopleSearchAdapter extends SearchAdapter {

    private List<SearchItem> searchList;
    private final static int TYPE_TITLE = 1;
    private final static int TYPE_ITEM = 2;


    public PeopleSearchAdapter(Context context, List<SearchItem> mFilteredList, List<SearchItem> mDataList) {
        super(context, 5);
        // The caller's list object is kept as is, so setSuggestions changes that same list.
        this.searchList = mFilteredList;
    }

    @Override
    public void setSuggestions(List<SearchItem> searchItemList) {
        searchList.clear();
        searchList.addAll(searchItemList);
        notifyDataSetChanged();

    }

    public class TitleViewHolder extends ResultViewHolder {

        public TitleViewHolder(View view) {
            super(view, false);
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_ITEM
                ? new SearchAdapter.ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false))
                : new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        SearchItem item = searchList.get(position);
        holder.text.setText(item.getText());
    }

    @Override
    public int getItemViewType(int position) {
        // Looks up the item through getItemByPosition, so view types follow the same searchList
        // that getItemCount counts.
        return "title".equals(getItemByPosition(position).getTypeItem())
                ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return (searchList.size());
    }


    @Override
    public SearchItem getItemByPosition(int position) {
        return searchList.get(position);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        super.setOnItemClickListener(mItemClickListener);
    }
}

/*
 * Holds the items behind a RecyclerView adapter, optionally narrowed by a DataFilter, and serves
 * counts and items from the narrowest list that is set. setList and setFilter both recompute the
 * filtered list from mList and then call notifyDataSetChanged. getItemCount and getItemAt check
 * the lists in the same order, so positions bound by subclasses always match the reported count.
 */
package ru.wellalix.ceoboard.ui.abstracts.adapters;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.ui.abstracts.DataFilter;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mList = new ArrayList<>();
    protected OnItemClickListener<T> mListener;

    private List<T> filteredData;
    private List<T> searchData;

    private DataFilter<T> mFilter;

    public interface OnItemClickListener<T> {
        void onItemClick(T o, int position);
    }

    public BaseAdapter(OnItemClickListener<T> listener) {
        mListener = listener;
    }

    public void setList(List<T> newItems) {
        if (newItems == null) {
            mList = new ArrayList<>();
        } else {
            // Copy before clearing: if newItems is the very list returned by getList, clearing
            // mList first would empty the source too.
            List<T> items = new ArrayList<>(newItems);
            mList.clear();
            mList.addAll(items);
        }

        if (mFilter == null) {
            notifyDataSetChanged();
        } else {
            // Here the filter is reapplied at once, unlike setFilter, which defers it.
            filteredData = mFilter.filterData(mList);
            notifyDataSetChanged();
        }
    }

    public List<T> getList() {
        return mList;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mListener;
    }

    public void setListener(OnItemClickListener<T> listener) {
        mListener = listener;
    }

    public void setFilter(DataFilter<T> filter) {
        mFilter = filter;
        if (filter == null) {
            filteredData = null;
            notifyDataSetChanged();
        } else {
            // Filtering waits for the next message on this thread's Looper; the guard drops the
            // run if setFilter was called again first, so an older filter never overwrites a newer
            // one or a cleared one.
            new Handler().post(() -> {
                if (mFilter != filter) return;
                filteredData = filter.filterData(mList);
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        // Precedence is search results, then filtered data, then the full list.
        return searchData != null ? searchData.size() : (filteredData != null ? filteredData.size() : mList.size());
    }

    public T getItemAt(int position) {
        return searchData != null ? searchData.get(position) : (filteredData != null ? filteredData.get(position) : mList.get(position));
    }

    @Override
    public int hashCode() {
        return filteredData != null?filteredData.size():mList.size();
    }

}

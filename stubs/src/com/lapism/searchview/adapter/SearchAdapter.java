/*
 * Stand-in for lapism SearchView's SearchAdapter (com.lapism:searchview 2.x as patched by the app; not
 * served here): the suggestion list a SearchView shows under its edit box.
 * SearchAdapter(context, resultList, dataList, theme): resultList is the list shown (filled in place),
 * dataList the suggestions it is filtered from; getFilter() keeps the dataList items whose text contains
 * the typed text (case-insensitive; an empty text shows none), shown later on the main thread as on a
 * device. setSuggestions replaces the shown list.
 * A row is android.R.layout.simple_list_item_1; ResultViewHolder.text is the row's TextView
 * (android.R.id.text1, or the first TextView of a subclass's own row). A click on a clickable row goes to
 * the OnItemClickListener with the row's position. The theme argument is kept, unused.
 */
package com.lapism.searchview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> implements Filterable {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected final Context mContext;
    protected final int mTheme;
    private final List<SearchItem> mResultList;
    private final List<SearchItem> mDataList;
    private OnItemClickListener mItemClickListener;
    private Filter mFilter;

    public SearchAdapter(Context context, int theme) {
        this(context, new ArrayList<>(), new ArrayList<>(), theme);
    }

    public SearchAdapter(Context context, List<SearchItem> resultList, List<SearchItem> dataList, int theme) {
        mContext = context;
        mTheme = theme;
        mResultList = resultList != null ? resultList : new ArrayList<>();
        mDataList = dataList != null ? dataList : new ArrayList<>();
    }

    /** Shows exactly these items. */
    public void setSuggestions(List<SearchItem> searchItemList) {
        List<SearchItem> copy = new ArrayList<>(searchItemList);
        mResultList.clear();
        mResultList.addAll(copy);
        notifyDataSetChanged();
    }

    public SearchItem getItemByPosition(int position) {
        return mResultList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        if (holder.text != null) {
            holder.text.setText(getItemByPosition(position).getText());
        }
    }

    @Override
    public int getItemCount() {
        return mResultList.size();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<SearchItem> found = new ArrayList<>();
                    if (constraint != null && constraint.toString().trim().length() > 0) {
                        String key = constraint.toString().trim().toLowerCase(Locale.getDefault());
                        List<SearchItem> data;
                        synchronized (mDataList) {
                            data = new ArrayList<>(mDataList);
                        }
                        for (SearchItem item : data) {
                            CharSequence text = item.getText();
                            if (text != null && text.toString().toLowerCase(Locale.getDefault()).contains(key)) {
                                found.add(item);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Later on the main thread, as Android's Filter publishes (Robolectric's publishes at once).
                    new Handler(Looper.getMainLooper()).post(() -> setSuggestions((List<SearchItem>) results.values));
                }
            };
        }
        return mFilter;
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {

        public final TextView text;

        public ResultViewHolder(View view) {
            this(view, true);
        }

        /** clickable false: a row (e.g. a title) that reports no clicks. */
        public ResultViewHolder(View view, boolean clickable) {
            super(view);
            View byId = view.findViewById(android.R.id.text1);
            text = byId instanceof TextView ? (TextView) byId : firstTextView(view);
            if (clickable) {
                view.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mItemClickListener.onItemClick(v, position);
                    }
                });
            }
        }
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

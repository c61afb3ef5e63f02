/*
 * Shows a BaseAdapter in a vertical RecyclerView and takes over its item clicks while the fragment
 * lives. setAdapter saves the adapter's current click listener and installs the fragment in its
 * place. Each click is forwarded to that saved listener, then the dismiss listener is told.
 * onDestroy hands the saved listener back to the adapter and drops both references. setAdapter may
 * come before or after onCreateView, because whichever runs second attaches the adapter to the
 * list.
 */
package ru.wellalix.ceoboard.ui.abstracts.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class FilterFragment<T> extends BaseFragment
        implements BaseAdapter.OnItemClickListener<T> {

    public final static String TAG = "FilterFragment";

    private RecyclerView rvFilterList;

    private BaseAdapter<T, ? extends RecyclerView.ViewHolder>adapter;
    private OnFilterFragmentDismissListener onFilterFragmentDismissListener;
    private BaseAdapter.OnItemClickListener onItemClickListener;

    public void setOnFilterFragmentDismissListener(OnFilterFragmentDismissListener onFilterFragmentDismissListener){
        this.onFilterFragmentDismissListener = onFilterFragmentDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter, container, false);
        rvFilterList = view.findViewById(R.id.rvFilterList);
        rvFilterList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (adapter!=null)
            rvFilterList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the click listener saved in setAdapter, so the adapter no longer calls into
        // this destroyed fragment.
        if (adapter!=null)
            adapter.setListener(onItemClickListener);
        onItemClickListener = null;
        onFilterFragmentDismissListener = null;
    }

    public void setAdapter(BaseAdapter<T, ? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
        if (adapter!=null) {
            // Read before setListener(this); in the other order the saved listener would be this
            // fragment and forwarding would call itself.
            onItemClickListener = adapter.getOnItemClickListener();
            adapter.setListener(this);
            if (rvFilterList!=null)
                rvFilterList.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(T data, int position) {
        // The original handler sees the selection before the dismiss callback runs.
        onItemClickListener.onItemClick(data, position);
        if (onFilterFragmentDismissListener!=null){
            onFilterFragmentDismissListener.onFilterFragmentDismiss();
        }
    }

    public interface OnFilterFragmentDismissListener{
         void onFilterFragmentDismiss();
    }

}

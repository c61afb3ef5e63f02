/*
 * Binds each CustomCheckpoint to a swipeable row that shows its header, its formatted deadline and
 * a BolicView numbered by position. Taps on the row or its main container go to the item listener
 * passed to the superclass. The delete control calls the separate delete listener with the bound
 * checkpoint and its position.
 */
package ru.wellalix.ceoboard.ui.orders.creation.checkPoints;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class CheckPointAdapter extends BaseAdapter<CustomCheckpoint, CheckPointAdapter.CheckPointViewHolder> {

    /**
     * The pattern gives the weekday abbreviation, day, month abbreviation and four-digit year in
     * the device locale; the deadline is read as milliseconds since the epoch.
     */
    SimpleDateFormat dateSdf = new SimpleDateFormat("EE, dd MMM yyyy", Locale.getDefault());
    private OnDeleteClickLister<CustomCheckpoint> mDeleteListener;

    public CheckPointAdapter(BaseAdapter.OnItemClickListener<CustomCheckpoint> listener, OnDeleteClickLister<CustomCheckpoint> deleteListener) {
        super(listener);
        mDeleteListener = deleteListener;
    }

    @Override
    public CheckPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CheckPointViewHolder(inflater.inflate(R.layout.item_checkpoint, parent, false));
    }

    @Override
    public void onBindViewHolder(CheckPointViewHolder holder, int position) {
        final CustomCheckpoint checkpoint = getItemAt(position);
        holder.mTheme.setText(checkpoint.getHeader());
        holder.mDeadline.setText(dateSdf.format(new Date(checkpoint.getDeadline())));
        // position is captured when the row is bound, so each callback reports the index from that
        // bind.
        holder.mDeleteClickable.setOnClickListener(v -> mDeleteListener.deleteClicked(checkpoint, position));
        // Numbers are one-based: position 0 shows 1.
        String checkpointNumber = String.valueOf(position + 1);
        // Lines depend on where the row sits, so consecutive circles join into one chain. A single
        // item gets no lines, the first gets only a downward line, the last only an upward one,
        // and the rest get both. With three items, positions 0, 1 and 2 get (down), (down, up) and
        // (up).
        if (getItemCount() == 1) {
            // 14 is used for both the radius and the text size, and each is later scaled by
            // density.
            holder.mBolic.init(checkpointNumber, 14, 14, false, false);
        } else if (position == 0) {
            holder.mBolic.init(checkpointNumber, 14, 14, true, false);
        } else if (position == getItemCount() - 1) {
            holder.mBolic.init(checkpointNumber, 14, 14, false, true);
        } else {
            holder.mBolic.init(checkpointNumber, 14, 14, true, true);
        }
        // The whole row and the main container both route to the same item listener; the null
        // check lets the adapter work without one.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(checkpoint, position);
            }
        });
        holder.mCheckPointClickable.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(checkpoint, position);
            }
        });
    }

    /**
     * Delete callback, kept separate from the item click listener.
     */
    public interface OnDeleteClickLister<T> {
        void deleteClicked(T checkpoint, int position);
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does no view
     * searches.
     */
    protected class CheckPointViewHolder extends RecyclerView.ViewHolder {

        private View mCheckPointClickable;
        private BolicView mBolic;
        private TextView mTheme;
        private TextView mDeadline;
        private ViewGroup mDeleteClickable;
        private SwipeRevealLayout mSwipeLayout;

        public CheckPointViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View root) {
            mTheme = (TextView) root.findViewById(R.id.theme);
            mDeadline = (TextView) root.findViewById(R.id.deadline);
            mBolic = (BolicView) root.findViewById(R.id.bolici);
            mDeleteClickable = (ViewGroup) root.findViewById(R.id.deleteClickable);
            mSwipeLayout = (SwipeRevealLayout) root.findViewById(R.id.swipe_layout);
            mCheckPointClickable = root.findViewById(R.id.main_container);
        }
    }
}

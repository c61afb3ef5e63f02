/*
 * Shows a table chart as rows of title and value. Row 0 acts as the header that carries the
 * current sort type and column captions, and every later row is drawn either as a horizontal bar
 * or as a number. Clicks become requests to the owner: OnExpandClickListener asks to reveal rows
 * beyond the collapsed limit, and OnSortClickListener receives one of the SORT_TYPE constants. The
 * owner then changes the flags or the list and calls notifyAdapterDataSetChanged, which rescales
 * the bars before rebinding. The binders, getItemCount and the click listeners all read the shared
 * showValue and showExtraRows flags.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.charts.TableRowData;

public class TableSectionAdapter extends RecyclerView.Adapter<TableSectionAdapter.TableRowViewHolder> {

    /**
     * View types: position 0 always gets TYPE_ROW_TITLE and every other position gets
     * TYPE_ROW_ITEM, as getItemViewType decides.
     */
    private static final int TYPE_ROW_TITLE = 1;
    private static final int TYPE_ROW_ITEM = 2;

    /**
     * Rows shown while collapsed, header included: a list of 12 entries shows 7 rows (the header
     * plus 6 items) until showExtraRows is set.
     */
    public static final int COUNT_OF_MIN_ROWS = 7;

    private List<TableRowData> tableRowDataList;
    /**
     * When true, item rows show the number and hide the bar; when false, the bar is shown and
     * sized to the value.
     */
    private boolean showValue;
    /**
     * Scale for bar widths; it starts at 1.0 and only grows, because updateMaxValue starts each
     * scan from the current value.
     */
    private double maxValue = 1.0d;
    private boolean showExtraRows;
    private OnSortClickListener onSortClickListener;
    private OnExpandClickListener onExpandClickListener;

    /**
     * Sort codes go both ways: they are sent through OnSortClickListener and read back from the
     * header row's getSortType to pick the arrows and the next toggle.
     */
    public static final int SORT_TYPE_TITLE_ASC = 1;
    public static final int SORT_TYPE_TITLE_DESC = 2;
    public static final int SORT_TYPE_VALUES_ASC = 3;
    public static final int SORT_TYPE_VALUES_DESC = 4;

    /**
     * Value-column tap on an item row: while collapsed it asks the owner to expand; once expanded
     * it toggles between bars and numbers and rebinds all rows.
     */
    private View.OnClickListener rightColumnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!showExtraRows) {
                onExpandClickListener.onExpand();
            } else {
                setShowValue(!showValue);
                notifyAdapterDataSetChanged();
            }
        }
    };

    /**
     * Title-column tap on an item row only asks to expand; once expanded it does nothing.
     */
    private View.OnClickListener leftColumnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!showExtraRows) {
                onExpandClickListener.onExpand();
            }
        }
    };

    /**
     * Header tap on the value column, ignored while rows are hidden, so sorting applies only when
     * every row is on screen. A current VALUES_ASC sends VALUES_DESC, while VALUES_DESC or any
     * title sort sends VALUES_ASC.
     */
    private View.OnClickListener onValueSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int newSortType = SORT_TYPE_VALUES_ASC;
            if (showExtraRows || tableRowDataList.size() <= COUNT_OF_MIN_ROWS) {
                int currentSortType = tableRowDataList.get(0).getSortType();
                if (currentSortType == SORT_TYPE_VALUES_ASC) {
                    newSortType = SORT_TYPE_VALUES_DESC;
                }
                if (onSortClickListener != null) {
                    onSortClickListener.onSortClick(newSortType);
                }
            }
        }
    };

    /**
     * Same toggle for the title column: TITLE_ASC leads to TITLE_DESC, and anything else leads to
     * TITLE_ASC. The current sort is read from row 0, so the list must hold at least the header.
     */
    private View.OnClickListener onTitleSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int newSortType = SORT_TYPE_TITLE_ASC;
            if (showExtraRows || tableRowDataList.size() <= COUNT_OF_MIN_ROWS) {
                int currentSortType = tableRowDataList.get(0).getSortType();
                if (currentSortType == SORT_TYPE_TITLE_ASC) {
                    newSortType = SORT_TYPE_TITLE_DESC;
                }
                if (onSortClickListener != null) {
                    onSortClickListener.onSortClick(newSortType);
                }
            }
        }
    };

    /**
     * The list is kept as given, and the initial bar scale comes from its item rows.
     */
    public TableSectionAdapter(List<TableRowData> tableRowDataList) {
        this.tableRowDataList = tableRowDataList;
        updateMaxValue();
    }

    @Override
    public TableRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached once per holder here and read the adapter's state at click time,
        // so recycled holders need no rewiring.
        return viewType == TYPE_ROW_ITEM ? new ItemTableRowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_chart_row, parent, false), leftColumnClickListener, rightColumnClickListener) : new TitleTableRowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.title_table_chart_row, parent, false), onValueSortClickListener, onTitleSortClickListener);
    }

    @Override
    public void onBindViewHolder(TableRowViewHolder holder, int position) {
        if (holder instanceof ItemTableRowViewHolder) {
            bindItemTableRowViewHolder((ItemTableRowViewHolder) holder, tableRowDataList.get(position));
        } else {
            bindTitleTableRowViewHolder((TitleTableRowViewHolder) holder, tableRowDataList.get(position));
        }
    }

    /**
     * Binds one item row. Whole values print without a fraction, so 12.0 shows as "12" while 12.5
     * shows as "12.5". In bar mode the bar width is set by a one-shot layout listener once the
     * value container has a width.
     */
    private void bindItemTableRowViewHolder(final ItemTableRowViewHolder itemTableRowViewHolder, final TableRowData tableRowData) {
        itemTableRowViewHolder.tvTitle.setText(tableRowData.getTitle());
        // Print Integer format without ',' if double value does not have mantissa
        itemTableRowViewHolder.tvValue.setText(String.valueOf(tableRowData.getValue() % 1 != 0 ? tableRowData.getValue() : new DecimalFormat("##").format(tableRowData.getValue())));
        itemTableRowViewHolder.horizontalBar.setVisibility(showValue ? View.GONE : View.VISIBLE);
        itemTableRowViewHolder.tvValue.setVisibility(showValue ? View.VISIBLE : View.GONE);
        // A recycled holder may still carry the listener from its previous row; removing it keeps
        // that row's width from being applied to this one.
        if (itemTableRowViewHolder.barLayoutListener != null) {
            itemTableRowViewHolder.valueContainer.getViewTreeObserver().removeOnGlobalLayoutListener(itemTableRowViewHolder.barLayoutListener);
            itemTableRowViewHolder.barLayoutListener = null;
        }
        // Number mode registers no listener, so the hidden bar keeps its last width.
        if (!showValue) {
            itemTableRowViewHolder.barLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int containerWidth = itemTableRowViewHolder.valueContainer.getWidth();
                    // Width 0 means layout has not happened yet; the listener stays registered and
                    // tries again on the next pass.
                    if (containerWidth != 0) {
                        // Removed here, while attached: a row bound while detached gets a new observer,
                        // so the removal on bind misses the listener it registered before.
                        itemTableRowViewHolder.valueContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams lp = itemTableRowViewHolder.horizontalBar.getLayoutParams();
                        // Bar width is the value's share of the scale times the container width:
                        // value 30, maxValue 120 and width 400 give 100 px.
                        lp.width = (int) ((tableRowData.getValue() / maxValue) * itemTableRowViewHolder.valueContainer.getWidth());
                        itemTableRowViewHolder.horizontalBar.setLayoutParams(lp);
                    }
                }
            };
            itemTableRowViewHolder.valueContainer.getViewTreeObserver().addOnGlobalLayoutListener(itemTableRowViewHolder.barLayoutListener);
        }
    }

    /**
     * The header puts an arrow on the sorted column and clears the other column's drawables; a
     * sort type outside the four constants leaves the drawables unchanged.
     */
    private void bindTitleTableRowViewHolder(TitleTableRowViewHolder titleTableRowViewHolder, TableRowData tableRowData) {
        titleTableRowViewHolder.tvTitle.setText(tableRowData.getTitle());
        titleTableRowViewHolder.tvValue.setText(tableRowData.getxTitle());

        switch (tableRowData.getSortType()) {
            case SORT_TYPE_TITLE_ASC:
                titleTableRowViewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_upward, 0);
                titleTableRowViewHolder.tvValue.setCompoundDrawables(null, null, null, null);
                break;
            case SORT_TYPE_TITLE_DESC:
                titleTableRowViewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_downward, 0);
                titleTableRowViewHolder.tvValue.setCompoundDrawables(null, null, null, null);
                break;
            case SORT_TYPE_VALUES_ASC:
                titleTableRowViewHolder.tvValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_upward, 0);
                titleTableRowViewHolder.tvTitle.setCompoundDrawables(null, null, null, null);
                break;
            case SORT_TYPE_VALUES_DESC:
                titleTableRowViewHolder.tvValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_downward, 0);
                titleTableRowViewHolder.tvTitle.setCompoundDrawables(null, null, null, null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Collapsed shows at most COUNT_OF_MIN_ROWS rows; a list of 4 shows 4 rows either way.
        return showExtraRows ? tableRowDataList.size() : Math.min(COUNT_OF_MIN_ROWS, tableRowDataList.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ROW_TITLE : TYPE_ROW_ITEM;
    }

    /**
     * Only stores the flag; rows are not refreshed until a notify call.
     */
    public void setShowExtraRows(boolean showExtraRows) {
        this.showExtraRows = showExtraRows;
    }

    public boolean isShowExtraRows() {
        return showExtraRows;
    }

    /**
     * Only stores the flag; the value-column click handler pairs it with
     * notifyAdapterDataSetChanged.
     */
    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    /**
     * Scans item rows from index 1, skipping the header, and raises maxValue to the largest value
     * found. Since it starts from the current maxValue, values 0.4 and 0.7 keep the scale at 1.0,
     * giving bars at 40% and 70%. A null list, or one with fewer than two rows, leaves the scale
     * unchanged.
     */
    private void updateMaxValue() {
        if (tableRowDataList != null) {
            if (tableRowDataList.size() >= 2) {
                double maxValue = this.maxValue;
                for (int i = 1; i < tableRowDataList.size(); i++) {
                    double checkValue = tableRowDataList.get(i).getValue();
                    if (checkValue > maxValue) {
                        maxValue = checkValue;
                    }
                }
                this.maxValue = maxValue;
            }
        }
    }

    /**
     * Rescales first, so every rebound bar is sized against the new maximum.
     */
    public void notifyAdapterDataSetChanged() {
        updateMaxValue();
        notifyDataSetChanged();
    }

    public void setOnSortClickListener(OnSortClickListener onSortClickListener) {
        this.onSortClickListener = onSortClickListener;
    }

    public void setOnExpandClickListener(OnExpandClickListener onExpandClickListener) {
        this.onExpandClickListener = onExpandClickListener;
    }

    /**
     * Shared holder base: both row layouts provide the title and value texts and their two
     * clickable containers under the same ids.
     */
    abstract static class TableRowViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvValue;
        FrameLayout titleContainer;
        FrameLayout valueContainer;

        TableRowViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvValue = (TextView) itemView.findViewById(R.id.tv_value);
            titleContainer = (FrameLayout) itemView.findViewById(R.id.title_container);
            valueContainer = (FrameLayout) itemView.findViewById(R.id.value_container);
        }
    }

    /**
     * Item row holder; barLayoutListener remembers the pending width listener so the next bind can
     * remove it.
     */
    private static class ItemTableRowViewHolder extends TableRowViewHolder {

        View horizontalBar;
        ViewTreeObserver.OnGlobalLayoutListener barLayoutListener;

        ItemTableRowViewHolder(View itemView, View.OnClickListener leftColumnClickListener, View.OnClickListener rightColumnClickListener) {
            super(itemView);
            horizontalBar = itemView.findViewById(R.id.horizontal_bar);
            valueContainer.setOnClickListener(rightColumnClickListener);
            titleContainer.setOnClickListener(leftColumnClickListener);
        }
    }

    private static class TitleTableRowViewHolder extends TableRowViewHolder {

        TitleTableRowViewHolder(View itemView, View.OnClickListener onValueSortClickListener, View.OnClickListener onTitleSortClickListener) {
            super(itemView);
            titleContainer.setOnClickListener(onTitleSortClickListener);
            valueContainer.setOnClickListener(onValueSortClickListener);
        }
    }

    public interface OnSortClickListener {

        void onSortClick(int sortType);
    }

    public interface OnExpandClickListener {

        void onExpand();
    }
}

/*
 * A RecyclerView adapter that shows a header row at position 0 and then one rating line per
 * element passed to setData. setData links each element to its neighbours and computes one shared
 * scale, which every line is drawn against. The header holder is kept in a field, and the holders
 * now on screen are kept in a set. Setters for now/last visibility, sort, titles and percent mode
 * can therefore restyle rows at once. The stored state is re-applied in onBindViewHolder and
 * onViewAttachedToWindow to rows that show up later. Each line view reports percent toggles back
 * through RatingPercentOnListener, and the adapter spreads the new state to all rows.
 */
package ru.wellalix.ceoboard.ui.reports.rating.fullscreen;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.wellalix.ceoboard.R;
import ru.wellalix.chart.rating.RatingLineElement;
import ru.wellalix.chart.rating.RatingLineView;

public class RatingLinesAdapter extends RecyclerView.Adapter<RatingLinesAdapter.RatingLineHolder> implements RatingPercentOnListener {

    /**
     * Position 0 always gets VIEW_TYPE_HEADER and every other position gets VIEW_TYPE_LINE (see
     * getItemViewType).
     */
    static final int VIEW_TYPE_HEADER = 1;
    static final int VIEW_TYPE_LINE = 2;

    /**
     * Shared scale set by setData: the largest value, last value or norm over all elements, times
     * 1.1.
     */
    private float maxValue;
    /**
     * Held by reference, not copied, and adapter position p shows data.get(p - 1).
     */
    private List<RatingLineElement> data = new ArrayList<>();

    /**
     * Last percent state reported by any line view; it is applied to every row bound or attached
     * afterwards.
     */
    private boolean percentOn;
    /**
     * Null until the first header view is created; each setter checks for null and otherwise only
     * stores its value for onCreateViewHolder or onBindViewHolder.
     */
    private RatingHeaderHolder headerHolder;
    /**
     * Attached holders only, the header included, since it is also a RatingLineHolder.
     */
    private Set<RatingLineHolder> visibleHolders = new HashSet<>();

    /**
     * The value 1 marks sum sort in the header colours; any other value marks name sort.
     */
    private int sort = 1;
    private boolean sortSumVector;
    private boolean sortNameVector;

    private boolean valueNowEnabled = true;
    private boolean valueLastEnabled = true;
    private String titleLast;
    private String titleNow;
    private RatingHeaderListener ratingHeaderListener;

    public void setRatingHeaderListener(RatingHeaderListener ratingHeaderListener) {
        this.ratingHeaderListener = ratingHeaderListener;
        if (headerHolder != null) {
            headerHolder.setRatingHeaderListener(ratingHeaderListener);
        }
    }

    /**
     * At least one series always stays on: with last already off, turning now off forces last back
     * on, so rows then show only last values.
     */
    public void setValueNowEnabled(boolean valueNowEnabled) {
        this.valueNowEnabled = valueNowEnabled;
        if (!valueNowEnabled && !valueLastEnabled) valueLastEnabled = true;
        for (RatingLineHolder holder : visibleHolders) {
            holder.setValuesEnabled(valueNowEnabled, valueLastEnabled);
        }
    }

    /**
     * Same rule as setValueNowEnabled, with the roles swapped.
     */
    public void setValueLastEnabled(boolean valueLastEnabled) {
        this.valueLastEnabled = valueLastEnabled;
        if (!valueLastEnabled && !valueNowEnabled) valueNowEnabled = true;
        for (RatingLineHolder holder : visibleHolders) {
            holder.setValuesEnabled(valueNowEnabled, valueLastEnabled);
        }
        if (headerHolder != null) {
            headerHolder.setValuesEnabled(valueNowEnabled, valueLastEnabled);
        }
    }

    /**
     * Stored so that onBindViewHolder can re-apply it whenever the header is rebound.
     */
    public void setSort(int sort, boolean sortSumVector, boolean sortNameVector) {
        this.sort = sort;
        this.sortSumVector = sortSumVector;
        this.sortNameVector = sortNameVector;
        if (headerHolder != null) {
            headerHolder.setSort(sort, this.sortSumVector, this.sortNameVector);
        }
    }

    /**
     * Stored so that a header created later gets the titles in onCreateViewHolder.
     */
    public void setHeaderTitle(String titleLast, String titleNow) {
        this.titleLast = titleLast;
        this.titleNow = titleNow;
        if (headerHolder != null) {
            headerHolder.setHeaderTitle(titleLast, titleNow);
        }
    }

    public boolean isValueNowEnabled() {
        return valueNowEnabled;
    }

    public boolean isValueLastEnabled() {
        return valueLastEnabled;
    }

    @Override
    public RatingLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RatingLineHolder holder;
        // Every header view that is created replaces the headerHolder field with its new holder.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rating_item_header, parent, false);
            headerHolder = new RatingHeaderHolder(view);
            // Without a listener (the chart demo screen sets none) the header stays unwired; see
            // RatingHeaderHolder.setRatingHeaderListener.
            headerHolder.setRatingHeaderListener(ratingHeaderListener);
            headerHolder.setHeaderTitle(titleLast, titleNow);
            holder = headerHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_line, parent, false);
            holder = new RatingLineHolder(view);
            // Wires each line's percent switch back to this adapter, which then updates all
            // attached rows.
            holder.ratingLineView.setRatingPercentOnListener(this);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_LINE;
    }

    @Override
    public void onViewAttachedToWindow(RatingLineHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.setValuesEnabled(valueNowEnabled, valueLastEnabled);
        holder.setPercentOn(percentOn);
        visibleHolders.add(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RatingLineHolder holder) {
        super.onViewDetachedFromWindow(holder);
        visibleHolders.remove(holder);
    }

    @Override
    public void onBindViewHolder(RatingLineHolder holder, int position) {
        if (position == 0) {
            // Styles the header through the field, not the holder argument; for position 0 these
            // are the same holder when it is the one most recently created.
            headerHolder.setSort(sort, sortSumVector, sortNameVector);
        } else {
            // Shifted by one because the header takes position 0.
            holder.bindData(data.get(position - 1), maxValue);
            holder.setValuesEnabled(valueNowEnabled, valueLastEnabled);
            holder.setPercentOn(percentOn);
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the header, so an empty list still shows one row.
        return data.size() + 1;
    }

    /**
     * The elements themselves are changed: each gets its previous and next neighbour, except the
     * first (no previous) and the last (no next). For example, if the largest of all five values
     * across the list is 50, maxValue becomes 55; an empty list leaves it at 0.
     */
    public void setData(List<RatingLineElement> data) {
        this.data = data;
        maxValue = 0.f;
        for (int i = 0; i < data.size(); i++) {
            if (i != 0) data.get(i).setPrevElement(data.get(i - 1));
            if (i != data.size() - 1) data.get(i).setNextElement(data.get(i + 1));

            maxValue = (float) Math.max(maxValue, data.get(i).getValueNow());
            maxValue = (float) Math.max(maxValue, data.get(i).getValueLast());
            maxValue = (float) Math.max(maxValue, data.get(i).getNorm1());
            maxValue = (float) Math.max(maxValue, data.get(i).getNorm2());
            maxValue = (float) Math.max(maxValue, data.get(i).getNorm3());
        }
        // After this, the largest value fills 1/1.1, about 91%, of the scale.
        maxValue *= 1.1;
        notifyDataSetChanged();
    }

    @Override
    public void onRatingPercentOn(boolean isOn) {
        this.percentOn = isOn;
        for (RatingLineHolder holder : visibleHolders) {
            holder.setPercentOn(isOn);
        }
    }

    /**
     * Holds one line's views; the header subclass reuses it so that the adapter needs one holder
     * type.
     */
    public static class RatingLineHolder extends RecyclerView.ViewHolder {
        final RatingLineView ratingLineView;
        private final ImageView ivTrend;
        private final TextView tvPos;
        private final TextView tvName;

        public RatingLineHolder(View itemView) {
            super(itemView);
            ratingLineView = (RatingLineView) itemView.findViewById(R.id.rating_line);
            ivTrend = (ImageView) itemView.findViewById(R.id.item_rating_index_ic_trend);
            tvPos = (TextView) itemView.findViewById(R.id.item_rating_index_value_now2);
            tvName = (TextView) itemView.findViewById(R.id.item_rating_index_name);
        }

        public void bindData(RatingLineElement ratingLineElement, float maxValue) {
            ratingLineView.setRatingLineElement(ratingLineElement, maxValue);
            // Prefixes the name with the rounded current position, e.g. position 3 gives "3. "
            // before the name.
            final String sPartner = String.valueOf(Math.round(ratingLineElement.getPosNow())) + ". " + ratingLineElement.getName();
            tvName.setText(sPartner);

            // Positive means a move up the ranking: last position 5 and now 2 gives 3, shown as
            // "3" in the up colour. A move from 2 to 5 gives -3, shown with its minus sign in the
            // down colour.
            int iTrend = ratingLineElement.getPosLast() - ratingLineElement.getPosNow();
            //Меняем текст в оответствии с трендом (позиция в рейтинге).
            //Изображение, расположенное слева, так же меняем в соответствие с трендом
            if (iTrend>0) {
                ivTrend.setVisibility(View.VISIBLE);
                tvPos.setTextColor(tvPos.getResources().getColor(R.color.trend_up));
                tvPos.setText(String.valueOf(iTrend));
                ivTrend.setImageResource(R.drawable.trend_up_svg);
            }
            if (iTrend<0) {
                ivTrend.setVisibility(View.VISIBLE);
                tvPos.setTextColor(tvPos.getResources().getColor(R.color.trend_down));
                tvPos.setText(String.valueOf(iTrend));
                ivTrend.setImageResource(R.drawable.trend_down_svg);
            }
            if (iTrend==0) {
                tvPos.setText("");
                // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned across
                // rows.
                ivTrend.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Overridden by the header, which restyles its tabs instead.
         */
        public void setValuesEnabled(boolean valueNowEnabled, boolean valueLastEnabled) {
            ratingLineView.setValueNowEnabled(valueNowEnabled);
            ratingLineView.setValueLastEnabled(valueLastEnabled);
        }

        public void setPercentOn(boolean isOn) {
            // The null check lets this be called on a holder whose layout has no rating_line view.
            if (ratingLineView != null) ratingLineView.setPercentOn(isOn);
        }
    }


    /**
     * A header row whose bindData does nothing and whose setValuesEnabled restyles the now/last
     * tabs instead of a line view.
     */
    public static class RatingHeaderHolder extends RatingLineHolder {
        private int sort = 1;
        private boolean sortSumVector;
        private boolean sortNameVector;
        private final ViewGroup vgpLast;
        private final TextView tvLast;
        private final ViewGroup vgpNow;
        private final TextView tvNow;
        private final ViewGroup vgpSortSum;
        private final TextView tvSortSum;
        private final ViewGroup vgpSortName;
        private final TextView tvSortName;
        private String titleLast;
        private String titleNow;
        private RatingHeaderListener ratingHeaderListener;

        public RatingHeaderHolder(View itemView) {
            super(itemView);
            vgpLast = (ViewGroup) itemView.findViewById(R.id.rating_click_last);
            tvLast = (TextView) itemView.findViewById(R.id.rating_click_last_text);
            vgpNow = (ViewGroup) itemView.findViewById(R.id.rating_click_now);
            tvNow = (TextView) itemView.findViewById(R.id.rating_click_now_text);
            vgpSortSum = (ViewGroup) itemView.findViewById(R.id.rating_chart_click_sort_sum);
            tvSortSum = (TextView) itemView.findViewById(R.id.rating_chart_text_sort_sum);
            vgpSortName = (ViewGroup) itemView.findViewById(R.id.rating_chart_click_sort_name);
            tvSortName = (TextView) itemView.findViewById(R.id.rating_chart_text_sort_name);

            // The title fields are still null at this point, so the tabs start blank until
            // setHeaderTitle fills them.
            tvLast.setText(titleLast);
            tvNow.setText(titleNow);
        }

        public void setRatingHeaderListener(RatingHeaderListener ratingHeaderListener) {
            this.ratingHeaderListener = ratingHeaderListener;
            // A bound method reference on a null listener throws NullPointerException, so with no
            // listener the tabs stay hidden and unwired.
            if (ratingHeaderListener == null) return;
            vgpLast.setOnClickListener(ratingHeaderListener::onClickLast);
            // Only the now/last tabs are made visible here; the sort buttons' visibility is left
            // as the layout sets it.
            vgpLast.setVisibility(View.VISIBLE);
            vgpNow.setOnClickListener(ratingHeaderListener::onClickNow);
            vgpNow.setVisibility(View.VISIBLE);
            vgpSortSum.setOnClickListener(ratingHeaderListener::onClickSortSum);
            vgpSortName.setOnClickListener(ratingHeaderListener::onClickSortName);
        }

        @Override
        public void bindData(RatingLineElement ratingLineElement, float maxValue) {}

        public void setSort(int sort, boolean sortSumVector, boolean sortNameVector) {
            this.sort = sort;
            this.sortSumVector = sortSumVector;
            this.sortNameVector = sortNameVector;
            // The active sort label gets md_blue_600 and the other gets md_blue_200.
            if (sort == 1) {
                tvSortSum.setTextColor(tvSortSum.getResources().getColor(R.color.md_blue_600));
                tvSortName.setTextColor(tvSortSum.getResources().getColor(R.color.md_blue_200));
            } else {
                tvSortSum.setTextColor(tvSortSum.getResources().getColor(R.color.md_blue_200));
                tvSortName.setTextColor(tvSortSum.getResources().getColor(R.color.md_blue_600));
            }
            // The arrow text follows each vector flag, whatever the active sort is.
            tvSortSum.setText(sortSumVector ? R.string.rating_chart_sort_up : R.string.rating_chart_sort_down);
            tvSortName.setText(sortNameVector ? R.string.rating_chart_sort_name_down : R.string.rating_chart_sort_name_up);
        }

        public void setHeaderTitle(String titleLast, String titleNow) {
            this.titleLast = titleLast;
            this.titleNow = titleNow;
            tvLast.setText(titleLast);
            tvNow.setText(titleNow);
        }

        @Override
        public void setValuesEnabled(boolean valueNowEnabled, boolean valueLastEnabled) {
            // An enabled series gets the active background with white text, and a disabled one
            // gets the inactive background with a muted colour.
            if (valueNowEnabled) {
                vgpNow.setBackgroundResource(R.drawable.rating_now_active);
                tvNow.setTextColor(tvLast.getResources().getColor(R.color.md_white_1000));
            } else {
                vgpNow.setBackgroundResource(R.drawable.rating_now_not_active);
                tvNow.setTextColor(tvLast.getResources().getColor(R.color.md_blue_600));
            }

            if (valueLastEnabled) {
                vgpLast.setBackgroundResource(R.drawable.rating_last_active);
                tvLast.setTextColor(tvLast.getResources().getColor(R.color.md_white_1000));
            } else {
                vgpLast.setBackgroundResource(R.drawable.rating_last_not_active);
                tvLast.setTextColor(tvLast.getResources().getColor(R.color.md_grey_400));
            }
        }
    }

    /**
     * Receives clicks from the header's sort and now/last tabs; the header wires it only when it
     * is not null.
     */
    interface RatingHeaderListener {
        void onClickSortSum(View view);
        void onClickSortName(View view);
        void onClickLast(View view);
        void onClickNow(View view);
    }
}

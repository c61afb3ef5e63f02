/*
 * Binds deals into list rows: each row shows the period text with a short day-month date, the
 * title, the owner and nine result icons drawn through ResUtil. setList sorts incoming deals by
 * title before handing them to BaseAdapter, and onBindViewHolder reads them back from the
 * inherited mList by position. A click on a row reports the deal to the listener, stores its
 * position in mSelectedPosition and refreshes the old and new rows. The next bind then paints the
 * highlight, but only after setSelectItems(true) has been called.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_list;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.reports.panel.misc.ResUtil;

public class PanelDealsAdapter extends BaseAdapter<PanelDeal, PanelDealItemViewHolder> {

    /**
     * Formats the day and abbreviated month in the device locale, e.g. "05 Jan".
     * capitalizeMonthInDate relies on the single space this pattern puts between the two parts.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
    /**
     * -1 means no row has been clicked yet. Clicks keep updating it even while highlighting is
     * off.
     */
    private int mSelectedPosition = -1;
    private boolean selectClickedItems = false;

    public PanelDealsAdapter(OnItemClickListener<PanelDeal> listener) {
        super(listener);
    }

    @Override
    public PanelDealItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final PanelDealItemViewHolder myViewHolder = new PanelDealItemViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_panel_deal, parent, false));


        return myViewHolder;
    }

    public void setSelectItems(boolean val) {
        selectClickedItems = val;
    }

    @Override
    public void setList(List<PanelDeal> newList) {
        if (newList != null) {
            // Sorts the caller's own list in place by title, ignoring case. A null list skips
            // sorting and goes straight to the parent.
            Collections.sort(newList, (lhs, rhs) -> String.CASE_INSENSITIVE_ORDER.compare(lhs.getTitle(), rhs.getTitle()));
        }
        super.setList(newList);
    }

    /**
     * Expects at least two space-separated parts, as the sdf pattern gives, and upper-cases the
     * first letter of the second part, e.g. "05 jan." becomes "05 Jan.".
     */
    private String capitalizeMonthInDate(String dateStrign) {
        String[] dateParts = dateStrign.split(" ");
        dateParts[1] = dateParts[1].substring(0, 1).toUpperCase() + dateParts[1].substring(1);
        return dateParts[0] + " " + dateParts[1];
    }

    @Override
    public void onBindViewHolder(PanelDealItemViewHolder holder, int position) {

        // The highlight is drawn only when selection is enabled. Otherwise every row, including
        // the clicked one, gets the normal background.
        if (selectClickedItems) {
            if (position == mSelectedPosition) {
                drawViewAsSelected(holder.itemView);
            } else {
                drawViewAsUnselected(holder.itemView);
            }
        } else {
            drawViewAsUnselected(holder.itemView);
        }


        PanelDeal deal = mList.get(position);

        // The lambda captures the position at bind time. notifyItemChanged then rebinds both rows,
        // so the new one is painted as selected and the old one as unselected.
        holder.itemView.setOnClickListener(v -> {
            mListener.onItemClick(deal, position);
            int oldPosition = mSelectedPosition;
            mSelectedPosition = position;
            this.notifyItemChanged(mSelectedPosition);
            if (oldPosition != -1) {
                this.notifyItemChanged(oldPosition);
            }
        });


        // The period date is held in seconds, so it is scaled to milliseconds for Date.
        String dateString = sdf.format(new Date(deal.getPeriodDate() * 1000L));
        dateString = capitalizeMonthInDate(dateString);

        // Drops the trailing period that some locales add to abbreviated months, so the text reads
        // "<period text>. 05 Jan" and does not end in "Jan.".
        if (dateString.substring(dateString.length()-1, dateString.length()).equals(".")) {
            dateString = dateString.substring(0, dateString.length() - 1);
        }

        String period = String.format("%s. %s", deal.getPeriodText(), dateString);
        holder.getDealDateTv().setText(period);
        holder.getTitle().setText(deal.getTitle());

        People owner = deal.getOwner();
        // An owner without a name gets empty text, which also clears text left over from a
        // recycled row.
        if (owner != null && owner.getName() != null) {
            holder.getOwner().setText(Utils.addPeopleEmailToString(owner.getName(), owner));
        } else {
            holder.getOwner().setText("");
        }


        // The overall result uses the three-state mapping, and the eight detail results use the
        // wider one.
        ResUtil.initRes(holder.getRes(), deal.getRes());
        ResUtil.initResItem(holder.getRes1(), deal.getRes1());
        ResUtil.initResItem(holder.getRes2(), deal.getRes2());
        ResUtil.initResItem(holder.getRes3(), deal.getRes3());
        ResUtil.initResItem(holder.getRes4(), deal.getRes4());
        ResUtil.initResItem(holder.getRes5(), deal.getRes5());
        ResUtil.initResItem(holder.getRes6(), deal.getRes6());
        ResUtil.initResItem(holder.getRes7(), deal.getRes7());
        ResUtil.initResItem(holder.getRes8(), deal.getRes8());

    }

    private void drawViewAsUnselected(View view) {
        // Landscape rows get a flat white background and portrait rows get the ripple drawable. In
        // both cases the selection line is hidden.
        if (view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
        else
            view.setBackgroundResource(R.drawable.my_ripple);
        view.findViewById(R.id.item_list_line).setVisibility(View.INVISIBLE);
    }

    private void drawViewAsSelected(View view) {
        view.setBackgroundColor(view.getContext().getResources().getColor(R.color.item_list_people_selected));
        view.findViewById(R.id.item_list_line).setVisibility(View.VISIBLE);
    }

}

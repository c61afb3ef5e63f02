/*
 * Binds panel issues to list rows. Each row shows the title, a status-colored stripe, the author's
 * full name, and the issue number with its date. A row tap reports the issue and its position to
 * the listener given to the constructor. mList and mListener are inherited from BaseAdapter.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info.issues;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.panel.PanelIssue;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class PanelDealIssuesAdapter extends BaseAdapter<PanelIssue, PanelDealIssuesViewHolder> {
    /**
     * Day, month and two-digit year separated by dots, in the device locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());

    public PanelDealIssuesAdapter(OnItemClickListener<PanelIssue> listener) {
        super(listener);
    }

    @Override
    public PanelDealIssuesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PanelDealIssuesViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_issue, parent, false));
    }

    @Override
    public void setList(List<PanelIssue> newList) {
        // Only delegates to BaseAdapter.setList; the adapter adds no behavior of its own here.
        super.setList(newList);
    }

    @Override
    public void onBindViewHolder(PanelDealIssuesViewHolder holder, int position) {
        PanelIssue issue = mList.get(position);

        holder.getTitle().setText(issue.getTitle());

        // Status 0 gives green, 1 the primary color and 2 red; any other value sets no color, so
        // the stripe keeps whatever background the recycled row already had.
        switch (issue.getStatusNum()) {
            case 0:
                holder.getStatusStroke().setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.chart_green));
                break;
            case 1:
                holder.getStatusStroke().setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.primary));
                break;
            case 2:
                holder.getStatusStroke().setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.chart_red));
                break;
        }

        // The name is written as last, first and middle name joined by spaces. A null user clears
        // the text so a recycled row does not keep another issue's author.
        if (issue.getUser() != null) {
            holder.getAuthorName().setText(MessageFormat.format("{0} {1} {2}",
                    issue.getUser().getLastname(),
                    issue.getUser().getFirstname(),
                    issue.getUser().getMiddlename()));
        } else {
            holder.getAuthorName().setText("");
        }

        // getDate is in seconds and is converted to milliseconds; the long literal keeps the
        // product from overflowing if getDate is an int.
        holder.getNumberAndDate()
                .setText(String.format("%s от %s",
                        issue.getNumber(),
                        sdf.format(new Date(issue.getDate() * 1000L))));

        // The listener captures the position at bind time and is skipped when the adapter was
        // created without one.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null){
                mListener.onItemClick(issue, position);
            }
        });

    }
}

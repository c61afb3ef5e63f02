/*
 * Holds the four views of an issue row. They are looked up once when the holder is created, so
 * PanelDealIssuesAdapter can set them on every bind without searching the layout again. Each
 * getter returns the same view instance every time.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info.issues;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

public class PanelDealIssuesViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private TextView authorName;
    private View statusStroke;
    private TextView numberAndDate;

    public PanelDealIssuesViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tvTitle);
        authorName = (TextView) itemView.findViewById(R.id.tvAuthorName);
        statusStroke = itemView.findViewById(R.id.statusStroke);
        numberAndDate = (TextView) itemView.findViewById(R.id.tvNumberAndDate);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getAuthorName() {
        return authorName;
    }

    public View getStatusStroke() {
        return statusStroke;
    }

    public TextView getNumberAndDate() {
        return numberAndDate;
    }
}

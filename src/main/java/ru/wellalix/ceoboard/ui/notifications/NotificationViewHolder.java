/*
 * Holds one notification row for the list adapter. It extends a swipe-to-read holder and looks up
 * the title, description, author, date, group and header text views once, so binding reaches them
 * through getters without repeated lookups.
 */
package ru.wellalix.ceoboard.ui.notifications;

import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.SwipeToReadViewHolder;

public class NotificationViewHolder extends SwipeToReadViewHolder {


    private TextView mTitle;
    private TextView mDescription;
    private TextView mAuthor;
    private TextView mDate;
    private TextView mGroup;
    /**
     * Group header text; the adapter shows it only on rows flagged as first in their group and
     * hides and clears it on all other rows.
     */
    private TextView mHeader;


    NotificationViewHolder(View itemView) {
        super(itemView, true);
        mTitle = itemView.findViewById(R.id.title);
        mDescription = itemView.findViewById(R.id.description);
        mAuthor = itemView.findViewById(R.id.author);
        mDate = itemView.findViewById(R.id.date);
        mGroup = itemView.findViewById(R.id.group);
        mHeader= itemView.findViewById(R.id.headerTitle);


    }

    public TextView getTitle() {
        return mTitle;
    }


    public TextView getDescription() {
        return mDescription;
    }


    public TextView getAuthor() {
        return mAuthor;
    }


    public TextView getDate() {
        return mDate;
    }


    public TextView getHeader() {
        return mHeader;
    }

    public TextView getGroup() {
        return mGroup;
    }
}

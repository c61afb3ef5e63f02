/*
 * Holds the child views of either people-list row layout, looks each one up by id once when the
 * holder is built, and provides the getters that the adapter reads while binding.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

/**
 * Класс view-holder для {@link ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople}
 * в списке участников/ответственных за поручение.
 */

public class OrderPeopleViewHolder extends RecyclerView.ViewHolder {

    private final TextView tvName, tvStatus, ivActionName;
    private final ImageView ivPhoto, ivActionIcon;
    private final ViewGroup container;

    /**
     * findViewById returns null for an id that the inflated layout lacks, so each row kind fills
     * only some fields. The adapter reads container, name, status and photo for people rows, and
     * container, action icon and action name for the action row.
     */
    public OrderPeopleViewHolder(View itemView) {
        super(itemView);
        this.tvName = (TextView) itemView.findViewById(R.id.name);
        this.ivPhoto = (ImageView) itemView.findViewById(R.id.photo);
        this.tvStatus = (TextView) itemView.findViewById(R.id.status);
        this.container = (ViewGroup) itemView.findViewById(R.id.container);
        this.ivActionIcon = (ImageView) itemView.findViewById(R.id.action_icon);
        this.ivActionName = (TextView) itemView.findViewById(R.id.action_name);
    }

    public TextView getName() {
        return tvName;
    }

    public TextView getStatus() {
        return tvStatus;
    }

    public ImageView getPhoto() {
        return ivPhoto;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public ImageView getActionIcon() {
        return ivActionIcon;
    }

    public TextView getActionName() {
        return ivActionName;
    }
}

/*
 * Keeps references to an order row's text views, looked up once when the holder is created, so
 * binding code can reach them through getters instead of searching the row layout on every bind.
 * The views cover the title, a group header title, the date, a short description, a person name
 * and the status.
 */
package ru.wellalix.ceoboard.ui.orders.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

/**
 * Обеспечивает привязку необходимых представлений и ресурсов для ItemView
 * поручения в списке всех поручений.
 */
public class OrderListViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private TextView headerTitle;
    private TextView orderDate;
    private TextView shortDescription;
    private TextView personName;
    private TextView orderStatus;

    public OrderListViewHolder(View itemView) {
        super(itemView);
        // Lookups run in the constructor, so every getter returns an already resolved view; an id
        // missing from the inflated row layout leaves that field null.
        bindViews(itemView);

    }

    private void bindViews(View itemView) {
        // Each cast assumes the view with that id is a TextView; otherwise construction fails with
        // a ClassCastException.
        title = (TextView) itemView.findViewById(R.id.title);
        orderDate = (TextView) itemView.findViewById(R.id.order_date);
        shortDescription = (TextView) itemView.findViewById(R.id.short_description);
        personName = (TextView) itemView.findViewById(R.id.person_name);
        orderStatus = (TextView) itemView.findViewById(R.id.order_status);
        headerTitle = (TextView) itemView.findViewById(R.id.headerTitle);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getHeaderTitle() {
        return headerTitle;
    }

    public TextView getOrderStatus() {
        return orderStatus;
    }

    public TextView getPersonName() {
        return personName;
    }

    public TextView getShortDescription() {
        return shortDescription;
    }

    public TextView getOrderDate() {
        return orderDate;
    }
}

/*
 * Shows an order's people in a RecyclerView, optionally followed by one extra action row at the
 * end. Both row kinds share one view holder: people rows show a name, a description and a rounded
 * photo with an initials placeholder, and the action row shows the icon and label passed to
 * setAction. After setAction has run, the action row counts as one more item after the list.
 * Clicks on people rows go to the item listener given to the constructor, and clicks on the action
 * row go to the action listener.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amulyakhare.textdrawable.TextDrawable;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

/**
 * Класс-адаптер для {@link ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople}.
 */

public class OrderPeopleAdapter extends BaseAdapter<OrderPeople, OrderPeopleViewHolder> {

    /**
     * View type ids that getItemViewType returns and onCreateViewHolder checks to choose the
     * layout.
     */
    private final int TYPE_PEOPLE = 1;
    private final int TYPE_ACTION = 2;
    @StringRes
    private int actionNameId;
    @DrawableRes
    private int actionIconId;
    private OnActionClickListener actionClickListener;
    /**
     * Once true it stays true; it adds one to the item count and marks the last position as the
     * action row.
     */
    private boolean actionSettedUp = false;

    public OrderPeopleAdapter(OnItemClickListener<OrderPeople> listener) {
        super(listener);
    }

    /**
     * The resources and listener are stored on every call, but the row is inserted only the first
     * time. The position is read before the flag is set: with 3 people getItemCount gives 3, then
     * the flag raises the count to 4, and notifyItemInserted(3) points at the new last row.
     */
    public void setAction(@StringRes int actionNameId,
                          @DrawableRes int actionIconId, OnActionClickListener listener) {
        this.actionNameId = actionNameId;
        this.actionIconId = actionIconId;
        this.actionClickListener = listener;
        if (actionSettedUp) return;
        int actionPosition = getItemCount();
        actionSettedUp = true;
        notifyItemInserted(actionPosition);
    }

    @Override
    public OrderPeopleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater inflater =
                (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (viewType == TYPE_ACTION) {
            view = inflater.inflate(R.layout.item_order_people_action, viewGroup, false);
        } else {
            view = inflater.inflate(R.layout.item_order_people, viewGroup, false);
        }
        return new OrderPeopleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderPeopleViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ACTION) {
            bindAction(holder);
        } else {
            bindOrderPeople(holder, position);
        }
    }

    private void bindAction(OrderPeopleViewHolder holder) {
        holder.getActionIcon().setImageResource(actionIconId);
        holder.getActionName().setText(actionNameId);
        holder.getContainer().setOnClickListener(v -> actionClickListener.onActionClick());
    }

    private void bindOrderPeople(OrderPeopleViewHolder holder, int position) {
        OrderPeople orderPeople = getItemAt(position);
        People p = orderPeople.getPerson();
        holder.getName().setText(getNameString(p));
        holder.getStatus().setText(orderPeople.getDescription());
        if (p != null && p.getName() != null) {
            // The initials come from the name split on spaces and are drawn in white on the
            // primary colour; this drawable goes with the photo URL to loadImageWithCaching, which
            // also gets RoundedCornersTransformation with radius 360 and margin 0.
            TextDrawable errorDrawable =
                    Utils.getPlaceholderDrawableByInitialLetters(
                            p.getName().split(" "),
                            Color.WHITE,
                            ContextCompat.getColor(
                                    holder.itemView.getContext(), R.color.colorPrimary));
            Utils.loadImageWithCaching(
                    p.getPhoto(), holder.getPhoto(), errorDrawable, new RoundedCornersTransformation(360, 0));
        } else {
            // Holders are recycled, so the image is cleared here to keep a person without a name
            // from showing an earlier row's photo.
            holder.getPhoto().setImageDrawable(null);
        }
        holder.getContainer().setOnClickListener(v -> mListener.onItemClick(orderPeople, position));
    }

    /**
     * A null person and a null name each get their own fixed text; otherwise the name goes through
     * Utils.addPeopleEmailToString.
     */
    private String getNameString(People p) {
        return p == null
            ? MyApp.getApp().getString(R.string.order_people_invalid_people)
            : p.getName() == null
                ? MyApp.getApp().getString(R.string.order_people_invalid_people_name)
                : Utils.addPeopleEmailToString(p.getName(), p);
    }

    @Override
    public int getItemViewType(int position) {
        // This uses the overridden count, so when the action is set the last position is the
        // action row (position 3 of 4 items, for example), and every other position is a person.
        return (actionSettedUp && (position == getItemCount() - 1)) ? TYPE_ACTION : TYPE_PEOPLE;
    }

    @Override
    public int getItemCount() {
        return actionSettedUp ? super.getItemCount() + 1 : super.getItemCount();
    }

    public interface OnActionClickListener {
        void onActionClick();
    }
}

/*
 * Binds order view models into list rows. The constructor wraps an Order click listener so that
 * base adapter clicks pass on the order inside each model. onBindViewHolder fills the title,
 * description, deadline, assignees and a status label from the Order. Typeface and date colour are
 * chosen by comparing the status text with a fixed string, and the label's colour and text depend
 * on importance and status. formAssigneesString builds the assignee text, and its format for
 * several people depends on the SettingsStore email flag, read on each bind.
 */
package ru.wellalix.ceoboard.ui.orders.list;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Contacts;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAssignee;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.models.settings_store.SettingsStore;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

/**
 * Адаптер, встраиваемый в список заказов
 */
public class OrderListAdapter extends BaseAdapter<OrderListItemViewModel, OrderListViewHolder> {

    private static final int ITEM_WITHOUT_HEADER = 1;
    private static final int ITEM_WITH_HEADER = ITEM_WITHOUT_HEADER + 1;

    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM", Locale.getDefault());

    /**
     * The base adapter reports an OrderListItemViewModel; this lambda unwraps it with getOrder and
     * forwards the order with the same position to the caller's listener.
     */
    public OrderListAdapter(OnItemClickListener<Order> listener) {
        super((data, position) -> listener.onItemClick(data.getOrder(), position));
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_WITHOUT_HEADER;
    }
    @Override
    public OrderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutType;
        if (viewType == ITEM_WITH_HEADER) {
            layoutType = R.layout.item_order_with_header;
        } else {
            layoutType = R.layout.item_order;
        }
        return new OrderListViewHolder(inflater.inflate(layoutType, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderListViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final OrderListItemViewModel model = getItemAt(position);
        final Order order = model.getOrder();
        String lightTypefaceString = "sans-serif-light";
        // The bold font is loaded from the assets file on every bind, not cached in a field.
        Typeface roboto_bold = Typeface.
                createFromAsset(holder.itemView.getContext().getAssets(), "roboto_bold.ttf");

        holder.getTitle().setText(order.getTitle());

        // Rows are recycled, so both branches set all three typefaces and the date colour; a style
        // set in only one branch would carry over from the previous row bound to the same views.
        if ("\u041f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c".equals(order.getStatus().toString())) {
            holder.getTitle().setTypeface(roboto_bold);
            holder.getOrderDate().setTypeface(roboto_bold);
            holder.getShortDescription().setTypeface(roboto_bold);
            holder.getOrderDate().setTextColor(context.getResources().getColor(R.color.primary));
        } else {
            holder.getTitle().setTypeface(Typeface.create(lightTypefaceString, Typeface.NORMAL));
            holder.getOrderDate().setTypeface(Typeface.create(lightTypefaceString, Typeface.NORMAL));
            holder.getShortDescription().setTypeface(Typeface.create(lightTypefaceString, Typeface.NORMAL));
            holder.getOrderDate().setTextColor(context.getResources().getColor(R.color.text_is_not_new));
        }

        // Null and empty descriptions both fall back to the placeholder string, so a row never
        // shows a blank description line.
        if (order.getDescription() != null && !order.getDescription().equals("")) {
            holder.getShortDescription().setText(order.getDescription());
        } else {
            holder.getShortDescription().setText(context.getString(R.string.order_list_description_empty));
        }

        // The deadline is multiplied by 1000 before formatting, treating it as seconds: 1500000000
        // becomes 1500000000000 ms. The 1000L literal makes the product a long.
        holder.getOrderDate().setText(Utils.formatDateForList(order.getDeadline() * 1000L));
        holder.getPersonName().setText(formAssigneesString(order.getAssignees()));

        /*
            Отображение статуса в списке в зависимости от важности заказа
         */
        if (order.getImportance() == Importance.HIGH) {
            // High importance replaces the status text entirely: the label shows the important
            // string in the orange colour, and the status check in the else branch is skipped.
            holder.getOrderStatus().setTextColor(holder.itemView.getContext().
                    getResources().getColor(R.color.dialog_orange_background));
            holder.getOrderStatus().setText(context.getString(R.string.order_list_status_important));
        } else {
            if (order.getImportance() == Importance.LOW) {
                holder.getOrderStatus().setTextColor(holder.itemView.getContext().
                        getResources().getColor(R.color.text_is_not_new));
            } else {
                holder.getOrderStatus().setTextColor(holder.itemView.getContext().
                        getResources().getColor(R.color.primary));
            }

            // The upper-cased status is compared with the order_list_status_open string. On a
            // match the label shows the in-work string, otherwise the upper-cased status itself; a
            // match requires the resource text to be upper case too.
            if (TextUtils.equals(model.getOrder().getStatus().toString().toUpperCase()
                    , context.getString(R.string.order_list_status_open))) {
                holder.getOrderStatus().setText(context.getString(R.string.order_list_status_in_work));
            } else {
                holder.getOrderStatus().setText(model.getOrder().getStatus().toString().toUpperCase());
            }
        }

        // The listener is set on every bind so it captures this row's model and position. The null
        // check keeps a click harmless when no listener is set.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onItemClick(model, position);
            }
        });
    }

    /**
     * Формирование ответственных
     *
     * @param peoples список ответственных
     * @return строка с результирующей строкой
     */
    private String formAssigneesString(List<OrderAssignee> peoples) {
        // Stays empty for an empty list or when no person is usable, and is then replaced by the
        // no-assignees string at the end.
        String assigneesString = "";
        // A single assignee is rendered by Utils.addPeopleEmailToString from the name and person,
        // plus a trailing space; a null person leaves the string empty.
        if (peoples.size() == 1) {
            for (OrderPeople people : peoples) {
                People person = people.getPerson();
                if (person != null) {
                    assigneesString = Utils.addPeopleEmailToString(
                            person.getName(), person
                    ) + " ";
                }
            }
        } else if (peoples.size() > 1) {
            // For several assignees two lists are built: the local part of each email contact
            // (text before '@') and each last name. Contacts a@x and b@y with last names Ivanov
            // and Petrov give emails "a, b, " and names "Ivanov, Petrov, ".
            String emails = "";
            String names = "";
            for (OrderPeople people : peoples) {
                People person = people.getPerson();
                if (person != null) {
                    if (person.getContacts() != null) {
                        for (Contacts c : person.getContacts()) {
                            if (c.getType().equals("email")) {
                                emails = emails +
                                        String.format("%s", c.getValue().split("@")[0])
                                        + ", ";

                            }
                        }
                    }
                    names = names + person.getLastname() + ", ";
                }
            }
            // The trailing ", " is cut when a list has at least two characters. With the flag set,
            // the example gives "a, b | Ivanov, Petrov "; with no emails it gives " | Ivanov,
            // Petrov ", which is not empty and so keeps no placeholder.
            if (SettingsStore.isEmailsShownInLists()) {
                if (emails.length() >= 2) {
                    emails = emails.substring(0, emails.length() - 2);
                }
                if (names.length() >= 2) {
                    names = names.substring(0, names.length() - 2) + " ";
                }
                assigneesString = emails + " | " + names;
            } else if (!SettingsStore.isEmailsShownInLists()) {
                // Without the email flag only the trimmed last names are shown, e.g. "Ivanov,
                // Petrov ".
                if (names.length() >= 2) {
                    names = names.substring(0, names.length() - 2) + " ";
                }

                assigneesString = names;
            }
        }

        if (assigneesString.isEmpty()) {
            assigneesString = MyApp.getApp().getString(R.string.order_list_no_assignees);
        }

        return assigneesString;
    }
}

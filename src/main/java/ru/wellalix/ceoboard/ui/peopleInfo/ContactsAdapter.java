/*
 * Shows a person's contacts as rows, one per item. setListWithSort gives each item a priority from
 * its type and subtype, sorts the list and stores it. onBindViewHolder then classifies each item
 * the same way to choose the label, icon, SMS button and click actions. Taps are sent to
 * OnClickContacts with the item's value: a row tap goes to the call or mail callback, and the SMS
 * button goes to the SMS callback.
 */
package ru.wellalix.ceoboard.ui.peopleInfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Contacts;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class ContactsAdapter extends BaseAdapter<Contacts, ContactsAdapter.ViewHolderContacts> {

    /**
     * The click lambdas call this listener without a null check, so a null listener throws when a
     * linked row is tapped.
     */
    private OnClickContacts listenerContacts;
    /**
     * Used only to load the call and mail icons from resources.
     */
    private final Context mContext;

    public ContactsAdapter(Context context,
                           OnItemClickListener<Contacts> listener,
                           OnClickContacts listenerClick) {
        super(listener);
        listenerContacts = listenerClick;
        mContext = context;
    }

    @Override
    public ViewHolderContacts onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_people_info_contact, parent, false);
        return new ViewHolderContacts(view);
    }

    /**
     * Holders are reused, so each branch sets the label, the SMS button's visibility and the icon
     * again. Otherwise a row could show a previous item's state.
     */
    @Override
    public void onBindViewHolder(ViewHolderContacts holder, int position) {
        Contacts item = mList.get(position);
        // For phones this holds the number, and for the email case it holds the address.
        final String phone = item.getValue();
        // equals is called on getType(), and on getSubtype() when the type is "phone" or "email",
        // so a null value there throws NullPointerException.
        if (item.getType().equals("phone") && item.getSubtype().equals("mobile")) {
            holder.phone.setText(phone);
            holder.type.setText(R.string.text_mobility);
            holder.logo_sms.setVisibility(View.VISIBLE);
            holder.logo_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_call));
            // The row tap and the SMS button both receive the same value: the row calls the number
            // and the button texts it.
            holder.layout.setOnClickListener(v -> listenerContacts.clickPhone(phone));
            holder.logo_sms.setOnClickListener(v -> listenerContacts.clickSMS(phone));

        } else if (item.getType().equals("phone") && item.getSubtype().equals("work")) {
            holder.phone.setText(phone);
            holder.type.setText(R.string.text_work);
            holder.logo_sms.setVisibility(View.VISIBLE);
            holder.logo_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_call));
            holder.layout.setOnClickListener(v -> listenerContacts.clickPhone(phone));
            holder.logo_sms.setOnClickListener(v -> listenerContacts.clickSMS(phone));

        } else if (item.getType().equals("email") && item.getSubtype().equals("work")) {
            holder.phone.setText(phone);
            holder.type.setText(R.string.text_work);
            holder.logo_sms.setVisibility(View.GONE);
            holder.logo_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_mail));
            holder.layout.setOnClickListener(v -> listenerContacts.clickMail(phone));

        } else {
            holder.phone.setText(phone);
            holder.type.setText(item.getType());
            holder.logo_sms.setVisibility(View.GONE);
            holder.logo_type.setImageDrawable(null);
            holder.layout.setOnClickListener(null);
            holder.logo_sms.setOnClickListener(null);
        }
    }


    /**
     * A null list becomes an empty list. Otherwise the caller's list is changed in place, its
     * items get new priorities, and that same list is kept as the data.
     */
    public void setListWithSort(List<Contacts> listContacts) {
        if (listContacts == null) {
            mList = Collections.emptyList();
        } else {
            for (Contacts item : listContacts) {
                // The codes "1", "2" and "3" match the three linked cases in onBindViewHolder. All
                // other contacts get "9" and sort last.
                if (item.getType().equals("phone") && item.getSubtype().equals("mobile"))
                    item.setPriority("1");

                else if (item.getType().equals("phone") && item.getSubtype().equals("work"))
                    item.setPriority("2");
                else if (item.getType().equals("email") && item.getSubtype().equals("work"))
                    item.setPriority("3");
                else
                    item.setPriority("9");
            }
            // The priorities are single-digit strings, so comparing them as strings keeps numeric
            // order. The sort is stable, so equal priorities keep their input order. For example,
            // email/work, phone/home and phone/mobile get "3", "9" and "1" and are ordered mobile,
            // email, home.
            Collections.sort(listContacts, (lhs, rhs) ->
                    lhs.getPriority().compareToIgnoreCase(rhs.getPriority()));
            mList = listContacts;
        }
        // Called in both branches, so clearing the list also refreshes the RecyclerView.
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binding reuses them.
     */
    public class ViewHolderContacts extends RecyclerView.ViewHolder {
        public final ImageView logo_type;
        public final TextView phone;
        public final TextView type;
        public final RelativeLayout layout;
        /**
         * This layout acts as the SMS button, and only the two phone cases show it.
         */
        public final RelativeLayout logo_sms;

        public ViewHolderContacts(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.people_info_layout_1);
            logo_type = (ImageView) itemView.findViewById(R.id.item_people_info_logo_contact);
            phone = (TextView) itemView.findViewById(R.id.item_people_info_number);
            type = (TextView) itemView.findViewById(R.id.item_people_info_type_number);
            logo_sms = (RelativeLayout) itemView.findViewById(R.id.item_people_sms );
        }
    }
}

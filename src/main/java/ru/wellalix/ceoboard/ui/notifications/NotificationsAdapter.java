/*
 * Shows notifications in a list with a filter, a case-insensitive text search and a search
 * history. Each showList call builds the visible list on an io thread from the full list, or for
 * the outbox from sent items turned into read notifications. It sorts that list by date and hands
 * it on the main thread to showResult, which updates the placeholder, the count view, the history
 * and the shown items. Setters for the full list, the sent list, the group and the search text end
 * in showList with the current filter. Row binding styles unread rows in bold and lets a swipe
 * action toggle the read flag.
 */
package ru.wellalix.ceoboard.ui.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lapism.searchview.adapter.SearchItem;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.models.entity.NotificationCreate;
import ru.wellalix.ceoboard.models.entity.NotificationGroup;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class NotificationsAdapter extends BaseAdapter<Notification, NotificationViewHolder> {

    /**
     * Sent notifications, shown only by the OUTBOX filter.
     */
    private List<NotificationCreate> listCreates;
    private ShowPlaceholderInterface placeholderInterface;
    private String currentIdGroup;
    /**
     * Full unfiltered list; it is null until set, and showList replaces null with an empty list.
     */
    private List<Notification> listOriginal;
    private BaseAdapter.OnItemClickListener<Notification> readListener;
    /**
     * Always lower case, so searchFilter compares without regard to case; an empty value matches
     * every item.
     */
    private String textSearch = "";
    private TextView result;
    private NotificationsAdapter.Filter currentFilter = NotificationsAdapter.Filter.ALL;
    /**
     * Filled from an io thread while a pipeline runs and cleared on the calling thread in
     * showList, which is why the list is wrapped as synchronized.
     */
    private List<SearchItem> listSearchView = Collections.synchronizedList(new ArrayList<>());
    /**
     * Pipeline of the latest showList call; it is disposed before a new one starts, so a slower
     * older result can't replace a newer one.
     */
    private Disposable listDisposable;

    NotificationsAdapter(OnItemClickListener<Notification> listener, OnItemClickListener<Notification> readListener, ShowPlaceholderInterface placeholderInterface) {
        super(listener);
        this.placeholderInterface = placeholderInterface;
        this.readListener = readListener;
    }

    String getCurrentIdGroup() {
        return currentIdGroup;
    }

    void setCurrentIdGroup(String currentIdGroup) {
        this.currentIdGroup = currentIdGroup;
    }

    void setTextSearch(String s) {
        // s must be non-null; unlike showSearchResults, this call does not rebuild the list.
        textSearch = s.toLowerCase();
    }

    void setFilterByPosition(int pos) {
        // Positions 0 to 3 map to fixed filters and 4 keeps the current filter; any other value,
        // for example 5, selects BY_GROUPS.
        switch (pos) {
            case 0:
                currentFilter = Filter.ALL;
                break;
            case 1:
                currentFilter = Filter.NOT_READ;
                break;
            case 2:
                currentFilter = Filter.IMPORTANCE;
                break;
            case 3:
                currentFilter = Filter.OUTBOX;
                break;
            case 4:
                break;
            default:
                currentFilter = Filter.BY_GROUPS;
                break;
        }
    }

    void setViewResult(TextView result) {
        this.result = result;
    }

    void showList(NotificationsAdapter.Filter filter) {
        this.currentFilter = filter;
        // The new pipeline rebuilds the history, so clearing it first keeps entries from one pass
        // only.
        listSearchView.clear();
        if (listOriginal == null) listOriginal = new ArrayList<>();
        if (listCreates == null) listCreates = new ArrayList<>();
        if (listDisposable != null) listDisposable.dispose();

        switch (currentFilter) {
            case ALL:
                listDisposable = displayAllItems().subscribe(this::showResult);
                break;
            case NOT_READ:
                listDisposable = displayOnlyNew().subscribe(this::showResult);
                break;
            case IMPORTANCE:
                listDisposable = displayHighImportance().subscribe(this::showResult);
                break;
            case OUTBOX:
                listDisposable = displayOutbox().subscribe(this::showResult);
                break;
            case BY_GROUPS:
                listDisposable = displayItemsGroup(currentIdGroup).subscribe(this::showResult);
                break;
        }
    }

    private void showResult(List<Notification> list) {
        // result must be set through setViewResult before the first result arrives; the count
        // shows the filtered size, for example 3 when 3 of 10 items match.
        placeholderInterface.showPlaceholder(list.size() == 0);
        result.setText(String.valueOf(list.size()));
        updateHistorySearch();
        setList(list);
    }

    public void showGroup(NotificationGroup group) {
        currentIdGroup = group.getId();
        showList(Filter.BY_GROUPS);
    }

    public void setListNotification(List<Notification> newList) {
        // Applies the current filter and search again to the new list.
        listOriginal = newList;
        showList(currentFilter);
    }

    public enum Filter {
        ALL, NOT_READ, IMPORTANCE, OUTBOX, BY_GROUPS
    }

    public void setNotificationCreated(List<NotificationCreate> strings) {
        listCreates = strings;
        // Only the outbox view depends on sent notifications, so the other filters skip the
        // rebuild.
        if (currentFilter == Filter.OUTBOX) {
            showList(currentFilter);
        }
    }

    public interface ShowPlaceholderInterface {

        void showPlaceholder(boolean show);

        void setListHistory(List<SearchItem> listItem);
    }

    public void showSearchResults(String newText) {
        textSearch = newText.toLowerCase();
        showList(currentFilter);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NotificationViewHolder(inflater.inflate(R.layout.item_notification_with_header,
                parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        final Notification notification = getItemAt(position);

        String lightTypefaceString = "sans-serif-light";
        Typeface boldTypeface = Typeface.createFromAsset(holder.itemView.getContext().getAssets(),
                "roboto_bold.ttf");


        // Both branches set the header text because holders are reused; without the clearing, a
        // reused row could show an old caption.
        if (notification.isFirstInList()) {
            holder.getHeader().setVisibility(View.VISIBLE);
            holder.getHeader().setText(notification.getGroupForHeader());
        } else {
            holder.getHeader().setVisibility(View.GONE);
            holder.getHeader().setText("");
        }

        if (!TextUtils.isEmpty(notification.getTitle())) {
            holder.getTitle().setText(notification.getTitle());
        } else {
            holder.getTitle().setText("");
        }

        // A null or empty description shows a placeholder string instead.
        if (notification.getDescription() == null || notification.getDescription().equals("")) {
            holder.getDescription().setText(holder.itemView
                    .getContext().getString((R.string.notification_list_no_description)));
        } else {
            holder.getDescription().setText(notification.getDescription());
        }

        // getDate() is multiplied by 1000 before formatting, the same scaling getSearchString
        // uses, so the row date and the searchable date text agree.
        holder.getDate().setText(Utils.formatDateForList(notification.getDate() * 1000L));

        // Unread rows get a bold title, date and description plus the primary date colour; read
        // rows get the light sans-serif face and a muted colour. Both branches set all four
        // properties so reused rows don't keep old styling.
        if (!notification.isRead()) {
            holder.getTitle().setTypeface(boldTypeface);
            holder.getDate().setTypeface(boldTypeface);
            holder.getDescription().setTypeface(boldTypeface);
            holder.getDate().setTextColor(context.getResources().getColor(R.color.primary));
        } else {
            holder.getTitle().setTypeface(Typeface.create(lightTypefaceString, Typeface.NORMAL));
            holder.getDate().setTypeface(Typeface.create(lightTypefaceString, Typeface.NORMAL));
            holder.getDescription().setTypeface(Typeface.create(lightTypefaceString, Typeface.NORMAL));
            holder.getDate().setTextColor(context.getResources().getColor(R.color.text_is_not_new));
        }

        People author = notification.getAuthor();
        // The author line needs an author with contacts; it joins first and last name, then Utils
        // adds the email.
        if (notification.getAuthor() != null && notification.getAuthor().getContacts() != null) {
            String nameString = String.format("%s %s", author.getFirstname(), author.getLastname());
            nameString = Utils.addPeopleEmailToString(nameString, author);
            holder.getAuthor().setText(nameString);
        } else {
            holder.getAuthor().setText("");
        }

        holder.getGroup().setTextColor(holder.itemView.getContext().
                getResources().getColor(R.color.dialog_orange_background));

        // Only the exact value "high" shows the importance label.
        if (notification.getImportance().equals("high")) {
            holder.getGroup().setText(R.string.str_imp);
        } else {
            holder.getGroup().setText("");
        }

        // The click listeners capture the bound position; the main container reports item clicks
        // to the listener passed to the constructor.
        holder.getMainContainer().setOnClickListener(view -> {
            if (mListener != null)
                mListener.onItemClick(getItemAt(position), position);
        });

        holder.getSwipeContainer().setOnClickListener(view -> {
            // Toggles the read flag locally, closes the swipe and rebinds the row at once, then
            // passes the item with its new flag to readListener.
            getItemAt(position).setRead(!getItemAt(position).isRead());
            holder.getSwipeLayout().close(true);
            notifyItemChanged(position);
            if (readListener != null) {
                readListener.onItemClick(getItemAt(position), position);
            }

        });
    }


    private Single<List<Notification>> displayAllItems() {
        // Every item is added to the search history before the text filter, so the history covers
        // the whole list and not only the search hits.
        return Observable.fromIterable(listOriginal)
                .doOnNext(this::addItemSearch)
                .filter(this::searchFilter)
                .toSortedList(this::sortList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<List<Notification>> displayOnlyNew() {
        // Only unread items reach the history and the text filter.
        return Observable.fromIterable(listOriginal)
                .filter(n -> !n.isRead())
                .doOnNext(this::addItemSearch)
                .filter(this::searchFilter)
                .toSortedList(this::sortList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<List<Notification>> displayHighImportance() {
        // Importance is lower-cased and checked for "high"; for example, "High" and "very high"
        // both pass.
        return Observable.fromIterable(listOriginal)
                .filter(n -> n.getImportance().toLowerCase().contains("high"))
                .doOnNext(this::addItemSearch)
                .filter(this::searchFilter)
                .toSortedList(this::sortList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    void notificationError(Notification notification) {
        // Rebinds the row for this item so that a restored read flag shows again; the row is found
        // by indexOf in the displayed list.
        notifyItemChanged(mList.indexOf(notification));
    }

    private Single<List<Notification>> displayOutbox() {
        // Each sent item becomes a read notification written by the current user, marked as
        // created and headed by the outgoing caption. These items skip addItemSearch, so the
        // outbox leaves the search history empty.
        return Observable.fromIterable(listCreates)
                .map(nc -> {
                    Notification n = new Notification();
                    People people = new People();
                    people.setFirstname(MyApp.getApp().getCurrentUser().getFirstname());
                    people.setLastname(MyApp.getApp().getCurrentUser().getLastname());
                    people.setPhoto(MyApp.getApp().getCurrentUser().getPhoto());
                    people.setId(MyApp.getApp().getCurrentUser().getId());
                    n.setAuthor(people);
                    n.setDate(Long.valueOf(nc.getDate()));
                    n.setId(nc.getId());
                    n.setTitle(nc.getTitle());
                    n.setDescription(nc.getDescription());
                    n.setImportance(nc.getImportance());
                    n.setGroupId(nc.getGroup_id());
                    n.setCreated(true);
                    n.setRead(true);
                    n.setGroupForHeader(MyApp.getApp().getString(R.string.notification_list_outgoing));
                    return n;
                })
                .filter(this::searchFilter)
                .toSortedList(this::sortList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keeps the items whose group id equals idGroup, as the group filter counts them.
     */
    private Single<List<Notification>> displayItemsGroup(String idGroup) {
        // getGroupId() must be non-null for every item because equals is called on it; a null
        // idGroup matches nothing.
        return Observable.fromIterable(listOriginal)
                .filter(n -> n.getGroupId().equals(idGroup))
                .doOnNext(this::addItemSearch)
                .filter(this::searchFilter)
                .toSortedList(this::sortList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private boolean searchFilter(Notification n) {
        // For example, textSearch "mee" matches the title "Meeting" because both sides are
        // compared in lower case.
        return textSearch.isEmpty() || getSearchString(n).toLowerCase().contains(textSearch);
    }

    // newest notifications first
    private Integer sortList(Notification n1, Notification n2) {
        // For example, dates 200 and 100 return -1, which places the item dated 200 first; equal
        // dates return 0.
        return n1.getDate() > n2.getDate() ? -1 : n1.getDate() < n2.getDate() ? 1 : 0;
    }


    public void updateHistorySearch() {
        // listSearchView is copied on the calling thread. setListHistory is called on an io
        // thread, not the main thread.
        List<SearchItem> history = new ArrayList<>(listSearchView);
        // The call returns without waiting, so setListHistory may run after setList has already
        // shown the items.
        Observable.defer(() -> Observable.just(history))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(listItem -> {
                    if (placeholderInterface != null) {
                        placeholderInterface.setListHistory(listItem);
                    }

                });
    }

    private void addItemSearch(Notification n) {
        // Each entry pairs the search text with the notification id; its second field is empty.
        listSearchView.add(new SearchItem(getSearchString(n), "", n.getId()));
    }

    private String getSearchString(Notification n) {
        if (n.getAuthor() == null)
            return n.getTitle() + " " + n.getDescription() + " " +
                    Utils.formatDateForList(n.getDate() * 1000L);
        else
            return n.getTitle() + " " + n.getDescription() + " " + n.getAuthor().getName() + " " +
                    Utils.formatDateForList(n.getDate() * 1000L);
    }
}

/*
 * Builds the items of the navigation drawer and edits its people entry. getItems gives the main
 * list for either an SMB cloud or a corporate server, and getItemsAccount gives one item per
 * stored account. addPeopleItem and removePeopleItem insert or drop the people item in a drawer
 * that is already built. Every menu item comes from the same helper, so the items share one look
 * and differ in their identifiers, names and icons.
 */
package ru.wellalix.ceoboard.ui.menu;

import android.content.Context;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.User;

/**
 * Items of the navigation drawer. The identifiers are the ones MainActivity.onItemClick routes and
 * EntityNotReadCountLoader counts badges for; account items start at 200.
 */
public class DrawerConst {

    public static final long ID_TASKS = 101L;
    public static final long ID_NOTIFICATIONS = 102L;
    public static final long ID_PEOPLE = 103L;
    public static final long ID_ORDERS = 104L;
    public static final long ID_ABOUT = 105L;
    public static final long ID_REPORTS = 106L;
    public static final long ID_MONITOR = 107L;
    public static final long ID_TEAMS = 108L;
    public static final long ID_ACCOUNTS = 109L;
    public static final long ID_SETTINGS = 110L;
    public static final long ID_PROMO_CODE = 111L;
    public static final long ID_TARIFF_PLAN = 112L;
    public static final long ID_FEEDBACK = 113L;
    /**
     * Set apart from the 101–113 block of menu items.
     */
    public static final long ID_EXIT = 911L;
    /**
     * Account items take 200, 201, and so on in list order, so the first account is 200 and the
     * third is 202.
     */
    public static final long ID_FIRST_ACCOUNT = 200L;

    private DrawerConst() {
    }

    /**
     * Main list. The SMB cloud has teams, tariff plans, promo codes and feedback, and gets its
     * people item later through addPeopleItem; a corporate server has people, notifications, tasks
     * and orders.
     */
    public static IDrawerItem[] getItems(Context context, boolean smb) {
        // The SMB order is monitor, reports, teams, divider, tariff plan, promo code, then the
        // shared tail. A corporate list has people, notifications, tasks and orders where the SMB
        // list has teams, and it has no tariff or promo items.
        List<IDrawerItem> items = new ArrayList<>();
        items.add(item(ID_MONITOR, R.string.monitor_title, R.drawable.ic_monitor_children));
        items.add(item(ID_REPORTS, R.string.shell_drawer_reports, R.drawable.ic_all_reports));
        if (smb) {
            items.add(item(ID_TEAMS, R.string.drawer_teams, R.drawable.people_group));
        } else {
            items.add(peopleItem());
            items.add(item(ID_NOTIFICATIONS, R.string.shell_drawer_notifications, R.drawable.ic_notifications));
            items.add(item(ID_TASKS, R.string.task_list_default_title, R.drawable.ic_book));
            items.add(item(ID_ORDERS, R.string.order_list_default_title, R.drawable.edit_svg));
        }
        items.add(new DividerDrawerItem());
        if (smb) {
            items.add(item(ID_TARIFF_PLAN, R.string.drawer_tariff_plan, R.drawable.ic_star));
            items.add(item(ID_PROMO_CODE, R.string.promo_code_title, R.drawable.ic_add));
        }
        items.add(item(ID_FEEDBACK, R.string.drawer_feedback, R.drawable.ic_send));
        items.add(item(ID_SETTINGS, R.string.drawer_settings, R.drawable.ic_eye));
        items.add(item(ID_ACCOUNTS, R.string.account_profile, R.drawable.ic_person_add));
        items.add(item(ID_ABOUT, R.string.shell_drawer_about, R.drawable.ic_app));
        // Exit is not selectable, so tapping it does not leave it highlighted as the current
        // section.
        items.add(item(ID_EXIT, R.string.exit, R.drawable.close_svg_grey).withSelectable(false));
        return items.toArray(new IDrawerItem[0]);
    }

    /**
     * One item per stored account, identifier 200 + its index in UserRepository.getUsers(); the
     * current account is shown selected.
     */
    public static IDrawerItem[] getItemsAccount(Context context, Drawer drawer) {
        List<User> users = MyApp.getApp().getUserRepository().getUsers();
        List<IDrawerItem> items = new ArrayList<>();
        User current = MyApp.getApp().getCurrentUser();
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            // A null or empty name falls back to the login.
            String name = user.getName() != null && !user.getName().isEmpty() ? user.getName() : user.getLogin();
            // An account is selected only when both ids are present and equal, so an account with
            // a null id is never selected. Because the identifier is the list index, a click maps
            // back to the right account only while getUsers keeps the same order.
            PrimaryDrawerItem item = new PrimaryDrawerItem()
                    .withIdentifier(ID_FIRST_ACCOUNT + i)
                    .withName(name)
                    .withDescription(user.getServer_name())
                    .withIcon(R.drawable.ic_person)
                    .withIconTintingEnabled(true)
                    .withSetSelected(current != null && current.getId() != null && current.getId().equals(user.getId()));
            items.add(item);
        }
        return items.toArray(new IDrawerItem[0]);
    }

    /**
     * Adds the people item after the reports item, once.
     */
    public static void addPeopleItem(Drawer drawer, Context context) {
        // Nothing happens for a null drawer or when the item is already there, so repeated calls
        // add it only once.
        if (drawer == null || drawer.getDrawerItem(ID_PEOPLE) != null) {
            return;
        }
        List<IDrawerItem> items = drawer.getDrawerItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIdentifier() == ID_REPORTS) {
                // The item goes at the index after reports. In an SMB list with monitor at 0 and
                // reports at 1, people goes to 2, ahead of teams. With no reports item, nothing is
                // added.
                drawer.addItemAtPosition(peopleItem(), i + 1);
                return;
            }
        }
    }

    public static void removePeopleItem(Drawer drawer) {
        // The check leaves a drawer without the people item unchanged.
        if (drawer != null && drawer.getDrawerItem(ID_PEOPLE) != null) {
            drawer.removeItem(ID_PEOPLE);
        }
    }

    private static PrimaryDrawerItem peopleItem() {
        return item(ID_PEOPLE, R.string.employees, R.drawable.ic_person);
    }

    private static PrimaryDrawerItem item(long identifier, int nameRes, int iconRes) {
        // Every icon is tinted, so the drawer's item colours apply to it.
        return new PrimaryDrawerItem()
                .withIdentifier(identifier)
                .withName(nameRes)
                .withIcon(iconRes)
                .withIconTintingEnabled(true);
    }
}

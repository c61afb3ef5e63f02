/*
 * Builds two lookup tables in its constructor for navigation. stackTransaction maps string keys
 * made from fragment class names to a boolean, and mapPlaceholders maps fragment classes to
 * placeholder layout resources. Keys are a source name followed by a target name, "<-" followed by
 * a name, a name followed by "true", or a bare name. A lookup must build its key the same way,
 * because the map compares whole strings. Both maps are public and mutable, and each instance
 * fills its own copies.
 */
package ru.wellalix.ceoboard.ui.abstracts.navigation;

import java.util.HashMap;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.divisions.DivisionListFragment;
import ru.wellalix.ceoboard.ui.groups.GroupListFragment;
import ru.wellalix.ceoboard.ui.notifications.NotificationListFragment;
import ru.wellalix.ceoboard.ui.notifications.create.NotificationCreateFragment;
import ru.wellalix.ceoboard.ui.orders.list.OrderListFragment;
import ru.wellalix.ceoboard.ui.peoples.PeopleListFragment;
import ru.wellalix.ceoboard.ui.reports.AllReportsFragment;
import ru.wellalix.ceoboard.ui.reports.LinkedReportsFragment;
import ru.wellalix.ceoboard.ui.reports.kpi.KpiSparklinesFragment;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.SectionsListFragment;
import ru.wellalix.ceoboard.ui.reports.panel.PanelMainFragment;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.PanelDealListFragment;
import ru.wellalix.ceoboard.ui.tasks.list.TaskListFragment;

public class RouterStacks{

    public enum displayType{
        PHONE,
        SLIDER,
        LAND
    }

    public enum NavIconType{
        CROSS,
        ARROW,
        BURGER,
        NULL
    }

    /**
     * Keyed by Class objects, which compare by identity, so a subclass of a listed fragment finds
     * no entry.
     */
    public HashMap<Class, Integer> mapPlaceholders = new HashMap<>();

    public HashMap<String, Boolean> stackTransaction = new HashMap<>();

    public RouterStacks(){
        // keys are built from fragment class names (source + target, or "<-" + target)
        stackTransaction.put(PeopleListFragment.class.getName() + "true", true);
        // Two entries store false; get returns null for an absent key, so telling a stored false
        // from a missing key needs containsKey.
        stackTransaction.put(GroupListFragment.class.getName(), false);
        stackTransaction.put(DivisionListFragment.class.getName(), false);

        // The key is SectionsListFragment's fully qualified name immediately followed by
        // LinkedReportsFragment's, with no separator, so both sides of a lookup must use getName
        // rather than getSimpleName.
        stackTransaction.put(SectionsListFragment.class.getName() +
                LinkedReportsFragment.class.getName(), true);
        stackTransaction.put(AllReportsFragment.class.getName() +
                KpiSparklinesFragment.class.getName(), true);
        stackTransaction.put("<-" +
                KpiSparklinesFragment.class.getName(), true);
        stackTransaction.put(AllReportsFragment.class.getName() +
                PanelMainFragment.class.getName(), true);
        stackTransaction.put(PanelMainFragment.class.getName() +
                PanelDealListFragment.class.getName(), true);
        stackTransaction.put("<-" +
                PanelMainFragment.class.getName(), true);

        stackTransaction.put(NotificationCreateFragment.class.getName() +
                GroupListFragment.class.getName(), true);
        stackTransaction.put(NotificationCreateFragment.class.getName() +
                DivisionListFragment.class.getName(), true);

        mapPlaceholders.put(PeopleListFragment.class, R.layout.placeholder_select_people);
        mapPlaceholders.put(AllReportsFragment.class, R.layout.placeholder_select_report);
        mapPlaceholders.put(OrderListFragment.class, R.layout.placeholder_select_mission);
        mapPlaceholders.put(TaskListFragment.class, R.layout.placeholder_select_task);
        mapPlaceholders.put(NotificationListFragment.class, R.layout.placeholder_select_notification);
        // Both panel fragments share one placeholder layout.
        mapPlaceholders.put(PanelMainFragment.class, R.layout.placeholder_select_report_panel_res);
        mapPlaceholders.put(PanelDealListFragment.class, R.layout.placeholder_select_report_panel_res);
        mapPlaceholders.put(KpiSparklinesFragment.class, R.layout.placeholder_select_report_kpi);
    }
}

/*
 * Stores and reads one user's local data through ORMLite DAOs that all come from a single
 * DatabaseHelper. The data covers people and contacts, groups, divisions, reports and their links,
 * KPI, panel and rating details, tasks, orders, notifications and reference lists. Most save
 * methods replace data: they delete the rows that belong to an owner id, then create the incoming
 * rows, often giving child rows fresh UUIDs and pointing them at their parent. Most read methods
 * load a root row and then attach related objects with extra queries. Most methods log
 * SQLException through Utils.logException and return null, an empty list or a default; getReports,
 * getTask, saveReports and saveLinkedReports let it reach the caller, and the two Single methods
 * pass it to the subscriber.
 */
package ru.wellalix.ceoboard.models.database;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.repositories.FileAttachmentsRepository;
import ru.wellalix.ceoboard.models.entity.AnalyticsElement;
import ru.wellalix.ceoboard.models.entity.AnalyticsType;
import ru.wellalix.ceoboard.models.entity.Contacts;
import ru.wellalix.ceoboard.models.entity.DeadlineChangeReason;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.GroupPeople;
import ru.wellalix.ceoboard.models.entity.Link;
import ru.wellalix.ceoboard.models.entity.LinkedChapter;
import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.models.entity.NotificationChanel;
import ru.wellalix.ceoboard.models.entity.NotificationCreate;
import ru.wellalix.ceoboard.models.entity.NotificationGroup;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.ReportDetail;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.entity.VersionEntity;
import ru.wellalix.ceoboard.models.entity.kpi.DashboardReportDetail;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiReportDetail;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.people.HistoryItem;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAssignee;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAuditor;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.models.entity.panel.PanelFact;
import ru.wellalix.ceoboard.models.entity.panel.PanelIssue;
import ru.wellalix.ceoboard.models.entity.panel.PanelReportDetail;
import ru.wellalix.ceoboard.models.entity.panel.PanelResult;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingReportDetail;
import ru.wellalix.ceoboard.models.entity.rating.RatingValues;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.entity.tasks.TaskAccess;
import ru.wellalix.ceoboard.models.entity.tasks.TaskHistoryItem;
import ru.wellalix.ceoboard.models.entity.tasks.TaskNote;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessType;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskEvent;
import ru.wellalix.ceoboard.models.utils.Utils;

import timber.log.Timber;

public final class DatabaseManager {

    private static final String TAG = DatabaseManager.class.getSimpleName();
    /**
     * Batch size for deleteIds in saveListPeople. Ids are flushed whenever the loop index is a
     * multiple of this value.
     */
    private static final int MAX_SIZE_OF_ID_COLLECTION_TO_DELETE = 511;
    /**
     * Marker stored in a Link row's link_repid to mark a report as top-level. getReports selects
     * reports by this marker, and the linked-report methods skip it.
     */
    private static final String REP_WITHOUT_LINKS = "-1";

    /**
     * Built once per manager from the user's id. Every DAO used below comes from it, and
     * clearAllData deletes the database file it names.
     */
    private DatabaseHelper databaseHelper;
    private Context context;
    /**
     * Used only by deleteAttachmentFiles, to remove stored files after their attachment rows are
     * deleted.
     */
    private FileAttachmentsRepository fileAttachmentsRepository;

    /**
     * The helper is built from user.getId(), so user must be non-null.
     */
    public DatabaseManager(Context context, User user, FileAttachmentsRepository fileAttachmentsRepository) {
        this.context =  context;
        databaseHelper = new DatabaseHelper(context, user.getId());
        this.fileAttachmentsRepository = fileAttachmentsRepository;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * Loads every available person and attaches contacts with two queries rather than one per
     * person, by grouping all contacts by idpeople in a map first. People without contacts get
     * null, not an empty list. If the people query fails, an empty list is returned; if the
     * contact query fails, the people are returned without contacts.
     */
    public List<People> getListPeople() {
        List<People> list = new ArrayList<>();
        try {
            list = databaseHelper.getPeopleDao().queryForEq("available", true);
            HashMap<String, List<Contacts>> contactsHashMap = new HashMap<>();
            List<Contacts> listContact = databaseHelper.getContactDao().queryForAll();
            for (Contacts contacts : listContact) {
                if (contactsHashMap.containsKey(contacts.getIdpeople())) {
                    contactsHashMap.get(contacts.getIdpeople()).add(contacts);
                } else {
                    contactsHashMap.put(contacts.getIdpeople(), new ArrayList<Contacts>() {{
                        add(contacts);
                    }});
                }
            }
            for (People people : list) {
                people.setContacts(contactsHashMap.get(people.getId()));
            }
        } catch (Exception e) {
            Utils.logException(this, e);
        }
        return list;
    }

    /**
     * Returns available favourites with their contacts, or null on a SQL error. Only the first
     * person in the result keeps favorite set; every later one is set to false in memory, while
     * all of them get favoriteBack true. Contacts are fetched with one query per person, and
     * nothing is written back to the database.
     */
    public List<People> getListPeopleFavorite() {
        List<People> list = null;
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("favorite", true);
            map.put("available", true);
            list =databaseHelper.getPeopleDao().queryForFieldValues(map);
            boolean first = true;
            for (People people : list) {
                if (!first) people.setFavorite(false);
                first = false;
                people.setFavoriteBack(true);
                List<Contacts> contacts = databaseHelper.getContactDao().queryForEq("idpeople", people.getId());
                people.setContacts(contacts);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = null;
        }
        return list;
    }

    /**
     * A null id returns null without a query. An unknown id also yields null, because queryForId
     * returns null and fillPeopleContacts ignores null.
     */
    public People getPeopleByID(String id) {
        People item;
        if (id == null) {
            item = null;
        } else {
            try {
                item = databaseHelper.getPeopleDao().queryForId(id);
                fillPeopleContacts(item);
            } catch (SQLException e) {
                item = null;
                Utils.logException(this, e);
            }
        }
        return item;
    }


    /**
     * Throws instead of logging, so a caller inside a transaction can let the failure roll it
     * back.
     */
    public void fillPeopleContacts(People item) throws SQLException {
        if (item != null) {
            List<Contacts> list = databaseHelper.getContactDao().queryForEq("idpeople", item.getId());
            item.setContacts(list);
        }
    }

    /**
     * Replaces the given people and their contacts inside one transaction, so a failure in any
     * step also undoes the deletes, and the failure is only logged. Null or empty input returns at
     * once.
     */
    public void saveListPeople(final List<People> listChanges) {
        if (listChanges == null || listChanges.size() <= 0) {
            return;
        }
        try {
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Set<String> listPeopleIds = new HashSet();
                            for (int i = 0; i < listChanges.size(); i++) {
                                listPeopleIds.add(listChanges.get(i).getId());
                                // The flush fires when i is a multiple of 511, so the first batch
                                // holds a single id. For 1000 people: i=0 deletes 1 id, i=511
                                // deletes ids 1..511, and the call after the loop deletes the
                                // remaining 488.
                                if (i % MAX_SIZE_OF_ID_COLLECTION_TO_DELETE == 0) {
                                    databaseHelper.getPeopleDao().deleteIds(listPeopleIds);
                                    listPeopleIds.clear();
                                }
                            }
                            // Deletes the ids left over since the last flush.
                            databaseHelper.getPeopleDao().deleteIds(listPeopleIds);
                            // Existing rows were removed above, so a plain create is used; two
                            // entries with the same id inside listChanges would still collide
                            // here.
                            databaseHelper.getPeopleDao().create(listChanges);
                            // Runs in the same transaction, so people and contacts commit or roll
                            // back together.
                            saveContactsFromPeopleList(listChanges);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            Utils.logException(this, e);e.printStackTrace();
        }
    }

    /**
     * Removes only People rows; their contact rows are left as they are.
     */
    public void deleteListPeopleByUUID(final List<String> uuidList) {
        if (uuidList == null || uuidList.isEmpty()) {
            return;
        }
        try {
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(),
                    () -> databaseHelper.getPeopleDao().deleteIds(uuidList));
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Deletes every contact of the listed people, then re-creates the contacts from
     * People.getContacts, each with a new random UUID and idpeople set to its owner. A person
     * whose contacts are null ends up with none stored. Throws so the caller's transaction can
     * roll back.
     */
    public void saveContactsFromPeopleList(List<People> peopleList) throws SQLException {
        Set<String> listPeopleIds = new HashSet();
        for (People people : peopleList) {
            listPeopleIds.add(people.getId());
        }
        DeleteBuilder<Contacts, String> deleteBuilder =
                databaseHelper.getContactDao().deleteBuilder();
        Where<Contacts, String> where = deleteBuilder.where();
        where.in("idpeople", listPeopleIds);
        deleteBuilder.delete();

        List<Contacts> contactsList = new ArrayList<>();

        for (People people : peopleList) {
            if (people.getContacts() != null) {
                for (Contacts contact : people.getContacts()) {
                    String contactValue = contact.getValue();
                    contact.setValue(contactValue);
                    contact.setId(UUID.randomUUID().toString());
                    contact.setIdpeople(people.getId());
                    contactsList.add(contact);
                }
            }
        }
        databaseHelper.getContactDao().create(contactsList);
    }


    /**
     * Replaces the groups and their membership rows in one transaction. There is no null check, so
     * list must be non-null; an SQL failure rolls back and is only logged.
     */
    public void saveListGroup(final List<Group> list) {
        try {
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Set<String> listGroupIds = new HashSet();
                            for (int i = 0; i < list.size(); i++) {
                                listGroupIds.add(list.get(i).getId());
                            }
                            databaseHelper.getGroupDao().deleteIds(listGroupIds);
                            databaseHelper.getGroupDao().create(list);
                            saveListGroupPeople(list);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    public void deleteListGroupByUUID(final List<String> uuidList) {
        if (uuidList == null || uuidList.isEmpty()) {
            return;
        }
        try {
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(),
                    () -> databaseHelper.getGroupDao().deleteIds(uuidList));
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Rebuilds membership rows. All rows for these group ids are deleted, then one GroupPeople is
     * created per person id in Group.getPeople, each with a random UUID. A group with null people
     * keeps no members.
     */
    public void saveListGroupPeople(List<Group> groupList) throws SQLException {
        Set<String> listGroupIds = new HashSet();
        for (Group group : groupList) {
            listGroupIds.add(group.getId());
        }
        DeleteBuilder<GroupPeople, String> deleteBuilder =
                databaseHelper.getGroupPeopleDao().deleteBuilder();
        Where<GroupPeople, String> where = deleteBuilder.where();
        where.in("id_group", listGroupIds);
        deleteBuilder.delete();

        List<GroupPeople> groupPeopleList = new ArrayList<>();

        for (Group group : groupList) {
            if (group.getPeople() != null) {
                for (String people : group.getPeople()) {
                    GroupPeople groupPeople = new GroupPeople();
                    groupPeople.setId(UUID.randomUUID().toString());
                    groupPeople.setId_group(group.getId());
                    groupPeople.setId_people(people);
                    groupPeopleList.add(groupPeople);
                }
            }
        }
        databaseHelper.getGroupPeopleDao().create(groupPeopleList);
    }

    /**
     * Only groups flagged available are returned; an error gives an empty list.
     */
    public List<Group> getListGroup() {
        List<Group> list = new ArrayList<>();
        try {
            list = databaseHelper.getGroupDao().queryForEq("available", true);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return list;
    }

    /**
     * queryForId returns null for an unknown id, so the empty Group created first is returned only
     * when the query throws.
     */
    public Group getGroupPeopleById(String id) {
        Group group = new Group();
        try {
            group = databaseHelper.getGroupDao().queryForId(id);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return group;
    }

    /**
     * Same replace-in-transaction steps as saveListGroup, but divisions have no child rows.
     */
    public void saveListDivision(final List<Division> list) {
        try {
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Set<String> listDivisionIds = new HashSet();
                            for (int i = 0; i < list.size(); i++) {
                                listDivisionIds.add(list.get(i).getId());
                            }
                            databaseHelper.getDivisionDao().deleteIds(listDivisionIds);
                            databaseHelper.getDivisionDao().create(list);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Removes only Division rows, in a single-step transaction.
     */
    public void deleteListDivisionsByUUID(final List<String> uuidList) {
        if (uuidList == null || uuidList.isEmpty()) {
            return;
        }
        try {
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(),
                    () -> databaseHelper.getDivisionDao().deleteIds(uuidList));
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Only available divisions are returned; an error gives an empty list.
     */
    public List<Division> getListDivision() {
        List<Division> list = new ArrayList<>();
        try {
            list = databaseHelper.getDivisionDao().queryForEq("available", true);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return list;
    }

    /**
     * Adds one lookup per notification to attach its author through getPeopleByID, which also
     * loads the author's contacts. A null author id gives a null author.
     */
    public List<Notification> getNotifications() {
        List<Notification> notifications = new ArrayList<>();
        try {
            notifications = databaseHelper.getNotificationsDao().queryForAll();
            for (Notification notification : notifications) {
                notification.setAuthor(getPeopleByID(notification.getAuthorId()));
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return notifications;
    }

    /**
     * Deletes the whole database file under the helper's name, so every table goes at once.
     */
    public void clearAllData() {
        context.deleteDatabase(databaseHelper.getDatabaseName());
    }

    /**
     * Only switches the flag on; people not in the list keep their current flag, and unknown ids
     * are skipped. A failure stops the loop, leaving earlier ids updated.
     */
    public void setFavorite(List<String> list) {
        try {
            for (String peopleId : list) {
                People item = databaseHelper.getPeopleDao().queryForId(peopleId);
                if (item != null) {
                    item.setFavorite(true);
                    databaseHelper.getPeopleDao().createOrUpdate(item);
                }
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Inserts or updates by id. Contacts are not written here.
     */
    public void savePeople(People peopleInfo) {
        try {
            databaseHelper.getPeopleDao().createOrUpdate(peopleInfo);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Saves top-level reports. For each report, its LinkedChapter rows and its own (repid, marker)
     * Link row are deleted; chapter rows are re-created from getLinkedChapterIds; the report is
     * upserted; and the marker link is added again so getReports finds the report. No transaction
     * is used, and exceptions reach the caller.
     */
    public void saveReports(List<Report> reports) throws SQLException {
        for (Report report : reports) {
            DeleteBuilder<LinkedChapter, String> linkedChaptersStringDeleteBuilder = databaseHelper
                    .getLinkedChapterDao()
                    .deleteBuilder();
            linkedChaptersStringDeleteBuilder.where().eq("repid", report.getRepid());
            linkedChaptersStringDeleteBuilder.delete();

            DeleteBuilder<Link, String> linkStringDeleteBuilder = databaseHelper.getLinkDao()
                    .deleteBuilder();
            linkStringDeleteBuilder.where()
                    .eq("repid", report.getRepid())
                    .and()
                    .eq("link_repid", REP_WITHOUT_LINKS);
            linkStringDeleteBuilder.delete();

            if (report.getAuthor_info() != null) {
                // Copies the author's name into author_info_bd so that it is stored with the
                // report row.
                report.setAuthor_info_bd(report.getAuthor_info().getName());
            }
            if(report.getLinkedChapterIds() != null) {
                List<String> chapterIds = report.getLinkedChapterIds();
                for (String chapterId : chapterIds) {
                    databaseHelper.getLinkedChapterDao().create(new LinkedChapter(chapterId, report.getRepid()));
                }
            }

            databaseHelper.getReportDao().createOrUpdate(report);
            databaseHelper.getLinkDao().createOrUpdate(new Link(report.getRepid(), REP_WITHOUT_LINKS));
        }
    }

    /**
     * Replaces the children linked under repid. Every Link row from repid except the marker row is
     * deleted, then each child is saved and linked with Link(repid, child repid). A report can be
     * both top-level and a child, because its marker row stays.
     */
    public void saveLinkedReports(String repid, List<Report> reports) throws SQLException {
        DeleteBuilder<Link, String> linkStringDeleteBuilder = databaseHelper.getLinkDao().deleteBuilder();
        linkStringDeleteBuilder.where()
                .eq("repid", repid)
                .and()
                .not()
                .eq("link_repid", REP_WITHOUT_LINKS);
        linkStringDeleteBuilder.delete();
        for (Report report : reports) {
            DeleteBuilder<LinkedChapter, String> linkedChaptersStringDeleteBuilder = databaseHelper
                    .getLinkedChapterDao()
                    .deleteBuilder();
            linkedChaptersStringDeleteBuilder.where().eq("repid", report.getRepid());
            linkedChaptersStringDeleteBuilder.delete();
            if (report.getAuthor_info() != null) {
                report.setAuthor_info_bd(report.getAuthor_info().getName());
            }
            if(report.getLinkedChapterIds() != null) {
                List<String> chapterIds = report.getLinkedChapterIds();
                for (String chapterId : chapterIds) {
                    databaseHelper.getLinkedChapterDao().create(new LinkedChapter(chapterId, report.getRepid()));
                }
            }
            // Keeps the downloaded flag already stored for this child, so re-saving the child does
            // not take the incoming value.
            Report oldReport = getReportById(report.getRepid());
            if (oldReport != null) {
                report.setDownloaded(oldReport.isDownloaded());
            }
            databaseHelper.getReportDao().createOrUpdate(report);
            databaseHelper.getLinkDao().createOrUpdate(new Link(repid, report.getRepid()));
        }
    }

    /**
     * Returns null when the report is absent or the query fails.
     */
    public Report getReportById(String repid) {
        Report report = null;
        try {
            report = databaseHelper.getReportDao().queryForId(repid);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return report;
    }

    /**
     * Upserts the base detail row first, then saves the child tables according to the runtime
     * type. The three checks are independent, so a detail that matches more than one type runs
     * every matching save.
     */
    public void saveReportDetails(ReportDetail reportDetail) {
        try {
            databaseHelper.getReportDetailDao().createOrUpdate(reportDetail);

            if (reportDetail instanceof KpiReportDetail) {
                KpiReportDetail krd = (KpiReportDetail) reportDetail;
                saveKpiReportDetail(krd);
            }
            if (reportDetail instanceof PanelReportDetail) {
                PanelReportDetail prd = (PanelReportDetail) reportDetail;
                savePanelReportDetails(prd);
            }
            if (reportDetail instanceof DashboardReportDetail) {
                DashboardReportDetail drd = (DashboardReportDetail) reportDetail;
                saveDashboardReportDetail(drd);
            }

        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Dashboard variant, where sections hang directly off the report with no chapters. All
     * section, series, value and point rows for the repid are deleted, then rows are created one
     * at a time with repid, section id and series id filled in.
     */
    private void saveDashboardReportDetail(DashboardReportDetail drd) throws SQLException {

        DeleteBuilder<KpiSection, String> kpiSectionStringDeleteBuilder = databaseHelper.getKpiSectionDao().deleteBuilder();
        kpiSectionStringDeleteBuilder.where().eq("repid", drd.getRepid());
        kpiSectionStringDeleteBuilder.delete();

        DeleteBuilder<KpiSeries, String> kpiSeriesStringDeleteBuilder = databaseHelper.getKpiSeriesDao().deleteBuilder();
        kpiSeriesStringDeleteBuilder.where().eq("repid", drd.getRepid());
        kpiSeriesStringDeleteBuilder.delete();

        DeleteBuilder<KpiValue, String> kpiValuesStringDeleteBuilder = databaseHelper.getKpiValueDao().deleteBuilder();
        kpiValuesStringDeleteBuilder.where().eq("repid", drd.getRepid());
        kpiValuesStringDeleteBuilder.delete();

        DeleteBuilder<KpiPoint, String> kpiPointStringDeleteBuilder = databaseHelper.getKpiPointDao().deleteBuilder();
        kpiPointStringDeleteBuilder.where().eq("repid", drd.getRepid());
        kpiPointStringDeleteBuilder.delete();

        DatabaseConnection kpiValueConnection = databaseHelper.getKpiValueDao().startThreadConnection();
        try {
            databaseHelper.getKpiValueDao().setAutoCommit(kpiValueConnection, false);
            // Sections must be non-null. Null point, series or value lists are skipped.
            List<KpiSection> sections = drd.getSections();
            for (KpiSection section : sections) {
                section.setRepid(drd.getRepid());
                databaseHelper.getKpiSectionDao().create(section);
                List<KpiPoint> points = section.getPoints();
                if (points != null) {
                    for (KpiPoint point : points) {
                        point.setRepid(drd.getRepid());
                        point.setSectionId(section.getId());
                        databaseHelper.getKpiPointDao().create(point);
                    }
                }
                List<KpiSeries> seriesList = section.getSeriesList();
                if (seriesList != null) {
                    for (KpiSeries series : seriesList) {
                        series.setRepid(drd.getRepid());
                        series.setSectionId(section.getId());
                        // A series with a null or empty color is given the fixed default color
                        // string before it is stored.
                        if (series.getColor() == null || series.getColor().isEmpty()) {
                            series.setColor("#9A9A9A");
                        }
                        databaseHelper.getKpiSeriesDao().create(series);
                        List<KpiValue> values = series.getValues();
                        if (values != null) {
                            for (KpiValue value : values) {
                                value.setRepid(drd.getRepid());
                                value.setSectionId(section.getId());
                                value.setSeriesId(series.getId());
                                databaseHelper.getKpiValueDao().create(value);
                            }
                        }
                    }
                }
            }
        } finally {
            databaseHelper.getKpiValueDao().setAutoCommit(kpiValueConnection, true);
            databaseHelper.getKpiValueDao().endThreadConnection(kpiValueConnection);
        }
    }

    /**
     * Loads an issue and attaches its user. Returns null when the issue is absent or on an error;
     * the user may be null.
     */
    public PanelIssue getIssueById(String id) {
        PanelIssue issue = null;
        try {
            issue = databaseHelper.getPanelIssuesDao().queryForId(id);
            if (issue != null) {
                People user = databaseHelper.getPeopleDao().queryForId(issue.getUserId());
                issue.setUser(user);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
            issue = null;
        }
        return issue;
    }

    /**
     * KPI variant with chapters. Old section, series, value and point rows for the repid are
     * deleted. The method then walks chapters, sections, points, series and values, sets repid and
     * parent ids on each, and collects each level into its own list. Finally it deletes the
     * chapters and bulk-creates level by level.
     */
    private void saveKpiReportDetail(KpiReportDetail krd) throws SQLException {

        DeleteBuilder<KpiSection, String> kpiSectionStringDeleteBuilder =
                databaseHelper.getKpiSectionDao().deleteBuilder();
        kpiSectionStringDeleteBuilder.where().eq("repid", krd.getRepid());
        kpiSectionStringDeleteBuilder.delete();

        DeleteBuilder<KpiSeries, String> kpiSeriesStringDeleteBuilder =
                databaseHelper.getKpiSeriesDao().deleteBuilder();
        kpiSeriesStringDeleteBuilder.where().eq("repid", krd.getRepid());
        kpiSeriesStringDeleteBuilder.delete();

        DeleteBuilder<KpiValue, String> kpiValuesStringDeleteBuilder =
                databaseHelper.getKpiValueDao().deleteBuilder();
        kpiValuesStringDeleteBuilder.where().eq("repid", krd.getRepid());
        kpiValuesStringDeleteBuilder.delete();

        DeleteBuilder<KpiPoint, String> kpiPointStringDeleteBuilder =
                databaseHelper.getKpiPointDao().deleteBuilder();
        kpiPointStringDeleteBuilder.where().eq("repid", krd.getRepid());
        kpiPointStringDeleteBuilder.delete();

        // Chapter ids are collected so that the chapter delete below also removes rows with these
        // ids that are stored under another repid.
        List<String> kpiChapterIdListToDelete = new ArrayList<>();
        List<KpiChapter> kpiChapterListToSave = new ArrayList<>();
        List<KpiSection> kpiSectionListToSave = new ArrayList<>();
        List<KpiPoint> kpiPointsListToSave = new ArrayList<>();
        List<KpiSeries> kpiSeriesListToSave = new ArrayList<>();
        List<KpiValue> kpiValuesListToSave = new ArrayList<>();

        // Auto-commit is turned off on the value DAO for the duration of the bulk creates and
        // turned back on at the end. It is reset even when a step before it throws.
        DatabaseConnection kpiValueConnection = databaseHelper.getKpiValueDao().startThreadConnection();
        try {
            databaseHelper.getKpiValueDao().setAutoCommit(kpiValueConnection, false);
            List<KpiChapter> chapters = krd.getChapters();
            // The chapter list and each chapter's section list must be non-null. Null point,
            // series or value lists are skipped.
            for (KpiChapter chapter : chapters) {
                chapter.setRepid(krd.getRepid());
                kpiChapterListToSave.add(chapter);
                kpiChapterIdListToDelete.add(chapter.getId());
                List<KpiSection> sections = chapter.getSections();
                for (KpiSection section : sections) {
                    section.setRepid(krd.getRepid());
                    section.setChapterId(chapter.getId());
                    kpiSectionListToSave.add(section);
                    List<KpiPoint> points = section.getPoints();
                    if (points != null) {
                        for (KpiPoint point : points) {
                            point.setRepid(krd.getRepid());
                            point.setSectionId(section.getId());
                            kpiPointsListToSave.add(point);
                        }
                    }
                    List<KpiSeries> seriesList = section.getSeriesList();
                    if (seriesList != null) {
                        for (KpiSeries series : seriesList) {
                            series.setRepid(krd.getRepid());
                            series.setSectionId(section.getId());
                            if (series.getColor() == null || series.getColor().isEmpty()) {
                                series.setColor("#9A9A9A");
                            }
                            kpiSeriesListToSave.add(series);

                            List<KpiValue> values = series.getValues();
                            if (values != null) {
                                for (KpiValue value : values) {
                                    value.setRepid(krd.getRepid());
                                    value.setSectionId(section.getId());
                                    value.setSeriesId(series.getId());
                                    kpiValuesListToSave.add(value);
                                }
                            }
                        }
                    }
                }
            }
            DeleteBuilder<KpiChapter, String> kpiChapterStringDeleteBuilder =
                    databaseHelper.getKpiChapterDao().deleteBuilder();
            // Matches chapters of this report or chapters with any incoming id. Example: chapter
            // c1 stored earlier under report A arrives under report B; its old row is deleted here
            // and re-created under B below.
            kpiChapterStringDeleteBuilder.where().eq("repid", krd.getRepid())
                    .or().in("id", kpiChapterIdListToDelete);
            kpiChapterStringDeleteBuilder.delete();
            // Creates follow the nesting order: chapters, sections, points, series, values.
            databaseHelper.getKpiChapterDao().create(kpiChapterListToSave);
            databaseHelper.getKpiSectionDao().create(kpiSectionListToSave);
            databaseHelper.getKpiPointDao().create(kpiPointsListToSave);
            databaseHelper.getKpiSeriesDao().create(kpiSeriesListToSave);
            databaseHelper.getKpiValueDao().create(kpiValuesListToSave);
        } finally {
            databaseHelper.getKpiValueDao().setAutoCommit(kpiValueConnection, true);
            databaseHelper.getKpiValueDao().endThreadConnection(kpiValueConnection);
        }
    }

    /**
     * Returns null early when the deal is unknown. Otherwise owner and user are resolved by id and
     * may be null. Any error also gives null.
     */
    public PanelDeal getDealById(String id) {
        PanelDeal deal = null;
        try {
            deal = databaseHelper.getPanelDealsDao().queryForId(id);
            if (deal == null) return null;
            People owner = databaseHelper.getPeopleDao().queryForId(deal.getOwnerId());
            People user = databaseHelper.getPeopleDao().queryForId(deal.getUserId());
            deal.setOwner(owner);
            deal.setUser(user);
        } catch (SQLException e) {
            Utils.logException(this, e);
            deal = null;
        }
        return deal;
    }

    /**
     * Returns only the base detail row; subtype child tables are not loaded here.
     */
    public ReportDetail getReportDetailById(String repid) {
        ReportDetail detail = null;
        try {
            detail = databaseHelper.getReportDetailDao().queryForId(repid);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return detail;
    }

    /**
     * Finds the Link rows whose link_repid is the marker to collect top-level repids, loads those
     * reports in one IN query, then resolves each one's people and division. SQL errors propagate
     * to the caller.
     */
    public List<Report> getReports() throws SQLException {
        List<Link> withoutLinks = databaseHelper.getLinkDao()
                .queryForEq("link_repid", REP_WITHOUT_LINKS);
        List<String> repids = new ArrayList<>();
        for (Link link : withoutLinks) {
            repids.add(link.getRepid());
        }
        List<Report> reports = databaseHelper.getReportDao()
                .queryBuilder()
                .where()
                .in("repid", repids)
                .query();
        restoreReportsValues(reports);
        return reports;
    }

    private void restoreReportsValues(List<Report> reports) throws SQLException {
        for (Report report : reports) {
            restoreReportValues(report);
        }
    }

    /**
     * Turns stored ids into objects. Chief and author become People with contacts, and the
     * division title goes into divisionName. An id that matches no row leaves that field unset. A
     * null parent is replaced with an empty string.
     */
    private void restoreReportValues(Report report) throws SQLException {
        if (report.getChief() != null) {
            People chief = databaseHelper.getPeopleDao().queryForId(report.getChief());
            if (chief != null) {
                List<Contacts> list = databaseHelper.getContactDao().queryForEq("idpeople", chief.getId());
                chief.setContacts(list);
                report.setChiefObject(chief);
            }
        }
        if (report.getAuthor() != null) {
            People author = databaseHelper.getPeopleDao().queryForId(report.getAuthor());
            if (author != null) {
                List<Contacts> list = databaseHelper.getContactDao().queryForEq("idpeople", author.getId());
                author.setContacts(list);
                report.setAuthorObject(author);
            }
        }
        if (report.getDivision() != null) {
            Division division = databaseHelper.getDivisionDao().queryForId(report.getDivision());
            if (division != null) {
                report.setDivisionName(division.getTitle());
            }
        }
        if (report.getParent() == null) {
            report.setParent("");
        }
    }

    /**
     * Deferred: nothing is queried until subscription, and the work runs on the subscribing
     * thread. Single.create passes a thrown SQLException to the subscriber as an error. Children
     * are found through the Link rows from repid, excluding the marker row; they are then resolved
     * and given their chapter ids from LinkedChapter rows.
     */
    public Single<List<Report>> getLinkedReports(final String repid) {
        return Single.create(emitter -> {
            List<Link> withLinks = databaseHelper.getLinkDao().queryForEq("repid", repid);
            List<String> repids = new ArrayList<>();
            for (Link link: withLinks) {
                if (!link.getLinkRepid().equals(REP_WITHOUT_LINKS)) {
                    repids.add(link.getLinkRepid());
                }
            }
            List<Report> reports = databaseHelper.getReportDao().queryBuilder().where().in("repid", repids)
                    .query();
            restoreReportsValues(reports);
            List<LinkedChapter> linkedChapters = databaseHelper.getLinkedChapterDao().queryBuilder().where().in("repid", repids)
                    .query();
            // Matches chapter ids by scanning every loaded chapter row for each report, so the
            // cost grows with reports times chapters. A report without rows gets an empty list.
            for (Report report: reports) {
                List<String> chapterIds = new ArrayList<>();
                for (LinkedChapter chapter: linkedChapters) {
                    if (chapter.getRepid().equals(report.getRepid())) {
                        chapterIds.add(chapter.getChapterId());
                    }
                }
                report.setLinkedChapterIds(chapterIds);
            }

            emitter.onSuccess(reports);
        });
    }

    /**
     * Returns members of a group, with one lookup per membership row. Missing or unavailable
     * people are dropped, and contacts are not loaded. On error it returns null, unlike the other
     * people list getters.
     */
    public List<People> getPeoplesByGroup(String id) {
        List<People> list = new ArrayList<>();
        try {
            List<GroupPeople> ls = databaseHelper.getGroupPeopleDao().queryForEq("id_group", id);
            for (GroupPeople groupPeople : ls) {
                People people = databaseHelper.getPeopleDao().queryForId(groupPeople.getId_people());
                if (people != null && people.isAvailable()) {
                    list.add(people);
                }
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = null;
        }
        return list;
    }

    /**
     * Returns available people whose division equals id, without contacts. An error gives an empty
     * list.
     */
    public List<People> getPeoplesByDivision(String id) {
        List<People> list = new ArrayList<>();
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("division", id);
            map.put("available", true);
            list = databaseHelper.getPeopleDao().queryForFieldValues(map);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return list;
    }

    /**
     * Replaces the rating data for repid in one transaction. Old chapters and values are deleted,
     * chapters are upserted with the repid, and each value gets a new random UUID, its chapter id
     * and the repid. A null detail does nothing; a failure rolls back and is only logged.
     */
    public void saveRating(final RatingReportDetail ratingDetail, final String repid) {
        if (ratingDetail != null) {
            try {
                TransactionManager.callInTransaction(databaseHelper.getConnectionSource(),
                        new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                List<RatingChapter> chapters = databaseHelper.getRatingChapterDao().queryForEq("repid", repid);
                                if (chapters != null) {
                                    databaseHelper.getRatingChapterDao().delete(chapters);
                                }
                                List<RatingValues> values = databaseHelper.getRatingValuesDao().queryForEq("repid", repid);
                                if (values != null) {
                                    databaseHelper.getRatingValuesDao().delete(values);
                                }
                                for (RatingChapter chapter : ratingDetail.getChapters()) {
                                    chapter.setRepid(repid);
                                    databaseHelper.getRatingChapterDao().createOrUpdate(chapter);
                                    for (RatingValues ratingValues : chapter.getValues()) {
                                        ratingValues.setId(UUID.randomUUID().toString());
                                        ratingValues.setChapter(chapter.getId());
                                        ratingValues.setRepid(repid);
                                        databaseHelper.getRatingValuesDao().createOrUpdate(ratingValues);
                                    }
                                }
                                return null;
                            }
                        });
            } catch (SQLException e) {
                Utils.logException(this, e);
            }
        }
    }

    /**
     * Fills only chapters; values are not attached. On error the detail comes back without
     * chapters set.
     */
    public RatingReportDetail getRatingChartByRepid(String repid) {
        RatingReportDetail report = new RatingReportDetail();
        try {
            List<RatingChapter> chapters = databaseHelper.getRatingChapterDao().queryForEq("repid", repid);
            report.setChapters(chapters);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return report;
    }

    /**
     * chartId filters chapters by their id and values by their chapter column, both within repid.
     * On error both lists stay empty.
     */
    public RatingReportDetail getRatingReportByRepidChart(String repid, String chartId) {
        RatingReportDetail report = new RatingReportDetail();
        List<RatingChapter> chapters = new ArrayList<>();
        List<RatingValues> values = new ArrayList<>();
        try {
            Map<String, Object> mapRC = new HashMap<>();
            mapRC.put("id", chartId);
            mapRC.put("repid", repid);
            chapters = databaseHelper.getRatingChapterDao().queryForFieldValues(mapRC);

            Map<String, Object> mapRV = new HashMap<>();
            mapRV.put("chapter", chartId);
            mapRV.put("repid", repid);
            values = databaseHelper.getRatingValuesDao().queryForFieldValues(mapRV);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        report.setChapters(chapters);
        report.setValues(values);
        return report;
    }

    /**
     * Locks both this manager and the application object, so panel saves, and any other code that
     * locks MyApp.getApp(), run one at a time. The steps run in this order: clear old facts,
     * issues and results of each incoming deal; stamp deals with the repid; upsert the deals;
     * create their children. Deals missing from the incoming list keep their rows. deals must be
     * non-null.
     */
    private synchronized void savePanelReportDetails(PanelReportDetail detail) {
        List<PanelDeal> deals = detail.getDeals();
        synchronized (MyApp.getApp()) {
            clearOldDealsDetails(deals);
            wireDealsToPanelReportDetails(deals, detail);
            saveDeals(deals);
            for (PanelDeal deal : deals) {
                saveDealDetails(deal);
            }
        }
    }

    /**
     * Null child lists are skipped, so a deal arriving with null facts keeps none after
     * clearOldDealsDetails.
     */
    private synchronized void saveDealDetails(PanelDeal deal) {
        if (deal.getResults() != null) {
            saveResults(deal.getResults());
        }
        if (deal.getIssues() != null) {
            saveIssues(deal.getIssues());
        }
        if (deal.getFacts() != null) {
            saveFacts(deal.getFacts());
        }
    }

    private void wireDealsToPanelReportDetails(List<PanelDeal> deals, PanelReportDetail detail) {
        for (PanelDeal deal : deals) {
            deal.setRepId(detail.getRepid());
        }
    }

    /**
     * Each fact is created in its own try, so a failing row is logged and the rest are still
     * attempted.
     */
    private void saveFacts(List<PanelFact> facts) {
        for (PanelFact fact : facts) {
            try {
                databaseHelper.getPanelFactsDao().create(fact);
            } catch (SQLException e) {
                Utils.logException(this, e);
            }
        }
    }

    /**
     * Each deal's clearing has its own try, so a failure for one deal is logged and the next deal
     * is still cleared.
     */
    private void clearOldDealsDetails(List<PanelDeal> deals) {
        for (PanelDeal deal : deals) {
            try {
                databaseHelper.getPanelFactsDao().removeAllByDealId(deal.getId());
                databaseHelper.getPanelIssuesDao().removeAllByDealId(deal.getId());
                databaseHelper.getPanelResultsDao().removeAllByDealId(deal.getId());
            } catch (SQLException e) {
                Utils.logException(this, e);
            }
        }
    }

    /**
     * Upserts deals one by one, logging a failure and moving on to the next deal.
     */
    private void saveDeals(List<PanelDeal> deals) {
        for (PanelDeal deal : deals) {
            try {
                databaseHelper.getPanelDealsDao().createOrUpdate(deal);
            } catch (SQLException e) {
                Utils.logException(this, e);
            }
        }
    }

    /**
     * Creates results as a batch; a failure is logged and the panel save carries on.
     */
    private void saveResults(List<PanelResult> results) {
        try {
            databaseHelper.getPanelResultsDao().create(results);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Also catches non-SQL exceptions, unlike the results and facts saves.
     */
    private void saveIssues(List<PanelIssue> issues) {
        try {
            databaseHelper.getPanelIssuesDao().create(issues);
        } catch (SQLException e) {
            Utils.logException(this, e);
        } catch (Exception e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Returns a report's deals with owner and user resolved, but without results, facts or issues;
     * fillDealDetails loads those. On error it returns null.
     */
    public List<PanelDeal> getDealsByRepId(String repId) {
        List<PanelDeal> result = null;
        try {
            result = databaseHelper.getPanelDealsDao().queryForEq("repId", repId);
            for (PanelDeal deal : result) {

                People owner = databaseHelper.getPeopleDao().queryForId(deal.getOwnerId());
                People user = databaseHelper.getPeopleDao().queryForId(deal.getUserId());
                deal.setOwner(owner);
                deal.setUser(user);

            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return result;
    }

    /**
     * Loads deals in one IN query and fills each one completely. An error gives an empty list.
     */
    public List<PanelDeal> getDealsByIds(List<String> ids) {
        List<PanelDeal> deals = new ArrayList<>();
        try {

            deals = databaseHelper.getPanelDealsDao().queryBuilder().where().in("id", ids).query();
            for (PanelDeal deal : deals) {
                fillDealDetails(deal);
            }

        } catch (SQLException e) {
            Utils.logException(this, e);
        }

        return deals;
    }

    /**
     * Each call runs at least five lookups for the deal. Issues come back with their users, and
     * user and owner come with their contacts. Returns the same deal object.
     */
    public PanelDeal fillDealDetails(PanelDeal deal) {
        deal.setResults(getResultsByDealId(deal.getId()));
        deal.setFacts(getFactsByDealId(deal.getId()));
        deal.setIssues(getIssuesByDealId(deal.getId()));
        deal.setUser(getPeopleByID(deal.getUserId()));
        deal.setOwner(getPeopleByID(deal.getOwnerId()));
        return deal;
    }

    /**
     * Returns null on error.
     */
    public List<PanelFact> getFactsByDealId(String dealId) {
        List<PanelFact> result = null;
        try {
            result = databaseHelper.getPanelFactsDao().queryForEq("dealId", dealId);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return result;
    }

    /**
     * Attaches each issue's user with one extra query per issue. Returns null on error.
     */
    public List<PanelIssue> getIssuesByDealId(String dealId) {
        List<PanelIssue> result = null;
        try {
            result = databaseHelper.getPanelIssuesDao().queryForEq("dealId", dealId);
            for (PanelIssue issue : result) {
                People user = databaseHelper.getPeopleDao().queryForId(issue.getUserId());
                issue.setUser(user);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return result;
    }

    public List<PanelResult> getResultsByDealId(String dealId) {
        List<PanelResult> result = null;
        try {
            result = databaseHelper.getPanelResultsDao().queryForEq("dealId", dealId);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return result;
    }

    /**
     * Returns the division's description, not its title. Returns an empty string when the division
     * is missing or the query fails.
     */
    public String getNameOffice(String id) {
        String nameOffice = "";
        try {
            Division division = databaseHelper.getDivisionDao().queryForId(id);
            if (division != null) {
                nameOffice = division.getDescription();
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return nameOffice;
    }

    /**
     * One row per id; a later save replaces the stored version.
     */
    public void saveVersion(String id, long version) {
        VersionEntity versionEntity = new VersionEntity();
        versionEntity.setId(id);
        versionEntity.setVersion(version);
        try {
            databaseHelper.getVersionDao().createOrUpdate(versionEntity);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Returns 0 when no row exists or the query fails, so an unknown id reads the same as version
     * 0.
     */
    public long getVersion(String id) {
        long version = 0;
        try {
            VersionEntity versionEntity = databaseHelper.getVersionDao().queryForId(id);
            if (versionEntity != null) {
                version = versionEntity.getVersion();
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return version;
    }

    /**
     * Null or empty input is a no-op. Each notification is saved on its own, so one failure does
     * not stop the others.
     */
    public void saveNotifications(List<Notification> notifications) {
        if (notifications == null || notifications.size() == 0) return;
        for (Notification notification : notifications) {
            saveNotification(notification);
        }
    }

    /**
     * Sorted by deadline ascending. Only Task rows are returned, with no related objects attached.
     */
    public List<Task> getTasks() {
        List<Task> list = new ArrayList<>();
        try {
            list = databaseHelper.getTasksDao().queryBuilder().orderBy("deadline", true).query();
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return list;
    }

    /**
     * The task row is upserted first, then its document base is stamped with the task id and
     * upserted. Attachments, events and accesses are not written here.
     */
    public void saveTask(Task task) {
        try {
            databaseHelper.getTasksDao().createOrUpdate(task);
            if (task.getDocumentBase() != null) {
                task.getDocumentBase().setOwnerId(task.getId());
                databaseHelper.getDocumentBaseDao().createOrUpdate(task.getDocumentBase());
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Replaces history: all items for taskId are deleted, then the given items are created with
     * taskId set. Null items only clear.
     */
    public void saveTaskHistoryItems(List<TaskHistoryItem> items, String taskId) {
        try {
            DeleteBuilder<TaskHistoryItem, String> deleteBuilder =
                    databaseHelper.getTaskHistoryDao().deleteBuilder();
            deleteBuilder.where().eq("taskId", taskId);
            deleteBuilder.delete();
            if (items != null) {
                for (TaskHistoryItem item : items) {
                    item.setTaskId(taskId);
                }
                databaseHelper.getTaskHistoryDao().create(items);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Fills the author, group title, attachments and document base. The group title is found by
     * scanning all notification groups; if several match, the last one wins. Returns null when
     * absent or on a SQL error.
     */
    public Notification getNotification(String id)  {
        Notification notification = null;
        try {
            notification = databaseHelper.getNotificationsDao().queryForId(id);
            if(notification != null) {
                if(notification.getAuthorId() != null) {
                    notification.setAuthor(getPeopleByID(notification.getAuthorId()));
                }
                List<NotificationGroup> groups = getListNotificationGroups();
                if(groups != null) {
                    for(int i = 0; i < groups.size(); i++) {
                        if(notification.getGroupId().equals(groups.get(i).getId())) {
                            notification.setGroupTitle(groups.get(i).getTitle());
                        }
                    }
                }
                notification.setAttachments(getAttachmentsById(notification.getId()));
                notification.setDocumentBase(getDocumentBaseByOwnerId(notification.getId()));
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
            notification = null;
        }
        return notification;
    }

    /**
     * Same filling as getNotification for a locally created notification, after restore(). The
     * document base is read with the same id as its key.
     */
    public NotificationCreate getNotificationCreated(String id) {
        NotificationCreate create = null;
        try {
            create = databaseHelper.getNotificationCreateDao().queryForId(id);
            if (create != null) {
                create.restore();
                List<NotificationGroup> groups = getListNotificationGroups();
                if (groups != null) {
                    for (int i = 0; i < groups.size(); i++) {
                        if (create.getGroup_id().equals(groups.get(i).getId())) {
                            create.setGroupTitle(groups.get(i).getTitle());
                        }
                    }
                }
                create.setDocumentBase(databaseHelper.getDocumentBaseDao().queryForId(id));
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
            create = null;
        }
        return create;
    }

    /**
     * Fills the document base, attachments, events with their data fields, author, auditor and
     * business process type. Only the first query can throw; the helpers log their errors and
     * leave null.
     */
    public Task getTask(String id) throws SQLException {
        Task task = databaseHelper.getTasksDao().queryForId(id);
        if (task == null) return null;
        task.setDocumentBase(getDocumentBaseByOwnerId(task.getId()));
        task.setAttachments(getAttachmentsById(id));
        task.setEvents(getTaskEvents(id));
        task.setAuthor(getPeopleByID(task.getAuthorId()));
        task.setAuditor(getPeopleByID(task.getAuditorId()));
        task.setBuisnessProcessType(getBuisnessProcessType(task.getBusnessProcessTypeId()));
        return task;
    }

    /**
     * Removes task rows, the document bases stored under the same ids, and the attachment rows and
     * files. Events, notes and history are not touched.
     */
    public void deleteTasks(List<String> idsToDelete) {
        try {
            databaseHelper.getTasksDao().deleteIds(idsToDelete);
            databaseHelper.getDocumentBaseDao().deleteIds(idsToDelete);
            deleteAttachmentFiles(idsToDelete);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Returns null when loading the orders fails.
     */
    public List<Order> getOrders() {
        List<Order> list;
        try {
            List<Order> orders = databaseHelper.getOrdersDao().queryForAll();
            list = fillOrders(orders);
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = null;
        }
        return list;
    }

    /**
     * Runs synchronously: no scheduler is set, so blockingGet returns once fillOrder has run on
     * the calling thread for every order, in input order.
     */
    public List<Order> fillOrders(List<Order> orders) {
        return Observable.fromIterable(orders)
                .map(this::fillOrder).toList().blockingGet();
    }

    /**
     * Each order costs several queries: assignees, auditors, each one's history and person,
     * accesses, attachments and document base.
     */
    public Order fillOrder(Order order) {
        String orderId = order.getId();
        List<OrderAssignee> assignees = getOrderAssigneesByOrderId(orderId);
        List<OrderAuditor> auditors = getOrderAuditorsByOrderId(orderId);
        for (OrderAssignee assignee : assignees) {
            fillOrderPeople(assignee);
        }
        for (OrderAuditor auditor : auditors) {
            fillOrderPeople(auditor);
        }

        List<TaskAccess> divisionAccesses = getAccessesById(orderId);
        order.setAssignees(assignees);
        order.setAuditors(auditors);
        order.setDivisionAccesses(divisionAccesses);
        order.setAttachments(getAttachmentsById(orderId));
        order.setDocumentBase(getDocumentBaseByOwnerId(order.getId()));
        return order;
    }

    /**
     * History is read by the row's own id through orderPeopleId. An error is logged and leaves the
     * remaining fields unset.
     */
    private void fillOrderPeople(OrderPeople orderPeople) {
        try {
            orderPeople.setHistory(databaseHelper.getHistoryItemDao()
                    .queryForEq("orderPeopleId", orderPeople.getId()));
            orderPeople.setPerson(getPeopleByID(orderPeople.getPersonId()));
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Returns null when the order is absent or on error.
     */
    public Order getOrderById(String id) {
        Order order = null;
        try {
            Order existingOrder = databaseHelper.getOrdersDao().queryForId(id);
            if (existingOrder != null) {
                order = fillOrder(existingOrder);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return order;
    }

    /**
     * TaskAccess rows are keyed by taskId, and both tasks and orders use this lookup. Returns null
     * on error.
     */
    public List<TaskAccess> getAccessesById(String id) {
        List<TaskAccess> list;
        try {
            list = databaseHelper.getTaskAccessDao().queryForEq("taskId", id);
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = null;
        }
        return list;
    }

    private List<FileAttachment> getAttachmentsById(String id) {
        List<FileAttachment> list;
        try {
            list = databaseHelper.getFileAttachmentsDao().queryForEq("ownerId", id);
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = null;
        }
        return list;
    }

    /**
     * Uses the owner's id as the document base key.
     */
    private DocumentBase getDocumentBaseByOwnerId(String id) {
        DocumentBase base;
        try {
            base = databaseHelper.getDocumentBaseDao().queryForId(id);
        } catch (SQLException e) {
            Utils.logException(this, e);
            base = null;
        }
        return base;
    }

    private List<OrderAssignee> getOrderAssigneesByOrderId(String orderId) {
        List<OrderAssignee> list;
        try {
            list = databaseHelper.getOrderAssigneesDao().queryForEq("orderId", orderId);
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = null;
        }
        return list;
    }

    private List<OrderAuditor> getOrderAuditorsByOrderId(String orderId) {
        List<OrderAuditor> list;
        try {
            list = databaseHelper.getOrderAuditorsDao().queryForEq("orderId", orderId);
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = null;
        }
        return list;
    }

    /**
     * Rewrites an order and all its children. The order is upserted; old assignees and auditors
     * are deleted, and the new ones get random ids, repointed history and their own saves;
     * accesses are replaced; attachment rows and files are removed and re-created; the document
     * base is stamped and upserted. No transaction is used, so a failure partway leaves the
     * earlier steps applied and is only logged.
     */
    public void saveOrder(Order order) {
        try {
            String orderId = order.getId();
            databaseHelper.getOrdersDao().createOrUpdate(order);

            final List<OrderAssignee> oldAssignees = databaseHelper.getOrderAssigneesDao().queryForEq("orderId", orderId);
            databaseHelper.getOrderAssigneesDao().delete(oldAssignees);
            for (OrderAssignee assignee : order.getAssignees()) {
                assignee.setOrderId(orderId);
                // Assigns a new id on every save, so history items are pointed at the fresh id
                // before saveOrderAssignee writes them.
                assignee.generateRandomId();
                if (assignee.getHistory() != null) {
                    for (HistoryItem item : assignee.getHistory()) {
                        item.setOrderPeopleId(assignee.getId());
                    }
                }
                saveOrderAssignee(assignee);
            }

            List<OrderAuditor> oldAuditors = databaseHelper.getOrderAuditorsDao().queryForEq("orderId", orderId);
            databaseHelper.getOrderAuditorsDao().delete(oldAuditors);
            for (OrderAuditor auditor : order.getAuditors()) {
                auditor.setOrderId(orderId);
                // Assigns a new id on every save, so history items are pointed at it before
                // saveOrderAuditor writes them.
                auditor.generateRandomId();
                if (auditor.getHistory() != null) {
                    for (HistoryItem item : auditor.getHistory()) {
                        item.setOrderPeopleId(auditor.getId());
                    }
                }
                saveOrderAuditor(auditor);
            }
            // saveTaskAccesses returns early on null, so this delete is what clears old accesses
            // when order.getAccesses() is null.
            databaseHelper.getTaskAccessDao().delete(getAccessesById(orderId));
            saveTaskAccesses(order.getAccesses(), orderId);
            // Runs unconditionally, so an order saved with no attachments ends with none stored,
            // while saveFileAttachments on its own keeps old ones when given empty input.
            deleteAttachmentFiles(Arrays.asList(orderId));
            saveFileAttachments(order.getAttachments(), orderId);

            if (order.getDocumentBase() != null) {
                order.getDocumentBase().setOwnerId(order.getId());
                databaseHelper.getDocumentBaseDao().createOrUpdate(order.getDocumentBase());
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Changes only the division access flag of an existing order. A missing order is a no-op.
     */
    public void saveOrderByFiled(String orderId, boolean divisionAccess) {
        try {
            Order order = databaseHelper.getOrdersDao().queryForId(orderId);
            if(order != null) {
                order.setDivisionAccess(divisionAccess);
                databaseHelper.getOrdersDao().update(order);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * orderId is used as the task id here. Only the division access flag changes; a missing task
     * is a no-op.
     */
    public void saveTaskByFiled(String orderId, boolean divisionAccess) {
        try {
            Task task = databaseHelper.getTasksDao().queryForId(orderId);
            if(task != null) {
                task.setDivisionAccess(divisionAccess);
                databaseHelper.getTasksDao().update(task);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }


    /**
     * Generates an id only when missing, then upserts the assignee and replaces its history.
     */
    public void saveOrderAssignee(OrderAssignee assignee) {
        try {
            if (assignee.getId() == null) {
                assignee.generateId();
            }
            databaseHelper.getOrderAssigneesDao().createOrUpdate(assignee);
            recreateOrderPeopleHistory(assignee.getHistory(), assignee.getId());
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    public void saveOrderAuditor(OrderAuditor auditor) {
        try {
            if (auditor.getId() == null) {
                auditor.generateId();
            }
            databaseHelper.getOrderAuditorsDao().createOrUpdate(auditor);
            recreateOrderPeopleHistory(auditor.getHistory(), auditor.getId());
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Deletes the stored history rows for orderPeopleId, then creates newHistory; a null
     * newHistory only clears. The new items must already carry orderPeopleId, as saveOrder sets
     * it.
     */
    private void recreateOrderPeopleHistory(Collection<HistoryItem> newHistory, String orderPeopleId) {
        try {
            List<HistoryItem> oldHistory =
                    databaseHelper.getHistoryItemDao().queryForEq("orderPeopleId", orderPeopleId);
            databaseHelper.getHistoryItemDao().delete(oldHistory);
            if (newHistory != null) {
                databaseHelper.getOrderPeopleHistoryDao().create(newHistory);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }

    }

    /**
     * Always returns true. Per-item failures are only logged inside saveOrderAuditor.
     */
    public boolean saveOrderAuditors(List<OrderAuditor> orderAuditors) {
        for (OrderAuditor auditor : orderAuditors) {
            saveOrderAuditor(auditor);
        }
        return true;
    }

    /**
     * Always returns true. Per-item failures are only logged inside saveOrderAssignee.
     */
    public boolean saveOrderAssignees(List<OrderAssignee> orderAssignees) {
        for (OrderAssignee assignee : orderAssignees) {
            saveOrderAssignee(assignee);
        }
        return true;
    }

    /**
     * Returns null when the division is absent or on error.
     */
    public Division getDivision(String division) {
        Division division1;
        try {
            division1 = databaseHelper.getDivisionDao().queryForId(division);
        } catch (SQLException e) {
            Utils.logException(this, e);
            division1 = null;
        }
        return division1;
    }

    /**
     * Runs one IN query plus one contact query per person. If a contact lookup fails, the people
     * already filled keep their contacts and the rest come back without them; if the IN query
     * fails, the list is empty.
     */
    public List<People> getPeoplesByIds(Collection<String> ids) {
        List<People> result = new ArrayList<>();
        try {
            result.addAll(databaseHelper
                    .getPeopleDao()
                    .queryBuilder()
                    .where()
                    .in("id", ids)
                    .query());

            for (People people : result) {
                fillPeopleContacts(people);
            }

        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return result;
    }

    /**
     * Returns an empty list on error.
     */
    public List<NotificationChanel> getNotificationChannels() {
        List<NotificationChanel> notificationChanels = new ArrayList<>();
        try {
            notificationChanels.addAll(databaseHelper
                    .getNotificationChanelsDao()
                    .queryForAll());
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return notificationChanels;
    }

    /**
     * Replaces all channels. No transaction is used, so a failure after the delete leaves only the
     * channels created up to that point.
     */
    public void saveNotoficationChannels(List<NotificationChanel> chanels) {
        try {
            databaseHelper.getNotificationChanelsDao().delete(
                    databaseHelper.getNotificationChanelsDao().queryForAll());
            for (NotificationChanel chanel : chanels) {
                databaseHelper.getNotificationChanelsDao().create(chanel);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Returns null on error.
     */
    public List<TaskHistoryItem> getTaskHistory(String taskId) {
        List<TaskHistoryItem> list = null;
        try {
            list = databaseHelper.getTaskHistoryDao().queryForEq("taskId", taskId);
        } catch (SQLException e) {
            Utils.logException(this, e);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces the notes of a task: all its notes are deleted, then the given ones are created
     * with taskId set. Null notes only clear.
     */
    public void saveTaskNotes(List<TaskNote> notes, String taskId) {
        try {
            DeleteBuilder<TaskNote, Long> deleteBuilder =
                    databaseHelper.getTaskNotesDao().deleteBuilder();
            deleteBuilder.where().eq("taskId", taskId);
            deleteBuilder.delete();
            if (notes != null) {
                for (TaskNote item : notes) {
                    item.setTaskId(taskId);
                }
                databaseHelper.getTaskNotesDao().create(notes);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Returns an empty list on error.
     */
    public List<TaskNote> getTaskNotes(String taskId) {
        List<TaskNote> list;
        try {
            list = databaseHelper.getTaskNotesDao().queryForEq("taskId", taskId);
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Notes are identified by task id and date. Returns the first match, or null.
     */
    public TaskNote getTaskNote(String taskId, long noteDate) {
        TaskNote note;
        try {
            note = databaseHelper.getTaskNotesDao()
                    .queryBuilder()
                    .where()
                    .eq("taskId", taskId)
                    .and()
                    .eq("date", noteDate)
                    .queryForFirst();
        } catch (SQLException e) {
            Utils.logException(this, e);
            note = null;
        }

        return note;
    }

    /**
     * Replaces the whole table with the given list, without a transaction.
     */
    public void saveBusinessProcessTypes(List<BusinessProcessType> buisnesProcessTypes) {
        try {
            databaseHelper.getBuisnessProcessTypeDao().delete(databaseHelper.getBuisnessProcessTypeDao().queryForAll());
            databaseHelper.getBuisnessProcessTypeDao().create(buisnesProcessTypes);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * A null id returns null without a query. Any Throwable, not only SQLException, also gives
     * null.
     */
    public BusinessProcessType getBuisnessProcessType(final String busnessProcessTypeId) {
        BusinessProcessType type;
        try {
            type = busnessProcessTypeId == null ? null :
                    databaseHelper.getBuisnessProcessTypeDao()
                            .queryForId(busnessProcessTypeId);
        } catch (Throwable e) {
            Utils.logException(this, e);
            type = null;
        }
        return type;
    }

    /**
     * Replaces the whole table with the given list, without a transaction.
     */
    public void saveDeadlineChangeReasons(List<DeadlineChangeReason> deadlineChangeReasons) {
        try {
            DeadlineChangeReasonDao dao = databaseHelper.getDeadlineChangeReasonDao();
            dao.delete(dao.queryForAll());
            dao.create(deadlineChangeReasons);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Returns null on error.
     */
    public List<DeadlineChangeReason> getDeadlineChangeReasons() {
        List<DeadlineChangeReason> list = null;
        try {
            DeadlineChangeReasonDao dao = databaseHelper.getDeadlineChangeReasonDao();
            list = dao.queryForAll();
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return list;
    }

    /**
     * Replaces all events of the task. Each event gets a fresh generated id, and its data fields
     * are saved under that id after the event row.
     */
    public void saveTaskEvents(List<TaskEvent> events, String taskId) {
        TaskEventDao eventDao = databaseHelper.getTaskEventDao();
        try {
            DeleteBuilder<TaskEvent, String> builder = eventDao.deleteBuilder();
            builder.where().eq("taskId", taskId);
            builder.delete();
            //пытаюсь по одному создавать для этого использую свой eventDao
            for (TaskEvent event : events) {
                // Resets the id before creating, so each save gives the event a new generated id
                // instead of reusing an earlier one.
                event.resetGeneratedId();
                event.setTaskId(taskId);
                try {
                    eventDao.create(event);
                } catch (SQLException e) {
                    Utils.logException(this, e);
                    event.resetGeneratedId();
                    eventDao.create(event);
                }
                if (event.getTaskDataFields() != null) {
                    // Data fields are keyed by the generated id, so they must be saved after the
                    // event has it.
                    saveDataFields(event.getTaskDataFields(), event.getGeneratedId());
                }
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Null input returns without deleting anything, while an empty list clears every row for
     * taskId. Each access is created on its own with one retry after resetGeneratedId; a second
     * failure stops the loop.
     */
    public void saveTaskAccesses(@Nullable List<TaskAccess> accesses, String taskId) {
        if(accesses == null) return;
        TaskAccessDao accessDao = databaseHelper.getTaskAccessDao();
        try {
            DeleteBuilder<TaskAccess, String> builder = accessDao.deleteBuilder();
            builder.where().eq("taskId", taskId);
            builder.delete();
            for (TaskAccess access : accesses) {
                access.setTaskId(taskId);
                try {
                    accessDao.create(access);
                } catch (SQLException e) {
                    Utils.logException(this, e);
                    access.resetGeneratedId();
                    accessDao.create(access);
                }
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Null or empty input keeps the stored attachments. Otherwise the rows and files for the owner
     * id are removed first, and the attachments are created as given. Their ownerId is not set
     * here, so they are found later only if it already equals id.
     */
    public void saveFileAttachments(List<FileAttachment> attachments, String id) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        FileAttachmentsDao fileAttachmentsDao = databaseHelper.getFileAttachmentsDao();
        try {
            deleteAttachmentFiles(Collections.singletonList(id));
            fileAttachmentsDao.create(attachments);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Stamps the owner id onto the document base, which is also its lookup key, then upserts it.
     */
    private void saveDocumentBase(DocumentBase documentBase, String ownerId) {
        documentBase.setOwnerId(ownerId);
        DocumentBaseDao documentBaseDao = databaseHelper.getDocumentBaseDao();
        try {
            documentBaseDao.createOrUpdate(documentBase);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Stamps eventId on every field, deletes the existing fields of that event, then bulk-creates
     * the new ones.
     */
    private void saveDataFields(List<TaskDataField> taskDataFields, String eventId) {
        for (TaskDataField field : taskDataFields) {
            field.setEventId(eventId);
        }
        try {
            TaskDataFieldDao dao = databaseHelper.getDataFieldDao();
            DeleteBuilder<TaskDataField, String> builder = dao.deleteBuilder();
            builder.where().eq("eventId", eventId);
            builder.delete();
            dao.create(taskDataFields);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }

    }

    /**
     * Attaches each event's data fields by its generated id. Returns null on error.
     */
    public List<TaskEvent> getTaskEvents(String taskid) {
        List<TaskEvent> list;
        try {
            list = databaseHelper.getTaskEventDao().queryForEq("taskId", taskid);
            for (TaskEvent event : list) {
                event.setTaskDataFields(getDataFields(event.getGeneratedId()));
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = null;
        }
        return list;
    }

    private List<TaskDataField> getDataFields(String eventId) {
        List<TaskDataField> list;
        try {
            list = databaseHelper.getDataFieldDao().queryForEq("eventId", eventId);
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = null;
        }
        return list;
    }

    /**
     * Finds the event by task id and server id, then loads its data fields by the generated id
     * rather than the server id. Returns null when not found or on error.
     */
    public TaskEvent getTaskEvent(String taskId, String id) {
        TaskEvent event;
        try {
            Timber.d("Пытаюсь достать ивент с id %s", id);
            event = databaseHelper.getTaskEventDao()
                    .queryBuilder()
                    .where()
                    .eq("taskId", taskId)
                    .and()
                    .eq("serverId", id)
                    .queryForFirst();
            if (event != null) {
                event.setTaskDataFields(getDataFields(event.getGeneratedId()));
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
            event = null;
        }
        return event;
    }

    /**
     * Replaces the whole table with the given list, without a transaction.
     */
    public void saveAnalyticTypes(List<AnalyticsType> types) {
        AnalyticsTypeDao dao;
        try {
            dao = databaseHelper.getAnalyticsTypeDao();
            dao.delete(dao.queryForAll());
            dao.create(types);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Returns null on error.
     */
    public List<AnalyticsElement> getAnalyticsByTypeId(String typeId ) {
        List<AnalyticsElement> list;
        try {
            list = databaseHelper.getAnalyticValuesDao().queryForEq("typeId", typeId);
        } catch (SQLException e) {
            list = null;
            Utils.logException(this, e);

        }
        return list;
    }

    /**
     * Clears values of every type, not only the types present in values, before creating the new
     * ones.
     */
    public void saveAnalyticValues(List<AnalyticsElement> values) {
        AnalyticValuesDao dao;
        try {
            dao = databaseHelper.getAnalyticValuesDao();
            dao.delete(dao.queryForAll());
            dao.create(values);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Deferred until subscription; emits the count returned by create, and errors go to the
     * subscriber. The document base is upserted as given; unlike saveNotification, its owner id is
     * not set here.
     */
    public Single<Integer> saveNotificationCreate(NotificationCreate notificationCreate) {
        return Single.create(emitter -> {
            if(notificationCreate.getDocumentBase() != null) {
                databaseHelper.getDocumentBaseDao().createOrUpdate(notificationCreate.getDocumentBase());
            }
            emitter.onSuccess(databaseHelper.getNotificationCreateDao().create(notificationCreate));
        });
    }

    /**
     * Loads all drafts and restores each one. Their document bases are then loaded in one IN query
     * on owner_id, and the first matching base is attached to each draft. If a later query fails,
     * the drafts loaded so far are returned without bases.
     */
    public List<NotificationCreate> getNotificationsCreates() {
        List<NotificationCreate> list = new ArrayList<>();
        try {
            list = databaseHelper.getNotificationCreateDao().queryForAll();
            List<String> idsList = new ArrayList<>();
            for (NotificationCreate notificationCreate : list) {
                notificationCreate.restore();
                idsList.add(notificationCreate.getId());
            }
            List<DocumentBase> documentBases = databaseHelper.getDocumentBaseDao()
                    .queryBuilder()
                    .where()
                    .in("owner_id", idsList)
                    .query();
            for (NotificationCreate notificationCreate : list) {
                for (DocumentBase documentBase : documentBases) {
                    if (notificationCreate.getId().equals(documentBase.getOwnerId())) {
                        notificationCreate.setDocumentBase(documentBase);
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return list;
    }

    /**
     * Upserts the notification and replaces its attachments only when the incoming list is
     * non-empty. The document base is then stamped with the notification id and upserted.
     */
    public void saveNotification(Notification notification) {
        try {
            databaseHelper.getNotificationsDao().createOrUpdate(notification);
            saveFileAttachments(notification.getAttachments(), notification.getId());
            if(notification.getDocumentBase() != null) {
                notification.getDocumentBase().setOwnerId(notification.getId());
                databaseHelper.getDocumentBaseDao().createOrUpdate(notification.getDocumentBase());
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Deletes by task id and date rather than by primary key. Returns the passed note whether or
     * not a row was removed.
     */
    public TaskNote deleteTaskNote(TaskNote taskNote) {
        try {
            DeleteBuilder<TaskNote, Long> taskNoteLongDeleteBuilder = databaseHelper.getTaskNotesDao().deleteBuilder();
            taskNoteLongDeleteBuilder.where().eq("taskId", taskNote.getTaskId()).and().eq("date", taskNote.getDate());
            int delete = taskNoteLongDeleteBuilder.delete();
            Timber.d("deleteTaskNote " + taskNote + " deleted" + delete);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return taskNote;
    }

    /**
     * When invertible is false the report is marked read; when true the flag is toggled. A missing
     * report is a no-op.
     */
    public void setReadReport(String repid, boolean invertible) {
        try {
            Report report = databaseHelper.getReportDao().queryForId(repid);
            if(report == null) return;
            if (!invertible) {
                report.setRead(true);
            } else {
                report.setRead(!report.isRead());
            }
            databaseHelper.getReportDao().update(report);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Sets the downloaded column in one UPDATE without loading the report. An unknown repid
     * updates zero rows.
     */
    public void setDownloadedReport(String repid) {
        try {
            UpdateBuilder<Report, String> updateBuilder = databaseHelper.getReportDao().updateBuilder();
            updateBuilder.where().eq("repid", repid);
            updateBuilder.updateColumnValue("downloaded", true);
            updateBuilder.update();
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * A null list is a no-op. Otherwise removes the notifications, the document bases stored under
     * the same ids, and the attachment rows and files.
     */
    public void deleteNotification(List<String> list) {
        if (list != null) {
            try {
                databaseHelper.getNotificationsDao().deleteIds(list);
                databaseHelper.getDocumentBaseDao().deleteIds(list);
                deleteAttachmentFiles(list);
            } catch (SQLException e) {
                Utils.logException(this, e);
            }
        }
    }

    /**
     * For each repid, removes the report, the links where it is the parent or the child (including
     * its marker row), and its linked chapters. The first failure stops processing of the
     * remaining ids.
     */
    public void removeItemReports(List<String> reportsToDelete) {
        if (reportsToDelete != null) {
            try {
                for (String repid : reportsToDelete) {
                    Report report = databaseHelper.getReportDao().queryForId(repid);
                    List<Link> linksWithRepid = databaseHelper.getLinkDao().queryForEq("repid", repid);
                    List<Link> linksWithLinkRepid = databaseHelper.getLinkDao().queryForEq("link_repid", repid);
                    if (report != null) {
                        databaseHelper.getReportDao().delete(report);
                    }
                    if (linksWithRepid != null) {
                        databaseHelper.getLinkDao().delete(linksWithRepid);
                    }
                    if (linksWithLinkRepid != null) {
                        databaseHelper.getLinkDao().delete(linksWithLinkRepid);
                    }
                    DeleteBuilder<LinkedChapter, String> linkedChaptersStringDeleteBuilder = databaseHelper
                            .getLinkedChapterDao()
                            .deleteBuilder();
                    linkedChaptersStringDeleteBuilder.where().eq("repid", repid);
                    linkedChaptersStringDeleteBuilder.delete();
                }
            } catch (SQLException e) {
                Utils.logException(this, e);
            }
        }
    }

    /**
     * Finds attachment rows owned by any of the given ids, deletes them, then passes the same list
     * to the repository so the files are removed. Throws so that callers decide how to handle a
     * failure.
     */
    private void deleteAttachmentFiles(List<String> idsToDelete) throws SQLException {
        List<FileAttachment> filesToDelete = databaseHelper.getFileAttachmentsDao()
                .queryBuilder()
                .where()
                .in("ownerId", idsToDelete)
                .query();
        databaseHelper.getFileAttachmentsDao().delete(filesToDelete);

        fileAttachmentsRepository.deleteFiles(filesToDelete);
    }

    /**
     * Upserts groups one by one; stored groups missing from the list stay. Null or empty input is
     * a no-op.
     */
    public void saveListNotificationGroups(List<NotificationGroup> notificationGroups) {
        if (notificationGroups == null || notificationGroups.size() == 0) return;
        try {
            for (NotificationGroup group : notificationGroups) {
                databaseHelper.getNotificationGroupDao().createOrUpdate(group);
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    /**
     * Returns an empty list on error.
     */
    public List<NotificationGroup> getListNotificationGroups() {
        List<NotificationGroup> list = new ArrayList<>();
        try {
            list = databaseHelper.getNotificationGroupDao().queryForAll();
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return list;
    }

    /**
     * Returns only read notifications, with no author attached; an error gives an empty list.
     */
    public List<Notification> getNotificationsRead() {
        List<Notification> notifications = new ArrayList<>();
        try {
            notifications = databaseHelper.getNotificationsDao().queryForEq("read", true);
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
        return notifications;
    }

    /**
     * Looks the draft up by id first, so an unknown id is a no-op. Also deletes the document base
     * stored under the same id.
     */
    public void deleteNotificationCreate(NotificationCreate notificationCreate) {
        try {
            NotificationCreate existing = databaseHelper.getNotificationCreateDao()
                    .queryForId(notificationCreate.getId());
            if (existing != null) {
                databaseHelper.getNotificationCreateDao().delete(existing);
                databaseHelper.getDocumentBaseDao().deleteById(existing.getId());
            }
        } catch (SQLException e) {
            Utils.logException(this, e);
        }

    }

    /**
     * Removes order rows, their document bases, and attachment rows and files. Assignees, auditors
     * and accesses are not removed here.
     */
    public void deleteOrders(List<String> idsToDelete) {
        if (idsToDelete != null && idsToDelete.size() > 0) {
            try {
                databaseHelper.getOrdersDao().deleteIds(idsToDelete);
                databaseHelper.getDocumentBaseDao().deleteIds(idsToDelete);
                deleteAttachmentFiles(idsToDelete);
            } catch (SQLException e) {
                Utils.logException(this, e);
            }
        }
    }

    /**
     * Removes auditors, assignees, the order row, and attachment rows and files. The document base
     * and accesses are not removed here, and order must be non-null.
     */
    public void deleteOrder(Order order) {
        try {
            deleteOrderAuditors(order);
            deleteOrderAssignees(order);
            databaseHelper.getOrdersDao().delete(order);
            deleteAttachmentFiles(Arrays.asList(order.getId()));
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }

    private void deleteOrderAssignees(Order order) throws SQLException {
        DeleteBuilder<OrderAssignee, String> assigneesDeleteBuilder =
                databaseHelper.getOrderAssigneesDao().deleteBuilder();
        assigneesDeleteBuilder.where().eq("orderId", order.getId());
        assigneesDeleteBuilder.delete();
    }

    private void deleteOrderAuditors(Order order) throws SQLException {
        DeleteBuilder<OrderAuditor, String> auditorsDeleteBuilder =
                databaseHelper.getOrderAuditorsDao().deleteBuilder();
        auditorsDeleteBuilder.where().eq("orderId", order.getId());
        auditorsDeleteBuilder.delete();
    }

    /**
     * Selects tasks whose syncronized flag is false. An error gives an empty list.
     */
    public List<Task> getUnsyncronizedTasks() {
        List<Task> list;
        try {
            list = databaseHelper.getTasksDao().queryBuilder().where().eq("syncronized", false).query();
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Selects orders whose syncronized flag is false. An error gives an empty list.
     */
    public List<Order> getUnsyncronizedOrders() {
        List<Order> list;
        try {
            list = databaseHelper.getOrdersDao().queryBuilder().where().eq("syncronized", false).query();
        } catch (SQLException e) {
            Utils.logException(this, e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Deletes only the task row by id and logs how many rows were deleted. Related rows are not
     * touched.
     */
    public void deleteTask(String id) {
        DeleteBuilder<Task, String> builder = databaseHelper.getTasksDao().deleteBuilder();
        try {
            Timber.d("Удаляю задачу с id %s", id);
            builder.where().eq("id", id);
            Timber.d(String.format("Удалено %d задач", builder.delete()));
        } catch (SQLException e) {
            Utils.logException(this, e);
        }
    }
}

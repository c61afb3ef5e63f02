/*
 * Opens the app's local SQLite database through OrmLite, builds one DAO per entity class up front
 * and hands those shared instances to the rest of the app through getters. The constructor passes
 * a database name and the schema version to the Android open helper. The platform then calls
 * onCreate on a fresh file, or onUpgrade when the stored version is lower. onUpgrade drops every
 * entity table and calls onCreate again, so local rows do not survive a version change. The
 * constructor, onCreate and onUpgrade each list the same entity classes, and those three lists
 * must stay in step. Two exportDatabase overloads copy a database file from the package's private
 * databases folder into the app's external files folder.
 */
package ru.wellalix.ceoboard.models.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.AnalyticsElement;
import ru.wellalix.ceoboard.models.entity.AnalyticsType;
import ru.wellalix.ceoboard.models.entity.Contacts;
import ru.wellalix.ceoboard.models.entity.DeadlineChangeReason;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.FrequentlyUsedContact;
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
import ru.wellalix.ceoboard.models.entity.Team;
import ru.wellalix.ceoboard.models.entity.TeamMember;
import ru.wellalix.ceoboard.models.entity.VersionEntity;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.models.entity.monitor.Monitor;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorChildren;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorPage;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorPoint;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorReport;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorSection;
import ru.wellalix.ceoboard.models.entity.monitor.PanelResultsMonitorPreview;
import ru.wellalix.ceoboard.models.entity.monitor.TrendMonitorPreview;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.division_access.DivisionAccess;
import ru.wellalix.ceoboard.models.entity.orders.people.HistoryItem;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAssignee;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAuditor;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.models.entity.panel.PanelFact;
import ru.wellalix.ceoboard.models.entity.panel.PanelIssue;
import ru.wellalix.ceoboard.models.entity.panel.PanelResult;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingValues;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.entity.tasks.TaskAccess;
import ru.wellalix.ceoboard.models.entity.tasks.TaskHistoryItem;
import ru.wellalix.ceoboard.models.entity.tasks.TaskNote;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessType;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskEvent;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategory;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryData;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryDataPoint;
import ru.wellalix.ceoboard.models.entity.trend.TrendChart;
import ru.wellalix.ceoboard.models.utils.Utils;

/**
 * Database helper class used to manage the creation and upgrading of your
 * database. This class also provides the DAOs used by the other
 * classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    //=============================================================================== CONST

    private static final String TAG = "DatabaseHelper";
    // name of the database file for your application
    private static final String DATABASE_NAME = "MainCEOBoardDB.db";

    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DATABASE_VERSION = 103;

    /**
     * Kept only for the package-specific paths of both exportDatabase overloads.
     */
    private Context context;
    /**
     * Each DAO below is built once in the constructor and shared by every caller of its getter.
     * Construction fails as a whole if any DAO cannot be built.
     */
    private PeopleDao peopleDao;
    private ContactDao contactDao;
    private FrequentlyUsedContactDao frequentlyUsedContactDao;
    private GroupDao groupDao;
    private GroupPeopleDao groupPeopleDao;
    private DivisionDao divisionDao;
    private ReportDao reportDao;
    private LinkedChapterDao linkedChapterDao;
    private LinkDao linkDao;
    private ReportDetailDao reportDetailDao;
    private VersionDao versionDao;
    private NotificationsDao notificationsDao;
    private NotificationCreateDao notificationCreateDao;
    private NotificationGroupDao notificationGroupDao;
    private BuisnessProcessTypeDao buisnessProcessTypeDao;
    private BuisnessProcessTemplateDao buisnessProcessTemplateDao;
    private MonitorDao monitorDao;
    private MonitorChildrenDao monitorChildrenDao;
    private MonitorPageDao monitorPageDao;
    private MonitorSectionDao monitorSectionDao;
    private MonitorReportDao monitorReportDao;
    private PanelResultsMonitorPreviewDao panelResultsMonitorPreview;
    private TrendMonitorPreviewDao trendMonitorPreview;
    private MonitorPointsDao monitorPointsDao;
    private FileAttachmentsDao fileAttachmentsDao;
    private TasksDao tasksDao;
    private TaskHistoryDao taskHistoryDao;
    private TaskNotesDao taskNotesDao;
    private DeadlineChangeReasonDao deadlineChangeReasonDao;
    /**
     * Holds the DAO for TaskDataField rows; its getter is getDataFieldDao, without the Task prefix
     * the type carries.
     */
    private TaskDataFieldDao dataFieldDao;
    private TaskEventDao taskEventDao;
    private AnalyticsTypeDao analyticsTypeDao;
    private AnalyticValuesDao analyticValuesDao;
    private TaskAccessDao taskAccessDao;
    private OrdersDao ordersDao;
    private OrderAssigneesDao orderAssigneesDao;
    private OrderAuditorsDao orderAuditorsDao;
    private DivisionAccessesDao divisionAccessesDao;
    /**
     * The only DAO field that can change after construction, through setHistoryItemDao. Both
     * getHistoryItemDao and getOrderPeopleHistoryDao read it, so a replacement is seen by callers
     * of either getter.
     */
    private HistoryItemDao historyItemDao;
    private KpiChapterDao kpiChapterDao;
    private KpiPointDao kpiPointDao;
    private KpiSectionDao kpiSectionDao;
    private KpiSeriesDao kpiSeriesDao;
    private KpiValueDao kpiValueDao;
    private RatingChapterDao ratingChapterDao;
    private RatingValuesDao ratingValuesDao;
    private PanelDealsDao panelDealsDao;
    private PanelResultsBaseDaoPanel panelResultsDao;
    private PanelFactsBaseDaoPanel panelFactsDao;
    private PanelIssuesBaseDaoPanel panelIssuesDao;
    private TrendChartDao trendChartDao;
    private TrendCategoryDao trendCategoryDao;
    private TrendCategoryDataDao trendCategoryDataDao;
    private TrendCategoryDataPointDao trendCategoryDataPointDao;
    private TeamDao teamDao;
    private TeamMembersDao teamMembersDao;
    private DocumentBaseDao documentBaseDao;

    private NotificationChannelsDao notificationChannelsDao;

    //=============================================================================== CONSTRUCTORS
    public DatabaseHelper(Context context1, String dbName)
    {
        // A null CursorFactory gives the platform's default cursors. When the database opens,
        // DATABASE_VERSION is compared with the version stored in the file. A new file leads to
        // onCreate and a lower stored version leads to onUpgrade. Raising the constant is what
        // makes changed entity fields reach existing installs, at the cost of wiping their tables.
        // A stored version above 103 reaches the default Android onDowngrade, which throws.
        super(context1, dbName, null, DATABASE_VERSION);
        // Stored only for exportDatabase, which needs the package name and the external files
        // folder. The dbName argument is not kept, so the no-argument export always copies
        // DATABASE_NAME, whatever name was opened here.
        context = context1;
        try
        {
        	// If any DAO constructor throws, the exception is rethrown unchecked, so no helper with
        	// null DAOs reaches the caller.
        	peopleDao = new PeopleDao(getConnectionSource(), People.class);
            contactDao = new ContactDao(getConnectionSource(), Contacts.class);
        	frequentlyUsedContactDao = new FrequentlyUsedContactDao(getConnectionSource(), FrequentlyUsedContact.class);
            groupDao = new GroupDao(getConnectionSource(), Group.class);
        	groupPeopleDao = new GroupPeopleDao(getConnectionSource(), GroupPeople.class);
        	divisionDao = new DivisionDao(getConnectionSource(), Division.class);
        	reportDao = new ReportDao(getConnectionSource(), Report.class);
        	linkedChapterDao = new LinkedChapterDao(getConnectionSource(), LinkedChapter.class);
        	linkDao = new LinkDao(getConnectionSource(), Link.class);
        	reportDetailDao = new ReportDetailDao(getConnectionSource(), ReportDetail.class);
        	versionDao = new VersionDao(getConnectionSource(), VersionEntity.class);
            notificationsDao = new NotificationsDao(getConnectionSource(), Notification.class);
			notificationCreateDao = new NotificationCreateDao(getConnectionSource(), NotificationCreate.class);
            notificationGroupDao = new NotificationGroupDao(getConnectionSource(), NotificationGroup.class);
            buisnessProcessTypeDao = new BuisnessProcessTypeDao(getConnectionSource(), BusinessProcessType.class);
            buisnessProcessTemplateDao = new BuisnessProcessTemplateDao(getConnectionSource(), BusinessProcessTemplate.class);
            monitorDao = new MonitorDao(getConnectionSource(), Monitor.class);
            monitorChildrenDao = new MonitorChildrenDao(getConnectionSource(), MonitorChildren.class);
			monitorPageDao = new MonitorPageDao(getConnectionSource(), MonitorPage.class);
			monitorSectionDao = new MonitorSectionDao(getConnectionSource(), MonitorSection.class);
            monitorReportDao = new MonitorReportDao(getConnectionSource(), MonitorReport.class);
            panelResultsMonitorPreview = new PanelResultsMonitorPreviewDao(getConnectionSource(), PanelResultsMonitorPreview.class);
            trendMonitorPreview = new TrendMonitorPreviewDao(getConnectionSource(), TrendMonitorPreview.class);
            monitorPointsDao = new MonitorPointsDao(getConnectionSource(), MonitorPoint.class);
            fileAttachmentsDao = new FileAttachmentsDao(getConnectionSource(), FileAttachment.class);
            tasksDao = new TasksDao(getConnectionSource(), Task.class);
            taskHistoryDao = new TaskHistoryDao(getConnectionSource(), TaskHistoryItem.class);
			taskNotesDao = new TaskNotesDao(getConnectionSource(), TaskNote.class);
			deadlineChangeReasonDao = new DeadlineChangeReasonDao(getConnectionSource(), DeadlineChangeReason.class);
            dataFieldDao = new TaskDataFieldDao(getConnectionSource(), TaskDataField.class );
            taskEventDao = new TaskEventDao(getConnectionSource(), TaskEvent.class);
			analyticsTypeDao = new AnalyticsTypeDao(getConnectionSource(), AnalyticsType.class);
			analyticValuesDao = new AnalyticValuesDao(getConnectionSource(), AnalyticsElement.class);
			taskAccessDao = new TaskAccessDao(getConnectionSource(), TaskAccess.class);
            ordersDao =  new OrdersDao(getConnectionSource(), Order.class);
			orderAssigneesDao = new OrderAssigneesDao(getConnectionSource(), OrderAssignee.class);
			orderAuditorsDao = new OrderAuditorsDao(getConnectionSource(), OrderAuditor.class);
			divisionAccessesDao = new DivisionAccessesDao(getConnectionSource(), DivisionAccess.class);
			historyItemDao = new HistoryItemDao(getConnectionSource(), HistoryItem.class);
            kpiChapterDao = new KpiChapterDao(getConnectionSource(), KpiChapter.class);
            kpiPointDao = new KpiPointDao(getConnectionSource(), KpiPoint.class);
            kpiSectionDao = new KpiSectionDao(getConnectionSource(), KpiSection.class);
            kpiSeriesDao = new KpiSeriesDao(getConnectionSource(), KpiSeries.class);
            kpiValueDao = new KpiValueDao(getConnectionSource(), KpiValue.class);
            ratingChapterDao = new RatingChapterDao(getConnectionSource(), RatingChapter.class);
            ratingValuesDao = new RatingValuesDao(getConnectionSource(), RatingValues.class);
            panelDealsDao = new PanelDealsDao(getConnectionSource(), PanelDeal.class);
            panelResultsDao = new PanelResultsBaseDaoPanel(getConnectionSource(), PanelResult.class);
            panelFactsDao = new PanelFactsBaseDaoPanel(getConnectionSource(), PanelFact.class);
            panelIssuesDao = new PanelIssuesBaseDaoPanel(getConnectionSource(), PanelIssue.class);
            trendChartDao = new TrendChartDao(getConnectionSource(), TrendChart.class);
            trendCategoryDao = new TrendCategoryDao(getConnectionSource(), TrendCategory.class);
            trendCategoryDataDao = new TrendCategoryDataDao(getConnectionSource(), TrendCategoryData.class);
            trendCategoryDataPointDao = new TrendCategoryDataPointDao(getConnectionSource(), TrendCategoryDataPoint.class);
            teamDao = new TeamDao(getConnectionSource(), Team.class);
            teamMembersDao = new TeamMembersDao(getConnectionSource(), TeamMember.class);
			documentBaseDao = new DocumentBaseDao(getConnectionSource(), DocumentBase.class );
            notificationChannelsDao = new NotificationChannelsDao(getConnectionSource(), NotificationChanel.class);
        }
        catch (java.sql.SQLException e)
        {
            // The string concatenation makes a null exception message print as the word null
            // instead of handing null to Log.e.
            Log.e(TAG, "" + e.getMessage());
            // Wrapping in RuntimeException keeps the constructor free of checked exceptions.
            // Callers need no try/catch, but a failure surfaces as a crash at the point where the
            // helper is created.
            throw new RuntimeException(e);
        }
    }
    
 

    //=============================================================================== System events
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        // Called by the platform when the file has no schema version yet, and called again from
        // onUpgrade after the drops. TableUtils.createTable issues a plain CREATE TABLE, not the
        // if-not-exists form, so each call throws if that table already exists. The method
        // therefore relies on every table being absent when it starts.
        try
        {
        	// Each call builds its columns from the OrmLite annotations on the entity class passed
        	// in. The first call that throws stops the rest of the list.
        	TableUtils.createTable(connectionSource, People.class);
        	TableUtils.createTable(connectionSource, Contacts.class);
        	TableUtils.createTable(connectionSource, FrequentlyUsedContact.class);
        	TableUtils.createTable(connectionSource, Group.class);
        	TableUtils.createTable(connectionSource, GroupPeople.class);
        	TableUtils.createTable(connectionSource, Division.class);
        	TableUtils.createTable(connectionSource, Report.class);
        	TableUtils.createTable(connectionSource, LinkedChapter.class);
        	TableUtils.createTable(connectionSource, Link.class);
        	TableUtils.createTable(connectionSource, ReportDetail.class);
        	TableUtils.createTable(connectionSource, VersionEntity.class);
        	TableUtils.createTable(connectionSource, Notification.class);
			TableUtils.createTable(connectionSource, NotificationCreate.class);
            TableUtils.createTable(connectionSource, NotificationGroup.class);
            TableUtils.createTable(connectionSource, BusinessProcessType.class);
            TableUtils.createTable(connectionSource, BusinessProcessTemplate.class);
            TableUtils.createTable(connectionSource, Monitor.class);
            TableUtils.createTable(connectionSource, MonitorChildren.class);
            TableUtils.createTable(connectionSource, MonitorPage.class);
            TableUtils.createTable(connectionSource, MonitorSection.class);
            TableUtils.createTable(connectionSource, MonitorReport.class);
            TableUtils.createTable(connectionSource, PanelResultsMonitorPreview.class); 
            TableUtils.createTable(connectionSource, TrendMonitorPreview.class); 
            TableUtils.createTable(connectionSource, MonitorPoint.class);
            TableUtils.createTable(connectionSource, FileAttachment.class);
            TableUtils.createTable(connectionSource, Task.class);
            TableUtils.createTable(connectionSource, TaskHistoryItem.class);
			TableUtils.createTable(connectionSource, TaskNote.class);
			TableUtils.createTable(connectionSource, DeadlineChangeReason.class);
            TableUtils.createTable(connectionSource, TaskEvent.class);
            TableUtils.createTable(connectionSource, TaskDataField.class);
			TableUtils.createTable(connectionSource, AnalyticsType.class);
			TableUtils.createTable(connectionSource, AnalyticsElement.class);
			TableUtils.createTable(connectionSource, TaskAccess.class);
            TableUtils.createTable(connectionSource, Order.class);
			TableUtils.createTable(connectionSource, OrderAssignee.class);
			TableUtils.createTable(connectionSource, OrderAuditor.class);
			TableUtils.createTable(connectionSource, DivisionAccess.class);
			TableUtils.createTable(connectionSource, HistoryItem.class);
            TableUtils.createTable(connectionSource, KpiChapter.class);
            TableUtils.createTable(connectionSource, KpiPoint.class);
            TableUtils.createTable(connectionSource, KpiSection.class);
            TableUtils.createTable(connectionSource, KpiSeries.class);
            TableUtils.createTable(connectionSource, KpiValue.class);
            TableUtils.createTable(connectionSource, RatingChapter.class);
            TableUtils.createTable(connectionSource, RatingValues.class);
            TableUtils.createTable(connectionSource, PanelDeal.class);
            TableUtils.createTable(connectionSource, PanelFact.class);
            TableUtils.createTable(connectionSource, PanelIssue.class);
            TableUtils.createTable(connectionSource, PanelResult.class);
            TableUtils.createTable(connectionSource, TrendChart.class);
            TableUtils.createTable(connectionSource, TrendCategory.class);
            TableUtils.createTable(connectionSource, TrendCategoryData.class);
            TableUtils.createTable(connectionSource, TrendCategoryDataPoint.class);
            TableUtils.createTable(connectionSource, Team.class);
            TableUtils.createTable(connectionSource, TeamMember.class);
            TableUtils.createTable(connectionSource, DocumentBase.class);

            // Created last, matching its position in the constructor and in onUpgrade's drop list.
            // A new entity needs a field, a DAO line in the constructor, a createTable line here
            // and a dropTable line in onUpgrade.
            TableUtils.createTable(connectionSource, NotificationChanel.class);
        }
        catch (SQLException e)
        {
        	// The platform runs onCreate inside a transaction, so throwing here rolls back the
        	// tables already made and leaves the version unset. The next open then runs onCreate
        	// again from scratch.
        	Log.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }
	
    /**
     * Ignores oldVersion and newVersion. A step from 102 to 103 takes exactly the same path as a
     * step from 1 to 103: drop every entity table, then rebuild them all empty, so every stored
     * row is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        try
        {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // The third argument, ignoreErrors set to true, keeps a missing table from throwing.
            // The list therefore works on a file built by an older schema that lacked some of
            // these tables, and dropping a class that is already gone is a no-op.
            TableUtils.dropTable(connectionSource, People.class, true);
            TableUtils.dropTable(connectionSource, Contacts.class, true);
            TableUtils.dropTable(connectionSource, FrequentlyUsedContact.class, true);
            TableUtils.dropTable(connectionSource, Group.class, true);
            TableUtils.dropTable(connectionSource, GroupPeople.class, true);
            TableUtils.dropTable(connectionSource, Division.class, true);
            TableUtils.dropTable(connectionSource, Report.class, true);
            TableUtils.dropTable(connectionSource, LinkedChapter.class, true);
            TableUtils.dropTable(connectionSource, Link.class, true);
            TableUtils.dropTable(connectionSource, ReportDetail.class, true);
            TableUtils.dropTable(connectionSource, VersionEntity.class, true);
            TableUtils.dropTable(connectionSource, Notification.class, true);
            TableUtils.dropTable(connectionSource, NotificationCreate.class, true);
            TableUtils.dropTable(connectionSource, NotificationGroup.class, true);
            TableUtils.dropTable(connectionSource, FileAttachment.class, true);
            TableUtils.dropTable(connectionSource, Task.class, true);
            TableUtils.dropTable(connectionSource, BusinessProcessType.class, true);
            TableUtils.dropTable(connectionSource, BusinessProcessTemplate.class, true);
            TableUtils.dropTable(connectionSource, Monitor.class, true);
            TableUtils.dropTable(connectionSource, MonitorChildren.class, true);
            TableUtils.dropTable(connectionSource, MonitorPage.class, true);
            TableUtils.dropTable(connectionSource, MonitorSection.class, true);
            TableUtils.dropTable(connectionSource, MonitorReport.class, true);
            TableUtils.dropTable(connectionSource, PanelResultsMonitorPreview.class, true);
            TableUtils.dropTable(connectionSource, TrendMonitorPreview.class, true);
            TableUtils.dropTable(connectionSource, MonitorPoint.class, true);
            TableUtils.dropTable(connectionSource, Task.class, true);
            TableUtils.dropTable(connectionSource, TaskHistoryItem.class, true);
			TableUtils.dropTable(connectionSource, TaskNote.class, true);
			TableUtils.dropTable(connectionSource, DeadlineChangeReason.class, true);
            TableUtils.dropTable(connectionSource, TaskEvent.class, true);
            TableUtils.dropTable(connectionSource, TaskDataField.class, true);
			TableUtils.dropTable(connectionSource, AnalyticsType.class, true);
			TableUtils.dropTable(connectionSource, AnalyticsElement.class, true);
            TableUtils.dropTable(connectionSource, TaskAccess.class, true);
            TableUtils.dropTable(connectionSource, Order.class, true);
			TableUtils.dropTable(connectionSource, OrderAssignee.class, true);
			TableUtils.dropTable(connectionSource, OrderAuditor.class, true);
			TableUtils.dropTable(connectionSource, DivisionAccess.class, true);
			TableUtils.dropTable(connectionSource, HistoryItem.class, true);
            TableUtils.dropTable(connectionSource, KpiChapter.class, true);
            TableUtils.dropTable(connectionSource, KpiPoint.class, true);
            TableUtils.dropTable(connectionSource, KpiSection.class, true);
            TableUtils.dropTable(connectionSource, KpiSeries.class, true);
            TableUtils.dropTable(connectionSource, KpiValue.class, true);
            TableUtils.dropTable(connectionSource, RatingChapter.class, true);
            TableUtils.dropTable(connectionSource, RatingValues.class, true);
            TableUtils.dropTable(connectionSource, PanelDeal.class, true);
            TableUtils.dropTable(connectionSource, PanelFact.class, true);
            TableUtils.dropTable(connectionSource, PanelIssue.class, true);
            TableUtils.dropTable(connectionSource, PanelResult.class, true);
            TableUtils.dropTable(connectionSource, TrendChart.class, true);
            TableUtils.dropTable(connectionSource, TrendCategory.class, true);
            TableUtils.dropTable(connectionSource, TrendCategoryData.class, true);
            TableUtils.dropTable(connectionSource, TrendCategoryDataPoint.class, true);
            TableUtils.dropTable(connectionSource, Team.class, true);
            TableUtils.dropTable(connectionSource, TeamMember.class, true);
            TableUtils.dropTable(connectionSource, DocumentBase.class, true);

            // Every class that onCreate creates appears somewhere in this list. If one were left
            // out, its table would survive, the createTable call in onCreate would throw on it,
            // and every upgrade would fail.
            TableUtils.dropTable(connectionSource, NotificationChanel.class, true);
            
            
            // Runs only after all drops have succeeded in this same call, so the rebuilt schema
            // matches the entity classes of the running build.
            onCreate(database, connectionSource);
        }
        catch (SQLException e)
        {
            // The exception goes to Utils.logException along with this helper. The rethrow keeps
            // the upgrade from counting as finished, so the stored version stays at the old value
            // and the next open tries the upgrade again.
            Utils.logException(this, e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Getters return the instance made in the constructor.
     */
    public VersionDao getVersionDao()
    {
    	// After a successful construction these getters never return null, since the constructor
    	// throws rather than leave a field unset. Only setHistoryItemDao can change a field
    	// afterwards.
    	return versionDao;
    }
    
    public PeopleDao getPeopleDao()
    {
        return peopleDao;
    }

    public ContactDao getContactDao()
    {
        return contactDao;
    }

    public FrequentlyUsedContactDao getFrequentlyUsedContactDao() {
        return frequentlyUsedContactDao;
    }

    public GroupDao getGroupDao()
    {
        return groupDao;
    }
    
    public GroupPeopleDao getGroupPeopleDao()
    {
    	return groupPeopleDao;
    }
    
    public DivisionDao getDivisionDao()
    {
    	return divisionDao;
    }

    public ReportDao getReportDao()
    {
    	return reportDao;
    }
    
    public LinkedChapterDao getLinkedChapterDao()
    {
    	return linkedChapterDao;
    }
    
    public ReportDetailDao getReportDetailDao()
    {
    	return reportDetailDao;
    }

    public KpiChapterDao getKpiChapterDao()
    {
    	return kpiChapterDao;
    }

    public LinkDao getLinkDao() {
        return linkDao;
    }
    
    public KpiPointDao getKpiPointDao()
    {
    	return kpiPointDao;
    }
    
    public KpiSectionDao getKpiSectionDao()
    {
    	return kpiSectionDao;
    }
    
    public KpiSeriesDao getKpiSeriesDao()
    {
    	return kpiSeriesDao;
    }
    
    public KpiValueDao getKpiValueDao()
    {
    	return kpiValueDao;
    }
    
    public RatingChapterDao getRatingChapterDao()
    {
    	return ratingChapterDao;
    }
    
    public RatingValuesDao getRatingValuesDao()
    {
    	return ratingValuesDao;
    }

    public NotificationsDao getNotificationsDao() {
        return notificationsDao;
    }

    public OrdersDao getOrdersDao()
    {
        return ordersDao;
    }
    
    public MonitorChildrenDao getMonitorChildrenDao()
    {
    	return monitorChildrenDao;
    }
    
    public MonitorDao getMonitorDao() {
        return monitorDao;
    }

    public MonitorPageDao getMonitorPageDao() {
        return monitorPageDao;
    }

    public MonitorReportDao getMonitorReportDao() {
        return monitorReportDao;
    }

    public MonitorSectionDao getMonitorSectionDao() {
        return monitorSectionDao;
    }

    public NotificationCreateDao getNotificationCreateDao() {
        return notificationCreateDao;
    }

    public NotificationGroupDao getNotificationGroupDao() {
        return notificationGroupDao;
    }

    /**
     * Both this getter and its field are named without the Dao suffix, unlike the neighbouring
     * members. It still returns the DAO built for PanelResultsMonitorPreview rows, just as
     * getTrendMonitorPreviewDao returns the one for TrendMonitorPreview.
     */
    public PanelResultsMonitorPreviewDao getPanelResultsMonitorPreview() {
        return panelResultsMonitorPreview;
    }

    public TrendMonitorPreviewDao getTrendMonitorPreviewDao() {
        return trendMonitorPreview;
    }

    public MonitorPointsDao getMonitorPointsDao() {
        return monitorPointsDao;
    }

    public TeamDao getTeamDao() { return teamDao; }

    public TeamMembersDao getTeamMembersDao() { return teamMembersDao; }

	public DocumentBaseDao getDocumentBaseDao() { return documentBaseDao; }

    /**
     * Close the database connections.
     */
    @Override
    public void close()
    {
        // Only delegates to OrmLiteSqliteOpenHelper.close. The DAO fields are not cleared and keep
        // their references to objects built on this helper's connection source.
        super.close();
    }
    
    /**
     * Copies the file named DATABASE_NAME from this app's databases directory to backupname.db in
     * this app's own folder on external storage, overwriting any earlier backup. Does nothing when
     * that folder is missing or not writable, or the file does not exist. Any exception is logged
     * and swallowed, so callers get no failure signal.
     */
    public void exportDatabase()
    {
    	try
    	{
	       // getExternalFilesDir(null) points to the app's own folder on shared storage and
	       // returns null when that storage is unavailable, hence the null check below.
	       File sd = context.getExternalFilesDir(null);
	       // The source path is built by hand relative to this directory rather than asked from
	       // the context.
	       File data = Environment.getDataDirectory();
	
	       if (sd != null && sd.canWrite())
	       {
	           // java.io.File collapses the doubled slashes. With data at /data, this resolves to
	           // /data/data/<package>/databases/MainCEOBoardDB.db.
	           String currentDBPath = "//data//" + context.getPackageName()
	  					+ "//databases//" + DATABASE_NAME;
	           // A fixed file name, so each export replaces the previous backup, and both
	           // overloads write to this same file.
	           String backupDBPath = "backupname.db";
	           File currentDB = new File(data, currentDBPath);
	           File backupDB = new File(sd, backupDBPath);

	           // A missing source file ends the method quietly: no backup is written and any older
	           // backup is left untouched.
	           if (currentDB.exists())
	           {
	               // The source channel is opened first. The nested finally blocks close the
	               // source even when opening the destination throws, and they close both channels
	               // when the copy itself throws.
	               FileChannel src = new FileInputStream(currentDB).getChannel();
	               try
	               {
	                   // FileOutputStream truncates an existing backup before the copy starts, so
	                   // a shorter database never leaves stale bytes at the end of the backup.
	                   FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                   try
	                   {
	                       // Copies from byte 0 of the source for a count equal to the source's
	                       // current size, starting at position 0 of the destination. For a
	                       // 204800-byte database the count is 204800 and the backup ends up the
	                       // same length.
	                       dst.transferFrom(src, 0, src.size());
	                   }
	                   finally
	                   {
	                       dst.close();
	                   }
	               }
	               finally
	               {
	                   src.close();
	               }
	           }
	       }
       }
       catch (Exception e)
       {
    	   // Only failures that throw reach this log. The cases skipped above, meaning no writable
    	   // folder or no source file, leave no log entry at all.
    	   Utils.logException(this, e);
       }
    }
    
    /**
     * Same steps as exportDatabase(), but the copied file is name inside the package's databases
     * folder, so it can export a database opened under a dbName other than DATABASE_NAME. The
     * result still lands in backupname.db, replacing whatever the other overload wrote.
     */
    public void exportDatabase(String name)
    {
    	try
    	{
	       File sd = context.getExternalFilesDir(null);
	       File data = Environment.getDataDirectory();
	
	       if (sd != null && sd.canWrite())
	       {
	           // name is joined into the path as given. other.db yields
	           // /data/data/<package>/databases/other.db, and a null name becomes a file literally
	           // named null.
	           String currentDBPath = "//data//" + context.getPackageName()
	  					+ "//databases//" + name;
	           String backupDBPath = "backupname.db";
	           File currentDB = new File(data, currentDBPath);
	           File backupDB = new File(sd, backupDBPath);

	           if (currentDB.exists())
	           {
	               FileChannel src = new FileInputStream(currentDB).getChannel();
	               try
	               {
	                   FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                   try
	                   {
	                       dst.transferFrom(src, 0, src.size());
	                   }
	                   finally
	                   {
	                       dst.close();
	                   }
	               }
	               finally
	               {
	                   src.close();
	               }
	           }
	       }
       }
       catch (Exception e)
       {
    	   // As in the other overload, the method returns normally whether or not a backup was
    	   // written.
    	   Utils.logException(this, e);
       }
    }

    public PanelDealsDao getPanelDealsDao()
    {
        return panelDealsDao;
    }
    
    /**
     * This getter and the two after it return the DAOs typed ...BaseDaoPanel, built for
     * PanelResult, PanelFact and PanelIssue.
     */
    public PanelResultsBaseDaoPanel getPanelResultsDao()
    {
    	return panelResultsDao;
    }
    
    public PanelFactsBaseDaoPanel getPanelFactsDao()
    {
    	return panelFactsDao;
    }
    
    public PanelIssuesBaseDaoPanel getPanelIssuesDao()
    {
    	return panelIssuesDao;
    }
    
    public TrendChartDao getTrendChartDao()
    {
    	return trendChartDao;
    }
    
    public TrendCategoryDao getTrendCategoryDao()
    {
    	return trendCategoryDao;
    }
    
    public TrendCategoryDataDao getTrendCategoryDataDao()
    {
    	return trendCategoryDataDao;
    }
    
    public TrendCategoryDataPointDao getTrendCategoryDataPointDao()
    {
    	return trendCategoryDataPointDao;
    }
    
    public TasksDao getTasksDao()
    {
    	return tasksDao;
    }
    
    public OrderAssigneesDao getOrderAssigneesDao()
    {
    	return orderAssigneesDao;
    }
    
    public OrderAuditorsDao getOrderAuditorsDao()
    {
    	return orderAuditorsDao;
    }
    
    public DivisionAccessesDao getDivisionAccessesDao()
    {
    	return divisionAccessesDao;
    }
    
    /**
     * Reads the same field as getOrderPeopleHistoryDao, so the two getters always return the same
     * object.
     */
    public HistoryItemDao getHistoryItemDao()
	{
		return historyItemDao;
	}
    /**
     * Swaps the shared instance for every later caller of either history getter. Callers that
     * already fetched the old DAO keep using it. Passing null makes both getters return null,
     * breaking the non-null rule the other getters keep.
     */
    public void setHistoryItemDao(HistoryItemDao historyItemDao)
	{
		this.historyItemDao = historyItemDao;
	}
    /**
     * Alias of getHistoryItemDao over the same field, for the HistoryItem entity.
     */
    public HistoryItemDao getOrderPeopleHistoryDao()
    {
    	return historyItemDao;
    }

    /**
     * The getter is spelled Chanels and the field channels; both refer to the DAO built for
     * NotificationChanel rows.
     */
    public NotificationChannelsDao getNotificationChanelsDao() {
        return notificationChannelsDao;
    }

    public TaskHistoryDao getTaskHistoryDao() {return taskHistoryDao;}

    public TaskNotesDao getTaskNotesDao() {
		return taskNotesDao;
	}

    /**
     * Returns the DAO built for the BusinessProcessType entity; the next getter returns the one
     * for BusinessProcessTemplate.
     */
    public BuisnessProcessTypeDao getBuisnessProcessTypeDao() {
		return buisnessProcessTypeDao;
	}

	public BuisnessProcessTemplateDao getBuisnessProcessTemplateDao() {
		return buisnessProcessTemplateDao;
	}
	public DeadlineChangeReasonDao getDeadlineChangeReasonDao() {
		return deadlineChangeReasonDao;
	}

    /**
     * Returns the DAO for TaskDataField entities held in dataFieldDao. In onCreate, that table is
     * created after the TaskEvent table.
     */
    public TaskDataFieldDao getDataFieldDao() {
        return dataFieldDao;
    }

    public TaskEventDao getTaskEventDao() {
        return taskEventDao;
    }

	public AnalyticsTypeDao getAnalyticsTypeDao() {
		return analyticsTypeDao;
	}
	
	/**
	 * Returns the DAO built for AnalyticsElement rows; the entity name differs from the DAO name,
	 * so trace this table by the entity class.
	 */
	public AnalyticValuesDao getAnalyticValuesDao() {
		return analyticValuesDao;
	}

    public TaskAccessDao getTaskAccessDao() {
        return taskAccessDao;
    }
    /**
     * Like every getter here, it does no null check and no lazy creation, and it returns exactly
     * what the constructor stored.
     */
    public FileAttachmentsDao getFileAttachmentsDao(){return fileAttachmentsDao;}
    
}

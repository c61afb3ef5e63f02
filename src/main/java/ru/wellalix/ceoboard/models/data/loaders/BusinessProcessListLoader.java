/*
 * Supplies the list of business process templates to the base loader, which receives forceLoad.
 * Server data comes from a blocking API call made with the current user's password and address.
 * Saving replaces the stored data: for each template its data fields are deleted and then inserted
 * again, tagged with the template id. After that, the whole template table is cleared and refilled
 * with the new list.
 */
package ru.wellalix.ceoboard.models.data.loaders;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.database.BuisnessProcessTemplateDao;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.database.TaskDataFieldDao;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.responces.GetBuisnessProcessesResponse;

public class BusinessProcessListLoader extends PreBusinessProcessListLoader<BusinessProcessTemplate> {
    /**
     * Resolved once, when the loader is constructed, from the application singleton.
     */
    private DatabaseManager databaseManager = MyApp.getApp().getDataManager().getDatabase();

    public BusinessProcessListLoader(boolean forceLoad) {
        super(forceLoad);
    }

    @Override
    protected List<BusinessProcessTemplate> loadFromDataBase() throws Exception {
        BuisnessProcessTemplateDao buisnessProcessTemplateDao = databaseManager.getDatabaseHelper().getBuisnessProcessTemplateDao();
        List<BusinessProcessTemplate> businessProcessTemplates = buisnessProcessTemplateDao.queryForAll();

        return businessProcessTemplates;
    }

    @Override
    protected List<BusinessProcessTemplate> loadFromServer() throws Exception {
        String password = MyApp.getApp().getCurrentUser().getPassword();
        String address = MyApp.getApp().getCurrentUser().getAddress();

        // blockingGet holds the calling thread until the response arrives, and a failed request
        // comes out of this method as an exception.
        GetBuisnessProcessesResponse buisnessProcessesSync = Querys.createApi(password, address).
                getBuisnessProcessesSync().blockingGet();
        return buisnessProcessesSync.getTemplates();
    }

    @Override
    protected void saveToDataBase(List<BusinessProcessTemplate> data) throws Exception {
        // Field rows are replaced one template at a time, keyed by each incoming template id, so
        // only fields of templates in this list are touched.
        for (BusinessProcessTemplate template : data) {
            deleteOldDataFields(template);
            saveNewDataFields(template);
        }

        saveTemplates(data);
    }

    private void deleteOldDataFields(BusinessProcessTemplate template) throws SQLException {
        TaskDataFieldDao taskDataFieldDao = databaseManager.getDatabaseHelper().getDataFieldDao();
        DeleteBuilder<TaskDataField, String> builder = taskDataFieldDao.deleteBuilder();
        builder.where().eq("processTemplateId", template.getId());
        builder.delete();
    }

    private void saveNewDataFields(BusinessProcessTemplate template) throws SQLException {
        // Ids are set before the insert so the rows can later be found by processTemplateId.
        fillDataFieldTemplateIds(template);

        TaskDataFieldDao taskDataFieldDao = databaseManager.getDatabaseHelper().getDataFieldDao();
        taskDataFieldDao.create(template.getTaskDataFields());
    }

    private void fillDataFieldTemplateIds(BusinessProcessTemplate template) {
        for (TaskDataField dataField : template.getTaskDataFields()) {
            dataField.setProcessTemplateId(template.getId());
        }
    }

    private void saveTemplates(List<BusinessProcessTemplate> data) throws SQLException {
        BuisnessProcessTemplateDao buisnessProcessTemplateDao = databaseManager.getDatabaseHelper().getBuisnessProcessTemplateDao();
        // Clearing the table first makes it match the server list exactly, so a template absent
        // from data disappears.
        buisnessProcessTemplateDao.deleteAll();
        buisnessProcessTemplateDao.create(data);
    }
}

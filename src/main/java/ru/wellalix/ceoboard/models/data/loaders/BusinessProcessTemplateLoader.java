/*
 * Emits one business process template by id, reading the local database first and asking the
 * server only when no stored copy exists. A stored template is combined with its data fields,
 * found by processTemplateId. From the server, the full template list is fetched with a blocking
 * call and searched by id. Fields with no type become UNSUPPORTED, and the template is stored
 * before it is emitted. The stream completes with no item when neither source has the id, and any
 * thrown error goes to onError.
 */
package ru.wellalix.ceoboard.models.data.loaders;

import com.j256.ormlite.stmt.DeleteBuilder;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.sql.SQLException;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.database.BuisnessProcessTemplateDao;
import ru.wellalix.ceoboard.models.database.DatabaseHelper;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.database.TaskDataFieldDao;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.entity.enums.DataFieldType;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.responces.GetBuisnessProcessesResponse;

public class BusinessProcessTemplateLoader implements ObservableOnSubscribe<BusinessProcessTemplate> {
    private User user = MyApp.getApp().getCurrentUser();
    private boolean forceLoad = false;
    private String templateId;

    public BusinessProcessTemplateLoader(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<BusinessProcessTemplate> emitter) throws Exception {
        try {
            BusinessProcessTemplate template = loadFromDatabase();
            // A template found locally is emitted without contacting the server, so a stored copy
            // is not refreshed here.
            if (template == null){
                template = loadFromServer();
                saveToDatabase(template);
                // A null result means the server list had no template with this id, and the stream
                // ends without an item.
                if(template == null){
                    emitter.onComplete();
                }
                else {
                    emitter.onNext(template);
                }
            }
            else {
                emitter.onNext(template);
            }

            emitter.onComplete();
        } catch (Throwable e) {
            emitter.onError(e);
        }
    }

    private BusinessProcessTemplate loadFromDatabase() throws SQLException {
        DatabaseManager database = MyApp.getApp().getDataManager().getDatabase();
        DatabaseHelper databaseHelper = database.getDatabaseHelper();
        BuisnessProcessTemplateDao buisnessProcessTemplateDao = databaseHelper.getBuisnessProcessTemplateDao();

        BusinessProcessTemplate template = buisnessProcessTemplateDao.queryForId(templateId);
        // A null template is returned as is, without fields.
        fillBusinessProcessTemplate(databaseHelper, template);

        return template;
    }

    private void fillBusinessProcessTemplate(DatabaseHelper databaseHelper, BusinessProcessTemplate template) throws SQLException {
        if(template != null){
            TaskDataFieldDao dataFieldDao = databaseHelper.getDataFieldDao();
            // Fields are looked up by the requested templateId. A null result from the query
            // leaves the template's field list unchanged.
            List<TaskDataField> fields = dataFieldDao.queryForEq("processTemplateId", templateId);
            if(fields != null){
                template.setTaskDataFields(fields);
            }
        }
    }

    private BusinessProcessTemplate loadFromServer(){
        GetBuisnessProcessesResponse apiResponse = Querys.createApi(user.getPassword(), user.getAddress()).
                getBuisnessProcessesSync().
                blockingGet();

        if(apiResponse != null){
            // Linear search over the server's templates, where the first id match wins. A null
            // response yields null.
            for (BusinessProcessTemplate template : apiResponse.getTemplates()) {
                if(template.getId().equals(templateId)){
                    for (TaskDataField tdf: template.getTaskDataFields()) {
                        // Fields that arrive without a type get UNSUPPORTED, so this template is
                        // stored and emitted with a non-null type on each field.
                        if(tdf.getType() == null){
                            tdf.setType(DataFieldType.UNSUPPORTED);
                        }
                    }
                    return template;
                }
            }
        }

        return null;
    }

    /**
     * Upserts the template, then replaces its field rows: rows with this processTemplateId are
     * deleted, and each field is inserted with that id. Database errors are not passed on to the
     * caller.
     */
    private void saveToDatabase(BusinessProcessTemplate template) {
        if (template == null) {
            return;
        }
        DatabaseManager database = MyApp.getApp().getDataManager().getDatabase();
        DatabaseHelper databaseHelper = database.getDatabaseHelper();
        BuisnessProcessTemplateDao buisnessProcessTemplateDao = databaseHelper.getBuisnessProcessTemplateDao();
        try {
            buisnessProcessTemplateDao.createOrUpdate(template);

            TaskDataFieldDao dataFieldDao = databaseHelper.getDataFieldDao();

            //delete
            DeleteBuilder<TaskDataField, String> builder = dataFieldDao.deleteBuilder();
            builder.where().eq("processTemplateId", template.getId());
            builder.delete();

            //save
            for (TaskDataField tdf : template.getTaskDataFields()){
                tdf.setProcessTemplateId(template.getId());
                dataFieldDao.create(tdf);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            try {
                // Removing the template row makes the next loadFromDatabase return null, so the
                // next subscription fetches from the server again. A failure of this delete is
                // swallowed.
                buisnessProcessTemplateDao.deleteById(template.getId());
            } catch (SQLException ignored) {
            }
        }

    }
}

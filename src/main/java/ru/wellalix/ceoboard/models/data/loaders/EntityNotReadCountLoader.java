/*
 * Counts unread or pending items across five tables and emits them as one map keyed by number,
 * then completes. Reports count when unread and not folders, orders when their status is
 * COMPLETED, tasks when isRead is false, notifications when unread, and team entries when their
 * role is the string invited. Any database error goes to onError instead of being thrown.
 */
package ru.wellalix.ceoboard.models.data.loaders;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.models.database.DatabaseHelper;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.enums.OrderStatus;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;

public class EntityNotReadCountLoader implements ObservableOnSubscribe<Map<Long, Integer>> {
    private DatabaseHelper databaseHelper;

    public EntityNotReadCountLoader(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<Map<Long, Integer>> emitter) throws Exception {
        try {
            // countOf returns a long, and the int cast lets the value box to Integer for the map;
            // a count above Integer.MAX_VALUE would wrap.
            int reportsCount = (int) databaseHelper.getReportDao().queryBuilder()
                    .where().eq("read", false)
                    .and().ne("type", ReportType.FOLDER)
                    .countOf();

            int ordersCount = (int) databaseHelper.getOrdersDao().queryBuilder()
                    .where().eq("status", OrderStatus.COMPLETED)
                    .countOf();

            int tasksCount = (int) databaseHelper.getTasksDao().queryBuilder()
                    .where().eq("isRead", false)
                    .countOf();

            int notificationsCount = (int) databaseHelper.getNotificationsDao().queryBuilder().
                    where().eq("read", false).
                    countOf();

            int invitesCount = (int) databaseHelper.getTeamDao().queryBuilder().
                    where().eq("role", "invited").
                    countOf();

            // Each subscription builds a new map with exactly five entries; a count of zero is
            // still present.
            Map<Long, Integer> map = new HashMap<>();

            // keys are the dashboard pin types
            map.put( 106L,  reportsCount);
            map.put( 104L, ordersCount);
            map.put( 101L, tasksCount);
            map.put( 102L, notificationsCount);
            map.put( 108L,  invitesCount);

            emitter.onNext(map);
            emitter.onComplete();

        } catch (Exception e) {
            emitter.onError(e);
        }
    }


    private void test() throws Exception{
        List<Report> reports = databaseHelper.getReportDao().queryForAll();
        for (int i = 0; i < reports.size(); i++) {
            Report r = reports.get(i);
            if(i%2 == 0 && !r.getType().equals(ReportType.FOLDER)){
                r.setRead(false);
                databaseHelper.getReportDao().update(r);
            }
        }
    }
}

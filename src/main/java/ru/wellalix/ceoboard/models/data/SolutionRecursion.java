/*
 * Treats a flat list of reports as a tree linked by parent ids, starting from the root level whose
 * parent is the empty string, and stores a per-folder aggregate on each folder. One pass counts
 * the non-folder reports below each folder; the other flags folders that hold any unread report.
 */
package ru.wellalix.ceoboard.models.data;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;

public class SolutionRecursion {


    public static void solutionSizeInFolder(List<Report> reportList) {
        recursion(reportList, "");
    }


    /**
     * Returns the number of non-folder reports under parentId at any depth; a folder adds its own
     * total, not itself. Example: the root holds folder F and report A, and F holds B and C, so F
     * gets 2 and the root returns 3. Parent links must not form a cycle, or the recursion never
     * ends, and every report needs a non-null parent.
     */
    public static int recursion(List<Report> listReports, String parentId) {

        int i = 0;

        for (int y = 0; y< listReports.size(); y++) {
            Report c = listReports.get(y);


            if(c.getType() == ReportType.FOLDER && c.getParent().equals(parentId)) {
                c.setCountItems(recursion(listReports, c.getRepid()));
                i += c.getCountItems();


            }else if(c.getType() != ReportType.FOLDER && c.getParent().equals(parentId)){
                i++;
            }

        }
        return i;
    }


    //проверка прочитанности отчетов
    public static void solutionReadReportInFolder(List<Report> reportList) {
        recursionRead(reportList, "");
    }

    /**
     * Returns true when any non-folder report under parentId, at any depth, has isRead() false,
     * and stores each folder's own result with setIsReadInfolder. Once the result is true, later
     * folders still get their own flag set but cannot turn it back to false.
     */
    public static boolean recursionRead(List<Report> listReports, String parentId) {

        boolean isRead = false;

        for (int y = 0; y< listReports.size(); y++) {
            Report c = listReports.get(y);


            if(c.getType() == ReportType.FOLDER && c.getParent().equals(parentId)) {
                c.setIsReadInfolder(recursionRead(listReports, c.getRepid()));


                if(!isRead){
                    isRead = c.isReadInFolder();
                }


            }else if(c.getType() != ReportType.FOLDER && c.getParent().equals(parentId) && !c.isRead()){
                isRead = true;
            }

        }
        return isRead;
    }
}

/*
 * Holds the callbacks the presenter uses to show report fields and to open a person's card; the
 * fragment implements them.
 */
package ru.wellalix.ceoboard.ui.reports.info;

public interface ReportInfoView {

    public void setTitle(String title);
    public void setChief(String chief, String path);
    public void setAuthor(String author, String path);
    public void setUpdated(int updated);
    public void setDescription(String description);
    void openPeople(String peopleId, String reportId);

    void setDivision(String title);
}

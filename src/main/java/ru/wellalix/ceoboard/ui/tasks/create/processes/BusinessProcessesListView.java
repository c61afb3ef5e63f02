/*
 * Callbacks the presenter uses to drive the template list screen: show templates, open the task
 * form for a chosen template, close the screen, and toggle loading.
 */
package ru.wellalix.ceoboard.ui.tasks.create.processes;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface BusinessProcessesListView extends BasePresenter.BaseView {
    void setTemplates(List<BusinessProcessTemplate> templates);

    void openNewTemplate(BusinessProcessTemplate businessProcessTemplate);

    void close();

    void setLoading(boolean loading);
}

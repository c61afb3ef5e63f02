/*
 * Extends CEOBoardResponse with business process types and templates, read from the "types" and
 * "templates" keys by field name. Both lists are exposed only through getters.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessType;

public class GetBuisnessProcessesResponse extends CEOBoardResponse{
    private List<BusinessProcessType> types;
    private List<BusinessProcessTemplate> templates;

    public List<BusinessProcessType> getTypes() {
        return types;
    }

    public List<BusinessProcessTemplate> getTemplates() {
        return templates;
    }
}

/*
 * Response describing a monitor: an id, a list of pages and a list of child entries. Jackson skips
 * extra JSON keys, and with no setters the fields hold only what was parsed.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.monitor.MonitorChildren;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorPage;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMonitorResponse {
    private String id;
    private List<MonitorPage> pages;
    private List<MonitorChildren> children;

    public String getId() {
        return id;
    }

    public List<MonitorPage> getPages() {
        return pages;
    }

    public List<MonitorChildren> getChildren() {
        return children;
    }

    /**
     * Labels itself Monitor in its string form rather than with the class name.
     */
    @Override
    public String toString() {
        return "Monitor{" +
                "id='" + id + '\'' +
                ", pages=" + pages +
                ", children=" + children +
                '}';
    }
}

/*
 * Business process type row keyed by id. Its title starts as a localized default read from the
 * app's string resources, so an instance can only be built once MyApp.getApp() is available; a
 * stored or parsed title then replaces it.
 */
package ru.wellalix.ceoboard.models.entity.tasks.business_processes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class BusinessProcessType {
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title = MyApp.getApp().getString(R.string.tasks_business_action_default_title);

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}

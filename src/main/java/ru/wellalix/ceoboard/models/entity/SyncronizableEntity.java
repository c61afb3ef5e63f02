/*
 * Gives subclasses two stored columns that OrmLite picks up from this superclass: a flag that is
 * true by default both in Java and as the column default, and a free-form JSON string.
 */
package ru.wellalix.ceoboard.models.entity;

import com.j256.ormlite.field.DatabaseField;

public class SyncronizableEntity {

    @DatabaseField(defaultValue = "true")
    private boolean syncronized = true;

    @DatabaseField
    private String creationJson;

    public void setCreationJson(String creationJson){
        this.creationJson = creationJson;
    }
    public String getCreationJson(){
        return creationJson;
    }

    public boolean isSyncronized() {
        return syncronized;
    }

    public void setSyncronized(boolean syncronized) {
        this.syncronized = syncronized;
    }
}

/*
 * A note on a task with its text, result, date and the author's id (JSON "person"), stored in its
 * own table. ORMLite assigns the numeric id when the row is inserted. taskId ties the note to its
 * task and is set by the caller. The author's People object is kept only in memory. Equality and
 * hashing use only the id, so notes not yet inserted all share id 0 and compare equal to each
 * other. The class implements Serializable, so standard Java serialization can write a note,
 * including authorOfNote.
 */
package ru.wellalix.ceoboard.models.entity.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.wellalix.ceoboard.models.entity.People;

@DatabaseTable
@JsonIgnoreProperties (ignoreUnknown = true)
public class TaskNote implements Serializable {

    // Generated by the database on insert; it stays 0 on an object that was never saved or loaded.
    @DatabaseField (generatedId = true)
    private long id;

    @DatabaseField
    private String taskId;

    @DatabaseField
    private String text;

    @DatabaseField
    private String result;

    @DatabaseField
    private long date;

    @DatabaseField
    @JsonProperty (value = "person")
    @SerializedName (value = "person")
    private String personId;

    // Not a column; attach it with setAuthorOfNote after loading.
    private People authorOfNote;


    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getText() {
        return text;
    }

    public String getResult() {
        return result;
    }

    public long getDate() {
        return date;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public People getAuthorOfNote() {
        return authorOfNote;
    }

    public void setAuthorOfNote(People authorOfNote) {
        this.authorOfNote = authorOfNote;
    }

    @Override
    public String toString() {
        return "TaskNote{" +
                "id=" + id +
                ", taskId='" + taskId + '\'' +
                ", text='" + text + '\'' +
                ", result='" + result + '\'' +
                ", date=" + date +
                ", personId='" + personId + '\'' +
                ", authorOfNote=" + authorOfNote +
                '}';
    }


    // Equal only when both are TaskNote of the same class with the same id; text and other fields
    // are ignored.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskNote taskNote = (TaskNote) o;

        return id == taskNote.id;

    }

    // Folds the 64-bit id into an int by XORing its high and low halves. Example: an id of
    // 4294967297 (high 1, low 1) gives 0x100000000, and the cast to int leaves 0.
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}

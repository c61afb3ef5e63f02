/*
 * Holds one report both as an OrmLite row in the "reports" table and as a Gson-mapped object, and
 * exposes its summary fields through ReportInfoProvider. Only fields marked with @DatabaseField
 * are stored. chiefObject, authorObject, divisionName, author_info, linkedChapterIds,
 * isReadInFolder and countItems have no column, so they are null, false or zero after a database
 * read until a caller sets them. author_info has a stored string counterpart, author_info_bd.
 * Equality and hashing use repid alone, so two instances with the same id but different content
 * count as equal.
 */
package ru.wellalix.ceoboard.models.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.enums.ReportType;

@DatabaseTable(tableName = "reports")
public class Report implements ReportInfoProvider{
    /**
     * Primary key, and the only field equals and hashCode use. Set it before a Report goes into a
     * HashSet or becomes a map key, and do not change it afterwards.
     */
    @DatabaseField(id = true)
    private String repid;
    @DatabaseField
    private String parent;
    /**
     * Stored as the constant's name rather than its ordinal, so reordering ReportType constants
     * leaves existing rows readable, but renaming one does not.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private ReportType type;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    /**
     * Gson reads the JSON key "is_read", while the database column keeps the field name.
     */
    @DatabaseField
    @SerializedName(value = "is_read")
    private boolean read;
    @DatabaseField
    private String division;
    @DatabaseField
    private String chief;
    @DatabaseField
    private String author;
    @DatabaseField
    private boolean noupdate;
    @DatabaseField
    private int validity;
    /**
     * Plain ints read from the JSON keys "created_at" and "updated_at". getUpdatedAt also serves
     * ReportInfoProvider.
     */
    @DatabaseField
    @SerializedName(value = "created_at")
    private int createdAt;
    @DatabaseField
    @SerializedName(value = "updated_at")
    private int updatedAt;
    /**
     * From here to author_info no field is a column. Gson can still fill linkedChapterIds from
     * "linked_chapters", but none of them survive a save and reload.
     */
    private People chiefObject;
    private boolean isReadInFolder;
    @SerializedName(value = "linked_chapters")
    private List<String> linkedChapterIds;
    private People authorObject;
    private String divisionName;
    /**
     * Kept only in memory; its stored form is the string author_info_bd. Nothing in this class
     * converts between the two, so code that saves or loads a Report must keep them in step.
     */
    private AuthorInfo author_info;
    @DatabaseField
    private String author_info_bd;
    @DatabaseField
    private boolean downloaded;

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public List<String> getLinkedChapterIds() {
        return linkedChapterIds;
    }

    public void setLinkedChapterIds(List<String> linkedChapterIds) {
        this.linkedChapterIds = linkedChapterIds;
    }

    public boolean isReadInFolder() {
        return isReadInFolder;
    }

    public void setIsReadInfolder(boolean isReadInfolder) {
        this.isReadInFolder = isReadInfolder;
    }

    /**
     * Starts at 0 and, like the fields above, has no column.
     */
    private int countItems = 0;

    public int getCountItems() {
        return countItems;
    }

    public void setCountItems(int countItems) {
        this.countItems = countItems;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public AuthorInfo getAuthor_info() {
        return author_info;
    }

    public void setAuthor_info(AuthorInfo authorInfo) {
        this.author_info = authorInfo;
    }


    public String getAuthor_info_bd() {
        return author_info_bd;
    }

    public void setAuthor_info_bd(String author_info_bd) {
        this.author_info_bd = author_info_bd;
    }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public ReportType getType() {
        return type;
    }

    public void setType(ReportType type) {
        this.type = type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    @Override
    public String getChief() {
        return chief;
    }

    public void setChief(String chief) {
        this.chief = chief;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isNoupdate() {
        return noupdate;
    }

    public void setNoupdate(boolean noupdate) {
        this.noupdate = noupdate;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Compares repid only. The getClass check means an instance of a subclass never equals a plain
     * Report. Two reports whose repid is null are equal. Example: ids "r1" and "r1" give !(!true),
     * which is true.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Report report = (Report) o;
        return !(repid != null ? !repid.equals(report.repid) : report.repid != null);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return repid != null ? repid.hashCode() : 0;
    }

    public void setChiefObject(People chiefObject) {
        this.chiefObject = chiefObject;
    }

    public People getChiefObject() {
        return chiefObject;
    }

    public People getAuthorObject() {
        return authorObject;
    }

    public void setAuthorObject(People authorObject) {
        this.authorObject = authorObject;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    /**
     * Leaves out linkedChapterIds, isReadInFolder, countItems and downloaded.
     */
    @Override
    public String toString() {
        return "Report{" +
                "repid='" + repid + '\'' +
                ", type=" + type +
                ", parent='" + parent + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", read=" + read +
                ", division='" + division + '\'' +
                ", chief='" + chief + '\'' +
                ", author='" + author + '\'' +
                ", noupdate=" + noupdate +
                ", validity=" + validity +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", chiefObject=" + chiefObject +
                ", authorObject=" + authorObject +
                ", divisionName='" + divisionName + '\'' +
                ", author_info=" + author_info +
                ", author_info_bd='" + author_info_bd + '\'' +
                '}';
    }
}

/*
 * Models one deal on a panel view. Gson fills it from API JSON, with @SerializedName renaming keys
 * such as dealid, color_fact and period_date. ORMLite stores its scalar columns keyed by id. The
 * issues, facts and results lists, the resolved People objects and the parent deal carry no
 * @DatabaseField, so ORMLite never stores them; they travel with the object and are filled from
 * JSON or through their setters. userId, ownerId and parentId keep the raw reference strings
 * beside those resolved objects.
 */
package ru.wellalix.ceoboard.models.entity.panel;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.People;

public class PanelDeal {
    /**
     * Primary key for ORMLite, read from the JSON key dealid; there is no setter, so it only
     * arrives through deserialization or a database load.
     */
    @SerializedName("dealid")
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String repId;
    @DatabaseField
    private String number;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    /**
     * The five color_* values are kept as the strings received; nothing here parses or checks
     * them.
     */
    @SerializedName("color_fact")
    @DatabaseField
    private String colorFact;
    @SerializedName("color_plan")
    @DatabaseField
    private String colorPlan;
    @SerializedName("color_crit")
    @DatabaseField
    private String colorCrit;
    @SerializedName("color_aim")
    @DatabaseField
    private String colorAim;
    @SerializedName("color_max")
    @DatabaseField
    private String colorMax;
    /**
     * Raw user reference from the JSON key user; the resolved People object lives separately in
     * userObject, and getUser returns that object, not this string.
     */
    @SerializedName("user")
    @DatabaseField
    private String userId;
    @SerializedName("owner")
    @DatabaseField
    private String ownerId;
    /**
     * Kept as a long exactly as received; no time-zone or unit conversion happens in this class.
     */
    @DatabaseField
    private long date;
    @SerializedName("period_date")
    @DatabaseField
    private long periodDate;
    @SerializedName("period_text")
    @DatabaseField
    private String periodText;
    /**
     * The nine int columns res through res8 come from JSON keys of the same names and are exposed
     * read-only, since only getters exist for them.
     */
    @DatabaseField
    private int res;
    @DatabaseField
    private int res1;
    @DatabaseField
    private int res2;
    @DatabaseField
    private int res3;
    @DatabaseField
    private int res4;
    @DatabaseField
    private int res5;
    @DatabaseField
    private int res6;
    @DatabaseField
    private int res7;
    @DatabaseField
    private int res8;
    @SerializedName("parent")
    @DatabaseField
    private String parentId;

    /**
     * Not a database column, so a deal loaded through ORMLite has null here until setIssues runs;
     * facts and results below behave the same way.
     */
    @SerializedName("issues")
    private List<PanelIssue> issues;

    @SerializedName("facts")
    private List<PanelFact> facts;

    @SerializedName("results")
    private List<PanelResult> results;

    private People userObject;
    private People ownerObject;
    private PanelDeal parentDeal;

    public List<PanelResult> getResults() {
        return results;
    }

    public List<PanelFact> getFacts() {
        return facts;
    }

    public List<PanelIssue> getIssues() {
        return issues;
    }

    public String getId() {
        return id;
    }

    public void setIssues(List<PanelIssue> issues) {
        this.issues = issues;
    }

    public void setFacts(List<PanelFact> facts) {
        this.facts = facts;
    }

    public void setResults(List<PanelResult> results) {
        this.results = results;
    }

    public String getRepId() {
        return repId;
    }

    public void setRepId(String repId) {
        this.repId = repId;
    }

    public int getRes() {
        return res;
    }

    public int getRes1() {
        return res1;
    }

    public int getRes2() {
        return res2;
    }

    public int getRes3() {
        return res3;
    }

    public int getRes4() {
        return res4;
    }

    public int getRes5() {
        return res5;
    }

    public int getRes6() {
        return res6;
    }

    public int getRes7() {
        return res7;
    }

    public int getRes8() {
        return res8;
    }


    /**
     * Returns the resolved People object, not the userId string, and gives null if setUser has not
     * been called.
     */
    public People getUser() {
        return userObject;
    }

    public People getOwner() {
        return ownerObject;
    }

    public long getPeriodDate() {
        return periodDate;
    }

    public String getPeriodText() {
        return periodText;
    }

    public long getDate() {
        return date;
    }

    public String getParentId() {
        return parentId;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public void setUser(People user) {
        this.userObject = user;
    }

    public void setOwner(People owner) {
        this.ownerObject = owner;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public String getColorFact() {
        return colorFact;
    }

    public String getColorPlan() {
        return colorPlan;
    }

    public String getColorCrit() {
        return colorCrit;
    }

    public String getColorAim() {
        return colorAim;
    }

    public String getColorMax() {
        return colorMax;
    }

    public PanelDeal getParentDeal() {
        return parentDeal;
    }

    public void setParentDeal(PanelDeal parentDeal) {
        this.parentDeal = parentDeal;
    }
}

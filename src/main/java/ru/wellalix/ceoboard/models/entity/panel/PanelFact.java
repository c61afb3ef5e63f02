/*
 * Holds one dated row of float measures for a deal (fact, crit, aim, plan and max), which Gson
 * reads from keys of the same names and ORMLite stores.
 */
package ru.wellalix.ceoboard.models.entity.panel;

import com.j256.ormlite.field.DatabaseField;

public class PanelFact {
    @DatabaseField
    private long date;
    @DatabaseField
    private float fact;
    @DatabaseField
    private float crit;
    @DatabaseField
    private float aim;
    @DatabaseField
    private float plan;
    @DatabaseField
    private float max;
    @DatabaseField
    private String dealId;

    public String getDealId() {
        return dealId;
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public long getDate() {
        return date;
    }

    public float getAim() {
        return aim;
    }


    public float getPlan() {
        return plan;
    }

    public float getCrit() {
        return crit;
    }


    public float getMax() {
        return max;
    }


    public float getFact() {
        return fact;
    }

}

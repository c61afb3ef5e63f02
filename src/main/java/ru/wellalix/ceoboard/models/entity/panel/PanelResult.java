/*
 * Holds one dated row of crit, aim, plan and max floats for a deal; Gson deserializes it and
 * ORMLite stores it. Unlike PanelFact, it carries no fact value.
 */
package ru.wellalix.ceoboard.models.entity.panel;

import com.j256.ormlite.field.DatabaseField;

public class PanelResult {
    @DatabaseField
    private long date;
    @DatabaseField
    private float crit;
    @DatabaseField
    private float aim;
    @DatabaseField
    private float plan;
    @DatabaseField
    private float max;
    /**
     * Ties the row to its deal and is assigned through setDealId.
     */
    @DatabaseField
    private String dealId;

    public String getDealId() {
        return dealId;
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public float getPlan() {
        return plan;
    }

    public float getCrit() {
        return crit;
    }

    public float getAim() {
        return aim;
    }

    public float getMax() {
        return max;
    }

    public long getDate() {
        return date;
    }
}

/*
 * Maps the agreement counts of a panel report's monitor preview to its own table row. The counts
 * come from JSON, and the repid from the owning report through setRepid.
 */
package ru.wellalix.ceoboard.models.entity.monitor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The preview of a panel report on a monitor: how many agreements there are and how many of them
 * go well. Keyed by repid, which the app sets.
 */
@DatabaseTable(tableName = "panel_results_monitor_preview")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PanelResultsMonitorPreview implements Serializable {

    /**
     * Primary key and the only link to the report. It stays null after parsing until setRepid is
     * called, and there is one row per report.
     */
    @DatabaseField(id = true)
    private String repid;

    /**
     * Held as a double, so the JSON may send a whole or a fractional number.
     */
    @DatabaseField
    @JsonProperty("agreements_well")
    private double agreementsWell;

    @DatabaseField
    @JsonProperty("agreements_total")
    private double agreementsTotal;

    public PanelResultsMonitorPreview() {
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public double getAgreementsWell() {
        return agreementsWell;
    }

    public double getAgreementsTotal() {
        return agreementsTotal;
    }

    /**
     * Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0, matching
     * the doubleToLongBits hashing below.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PanelResultsMonitorPreview that = (PanelResultsMonitorPreview) o;

        if (Double.compare(that.agreementsWell, agreementsWell) != 0) return false;
        if (Double.compare(that.agreementsTotal, agreementsTotal) != 0) return false;
        return repid != null ? repid.equals(that.repid) : that.repid == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = repid != null ? repid.hashCode() : 0;
        // Folds the 64 bits into an int by XORing the high half onto the low half.
        temp = Double.doubleToLongBits(agreementsWell);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(agreementsTotal);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}

/*
 * Enumerates report kinds by their JSON type string and gives each an Android string resource for
 * its label and a drawable for its icon. Both Jackson and Gson annotations name the same wire
 * values. SUPPORTED_REPORT_TYPES picks out the subset held apart from the full list.
 */
package ru.wellalix.ceoboard.models.entity.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.wellalix.ceoboard.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum ReportType {
    /**
     * ANY is annotated with the empty string as its wire value, and it is not in
     * SUPPORTED_REPORT_TYPES.
     */
    @JsonProperty("")
    @SerializedName("")
    ANY(R.string.report_type_any, R.drawable.ic_all_reports),

    @JsonProperty("kpi")
    @SerializedName("kpi")
    KPI(R.string.report_type_kpi, R.drawable.ic_kpi_svg),

    @JsonProperty("rating")
    @SerializedName("rating")
    RATING(R.string.report_type_rating, R.drawable.ic_rating_svg),

    @JsonProperty("dashboard")
    @SerializedName("dashboard")
    DASHBOARD(R.string.report_type_dashboard, R.drawable.ic_panel_svg),

    @JsonProperty("panel")
    @SerializedName("panel")
    PANEL(R.string.report_type_panel, R.drawable.ic_panel_rezult_svg),

    /**
     * TREND uses the same label and icon resources as PANEL, and TABLE shares that icon, so these
     * render alike wherever only the resources are shown.
     */
    @JsonProperty("trend")
    @SerializedName("trend")
    TREND(R.string.report_type_panel, R.drawable.ic_panel_rezult_svg),

    @JsonProperty("table")
    @SerializedName("table")
    TABLE(R.string.report_type_table, R.drawable.ic_panel_rezult_svg),

    @JsonProperty("folder")
    @SerializedName("folder")
    FOLDER(R.string.report_type_folder, R.drawable.ic_folder_svg);

    /**
     * LinkedHashSet keeps insertion order, so iteration yields KPI, PANEL, RATING, DASHBOARD,
     * FOLDER, TREND, which is not declaration order; ANY and TABLE are left out. The double-brace
     * form builds an anonymous subclass.
     */
    public static final Set<ReportType> SUPPORTED_REPORT_TYPES = new LinkedHashSet<ReportType>() {{
        add(KPI);
        add(PANEL);
        add(RATING);
        add(DASHBOARD);
        add(FOLDER);
        add(TREND);
    }};

    /**
     * Both ints are generated R resource ids, not text or image data.
     */
    private int nameResId;
    private int iconRes;

    ReportType(int nameResId, int iconRes) {
        this.nameResId = nameResId;
        this.iconRes = iconRes;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconRes() {
        return iconRes;
    }
}

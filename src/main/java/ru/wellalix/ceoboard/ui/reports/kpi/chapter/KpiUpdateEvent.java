/*
 * Has no fields or behaviour, so an instance carries nothing but its type.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

public class KpiUpdateEvent {

    public KpiUpdateEvent() {

    }
}

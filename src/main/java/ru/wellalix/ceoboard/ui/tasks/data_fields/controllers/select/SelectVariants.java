/*
 * Holds identifiers for three reference dictionaries; ID_GROUPS is declared as CharSequence, the
 * other two as String.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.select;

public class SelectVariants {
    public static final String ID_DEADLINE_CHANGE_REASON = "deadline_change_request_reasons";
    public static final CharSequence ID_GROUPS = "groups";
    public static final String ID_ORGUNITS = "orgunits";
}

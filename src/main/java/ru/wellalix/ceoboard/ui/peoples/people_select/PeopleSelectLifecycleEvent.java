/*
 * An immutable event that carries one lifecycle state code; the people-select fragment posts it on
 * the app's Rx bus when it is created, destroyed and closed.
 */
package ru.wellalix.ceoboard.ui.peoples.people_select;

public class PeopleSelectLifecycleEvent {

    public static final int ON_CREATE = 1;
    public static final int ON_CREATE_VIEW = 2;
    public static final int ON_START = 3;
    public static final int ON_STOP = 4;
    public static final int ON_DESTROY_VIEW = 5;
    public static final int ON_DESTROY = 6;
    public static final int ON_CLOSE = 7;

    public final int state;

    public PeopleSelectLifecycleEvent(int state) {
        this.state = state;
    }
}

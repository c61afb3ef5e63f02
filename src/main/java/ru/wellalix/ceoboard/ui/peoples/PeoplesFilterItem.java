package ru.wellalix.ceoboard.ui.peoples;

/**
 * One entry of the people screens' filter spinner (people, groups, divisions).
 */
public class PeoplesFilterItem {

    private final String name;

    public PeoplesFilterItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

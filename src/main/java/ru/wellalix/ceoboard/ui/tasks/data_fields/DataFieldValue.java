package ru.wellalix.ceoboard.ui.tasks.data_fields;

/**
 * The value a data field controller gives, under the key it is sent with (the field id for most
 * fields). T is the controller's value type: a String, a Boolean, a number, a date in seconds, a
 * person or a list of them.
 */
public class DataFieldValue<T> {

    private final String title;
    private final T value;

    public DataFieldValue(String title, T value) {
        this.title = title;
        this.value = value;
    }

    /**
     * The key the value is sent under.
     */
    public String getTitle() {
        return title;
    }

    /**
     * May be null when nothing was entered.
     */
    public T getValue() {
        return value;
    }
}

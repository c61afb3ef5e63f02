package ru.wellalix.ceoboard.ui.abstracts;

/**
 * Описывает любое событие, в котором содержится выбранный элемент
 */
public class EventSelectItem {

    /**
     * Id of the selected item; null until the setter is called.
     */
    String idSelectedItem;

    public String getIdSelectedItem() {
        return idSelectedItem;
    }

    public void setIdSelectedItem(String idSelectedItem) {
        this.idSelectedItem = idSelectedItem;
    }
}

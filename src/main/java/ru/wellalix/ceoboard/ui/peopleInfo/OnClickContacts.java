package ru.wellalix.ceoboard.ui.peopleInfo;

/**
 * Receives the contact value that was tapped in a contacts row.
 */
public interface OnClickContacts {
    void clickPhone(String phone);
    void clickSMS(String number);
    void clickMail(String mail);
}

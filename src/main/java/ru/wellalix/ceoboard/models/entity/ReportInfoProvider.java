/*
 * Lets code read a report's title, description, division, chief, author and update time without
 * depending on Report itself.
 */
package ru.wellalix.ceoboard.models.entity;

public interface ReportInfoProvider {
    String getTitle();

    String getDescription();

    String getDivision();

    String getChief();

    String getAuthor();

    int getUpdatedAt();
}

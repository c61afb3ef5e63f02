package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A person of the company, from the "people" list of GET company (Jackson) or of a
 * CEOBoardResponse (Gson). Field names are the JSON keys. Contacts are stored in their own
 * table and attached after a read.
 */
@DatabaseTable(tableName = "people")
@JsonIgnoreProperties(ignoreUnknown = true)
public class People implements Serializable {

    /**
     * Bundle key and search type tag of a person. Callers compare it with ==, so always pass this
     * constant.
     */
    public static final String ID_PEOPLE = "ID_PEOPLE";

    // Primary key, and the only field used by equals and hashCode.
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String firstname;

    @DatabaseField
    private String middlename;

    @DatabaseField
    private String lastname;

    @DatabaseField
    private String position;

    @DatabaseField
    private String photo;

    @DatabaseField
    @JsonProperty("photo_500")
    @SerializedName("photo_500")
    private String photo_500;

    // The id of the person's division.
    @DatabaseField
    private String division;

    @DatabaseField
    private boolean available;

    @DatabaseField
    @JsonProperty("in_program")
    @SerializedName("in_program")
    private boolean in_program;

    // Set from GET people/favorites, not from the company list.
    @DatabaseField
    private boolean favorite;

    // Not a column here. Each Contacts row carries its owner's id instead.
    @JsonProperty("contacts")
    @SerializedName("contacts")
    private List<Contacts> contacts;

    // The fields from here down are runtime-only, with no columns.
    // Header letter of the alphabetical list, "" when the previous person starts the same way.
    private transient String character;

    // True while the person is shown in the favourites block of the list.
    private transient boolean favoriteBack;

    private transient boolean selected;

    public People() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getMiddlename() {
        return middlename;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    /**
     * "Firstname Lastname", leaving out a missing part; the full name when both are missing.
     */
    @JsonIgnore
    public String getFirstLastName() {
        StringBuilder sb = new StringBuilder();
        if (firstname != null && !firstname.isEmpty()) {
            sb.append(firstname);
        }
        if (lastname != null && !lastname.isEmpty()) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(lastname);
        }
        return sb.length() > 0 ? sb.toString() : name;
    }

    public String getPosition() {
        return position;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto_500() {
        return photo_500;
    }

    public String getDivision() {
        return division;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isIn_program() {
        return in_program;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public List<Contacts> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contacts> contacts) {
        this.contacts = contacts;
    }

    /**
     * The value of the first "email" contact, or null when there is none.
     */
    @JsonIgnore
    public String getEmail() {
        if (contacts != null) {
            for (Contacts contact : contacts) {
                if ("email".equals(contact.getType()) && contact.getValue() != null) {
                    return contact.getValue();
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    @JsonIgnore
    public boolean isFavoriteBack() {
        return favoriteBack;
    }

    public void setFavoriteBack(boolean favoriteBack) {
        this.favoriteBack = favoriteBack;
    }

    @JsonIgnore
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // By id only: the search joins its per-word results with distinct() and retainAll().
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        People people = (People) o;

        return id != null ? id.equals(people.id) : people.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}

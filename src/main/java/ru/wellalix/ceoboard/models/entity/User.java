package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user of one account. Read from the "user" object of the sign-in reply (field
 * names are the JSON keys) and kept in the Android account's user data, not in the database.
 * login, password (its SHA-1), address, server_name, demo, smb and pincode are set by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    private String id;
    private String login;
    private String name;
    private String firstname;
    private String middlename;
    private String lastname;
    private String alias;
    private String position;
    private String photo;
    private String division;
    private boolean available;

    // Whether this account is the current one on the device.
    @JsonProperty("in_program")
    @SerializedName("in_program")
    private boolean in_program;

    private String password;
    private String address;
    private boolean demo;

    @JsonProperty("server_name")
    @SerializedName("server_name")
    private String server_name;

    private boolean smb;

    // Milliseconds since the epoch; 0 when no promo code was activated.
    private long promoCodeEndPeriodDate;

    private String pincode;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getMiddlename() {
        return middlename == null ? "" : middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isIn_program() {
        return in_program;
    }

    public void setIn_program(boolean in_program) {
        this.in_program = in_program;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public boolean isSmb() {
        return smb;
    }

    public void setSmb(boolean smb) {
        this.smb = smb;
    }

    public long getPromoCodeEndPeriodDate() {
        return promoCodeEndPeriodDate;
    }

    public void setPromoCodeEndPeriodDate(long promoCodeEndPeriodDate) {
        this.promoCodeEndPeriodDate = promoCodeEndPeriodDate;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * True when a non-empty pincode is stored for this account.
     */
    public boolean isPincodeSettedUp() {
        return pincode != null && !pincode.isEmpty();
    }

    /**
     * True when a pincode is set up and equals the one entered.
     */
    public boolean checkPincode(String pincode) {
        return isPincodeSettedUp() && this.pincode.equals(pincode);
    }

    /**
     * The same account: equal id, login and server address. The account list and the
     * account-change check compare users read at different times, so identity is not enough.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (id != null ? !id.equals(user.id) : user.id != null) return false;
        if (login != null ? !login.equals(user.login) : user.login != null) return false;
        return address != null ? address.equals(user.address) : user.address == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (login != null ? login.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }
}

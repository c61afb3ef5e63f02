/*
 * Body for signing in with a login, a password and a device name, the device name sent under
 * device_name.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

public class SignIn {
    private String login;
    private String password;
    private String device_name;

    /**
     * Leaves all three fields null.
     */
    public SignIn() {}

    public SignIn(String login, String password, String deviceName) {
        this.login = login;
        this.password = password;
        this.device_name = deviceName;
    }
}

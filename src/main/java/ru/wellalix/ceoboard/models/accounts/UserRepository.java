/*
 * Stores each app user as an Android system account of the app's own type, named by the login,
 * with every User field kept as a string in that account's user data under the FIELD_ keys. Users
 * are addressed by their position in getAccounts(), and the in_program value marks the current
 * one. Reads build a new User from those strings, so changes to a returned User are only kept
 * after saveUserData.
 */
package ru.wellalix.ceoboard.models.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.User;

/**
 * Репозитарий аккаунтов пользователя.
 */
public class UserRepository {
    private static final String FIELD_ID = "id";
    private static final String FIELD_AVAILABLE = "available";
    private static final String FIELD_IN_PROGRAM = "in_program";
    private static final String FIELD_DIVISION = "division";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_FIRST_NAME = "firstname";
    private static final String FIELD_MIDDLE_NAME = "middlename";
    private static final String FIELD_LAST_NAME = "lastname";
    private static final String FIELD_ALIAS = "alias";
    private static final String FIELD_POSITION = "position";
    private static final String FIELD_PHOTO = "photo";
    private static final String FIELD_PASSWORD = "password";
    private static final String FIELD_ADDRESS = "address";
    private static final String FIELD_IS_DEMO = "isDemo";
    private static final String FIELD_SERVER_NAME = "server_name";
    private static final String FIELD_SMB = "smb";
    private static final String FIELD_PROMOCODE_END_PERIOD_DATE = "promo_end_date";
    private static final String FIELD_PINCODE = "pincode";

    private Context context;

    /**
     * Конструктор.
     */
    public UserRepository(Context context) {
        // The application context is kept, which lives as long as the process rather than one
        // screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Сохранение аккаунта пользователя.
     *
     * @param user Аккаунт пользователя.
     */
    void saveUser(User user) {
        // An existing system account with this login is reused, so signing in again with the same
        // login overwrites its data; when the account can be neither added nor found, nothing is
        // saved.
        Account account = addAccountExplicitly(user.getLogin());
        if (account != null) {
            if (user.getName() == null) {
                user.setName("");
            }

            // An empty or missing first name takes the name, which by now is at least an empty
            // string.
            if (user.getFirstname() == null || user.getFirstname().isEmpty()) {
                user.setFirstname(user.getName());
            }

            if (user.getLastname() == null) {
                user.setLastname("");
            }

            if (user.getPincode() == null) {
                user.setPincode("");
            }

            // Data is written before the current flag is set, since setUserAsCurrent compares ids
            // read back from the stored accounts.
            this.saveUserData(user, account);
            this.setUserAsCurrent(user);
        }
    }

    /**
     * Сохранение данных аккаунта пользователя.
     *
     * @param user Аккаунт пользователя.
     * @param account Системный аккаунт.
     */
    private void saveUserData(User user, Account account) {
        // Booleans are stored as the text true or false, which getUserByIndex parses back with
        // Boolean.valueOf.
        this.setUserData(account, FIELD_ID, user.getId());
        this.setUserData(account, FIELD_AVAILABLE, String.valueOf(user.isAvailable()));
        this.setUserData(account, FIELD_IN_PROGRAM, String.valueOf(user.isIn_program()));
        this.setUserData(account, FIELD_DIVISION, user.getDivision());
        this.setUserData(account, FIELD_NAME, user.getName());
        this.setUserData(account, FIELD_FIRST_NAME, user.getFirstname());
        this.setUserData(account, FIELD_MIDDLE_NAME, user.getMiddlename());
        this.setUserData(account, FIELD_LAST_NAME, user.getLastname());
        this.setUserData(account, FIELD_ALIAS, user.getAlias());
        this.setUserData(account, FIELD_POSITION, user.getPosition());
        this.setUserData(account, FIELD_PHOTO, user.getPhoto());
        this.setUserData(account, FIELD_PASSWORD, user.getPassword());
        this.setUserData(account, FIELD_ADDRESS, user.getAddress());
        this.setUserData(account, FIELD_IS_DEMO, String.valueOf(user.isDemo()));
        this.setUserData(account, FIELD_SERVER_NAME, user.getServer_name());
        this.setUserData(account, FIELD_SMB, String.valueOf(user.isSmb()));
        this.setUserData(account, FIELD_PROMOCODE_END_PERIOD_DATE, String.valueOf(user.getPromoCodeEndPeriodDate()));
        this.setUserData(account, FIELD_PINCODE, user.getPincode());
    }

    public void saveUserData(User user) {
        // Finds the system account by stored id, not by index; a user with no matching account is
        // not saved.
        Account account = getAccountOfUser(user);
        if (account != null) {
            saveUserData(user, account);
        }
    }

    /**
     * Выбор аккаунта пользователя в качестве текущего.
     *
     * @param currentUser Текущий аккаунт.
     */
    private void setUserAsCurrent(User currentUser) {
        // Sets the in-memory flag, then rewrites in_program on every account: true only where the
        // stored id equals this user's id. With stored ids A and B and current user B, A gets
        // false and B true. The current user's id must not be null.
        currentUser.setIn_program(true);
        Account[] accounts = getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            this.setUserData(accounts[i], FIELD_IN_PROGRAM,
                    String.valueOf(currentUser.getId().equals(this.getUserByIndex(i).getId())));
        }
    }

    /**
     * Получение списка аккаунтов в системе.
     *
     * @return Список аккаунтов в системе.
     */
    public ArrayList<User> getUsers() {
        // One User per system account, in getAccounts() order, so list positions match the indices
        // used elsewhere.
        Account[] accounts = getAccounts();
        ArrayList<User> users = new ArrayList<>();
        for (int i = 0; i < accounts.length; i++) {
            users.add(getUserByIndex(i));
        }
        return users;
    }

    /**
     * Получение текущего аккаунта.
     *
     * @return Аккаунт.
     */
    public User getUser() {
        // With no flagged account the first one is returned; with no accounts at all the result is
        // null.
        return this.getUserByIndex(getUserIndex());
    }

    /**
     * Установка аккаунта как текущего.
     *
     * @param index Индекс аккаунта.
     */
    public void selectUser(int index) {
        Account[] accounts = getAccounts();
        // An index outside 0..length-1 leaves the flags and currentAccount unchanged.
        if (accounts.length != 0 && accounts.length > index && index >= 0) {
            for (int i = 0; i < accounts.length; i++) {
                this.setUserData(accounts[i], FIELD_IN_PROGRAM, String.valueOf(index == i));
            }
            // Also rebuilds the Account held by the application's AccountManager for the selected
            // user.
            MyApp.getApp().getAccountManager().setCurrentAccount(getUserByIndex(index));
        }
    }

    /**
     * Получение индекса текущего аккаунта.
     *
     * @return Индекс текущего аккаунта.
     */
    public int getUserIndex() {
        // Result is the first flagged index, or 0 when none is flagged or there are no accounts.
        int currentUserId = 0;
        for (int i = 0; i < getAccounts().length; i++) {
            User user = this.getUserByIndex(i);
            if (user.isIn_program()) {
                currentUserId = i;
                break;
            }
        }
        return currentUserId;
    }

    /**
     * Проверка наличия в системе аккаунта CEOboard облака.
     *
     * @return Результат проверки.
     */
    public Boolean containsSmbUser() {
        Boolean containsSmbUser = false;
        Account[] accounts = getAccounts();
        for (Account account : accounts) {
            // A missing value reads as null, and Boolean.valueOf(null) is false.
            if (Boolean.valueOf(getUserData(account, FIELD_SMB))) {
                containsSmbUser = true;
                break;
            }
        }
        return containsSmbUser;
    }

    /**
     * Получение по индексу указанного аккаунта.
     *
     * @return Аккаунт.
     */
    public User getUserByIndex(int index) {
        Account[] accounts = getAccounts();
        User user = null;
        // Returns null for any index outside 0..length-1, which covers every index when there are
        // no accounts.
        if (accounts.length != 0 && accounts.length > index && index >= 0) {
            Account account = accounts[index];
            user = new User();
            user.setId(this.getUserData(account, FIELD_ID));
            user.setAvailable(Boolean.valueOf(this.getUserData(account, FIELD_AVAILABLE)));
            user.setIn_program(Boolean.valueOf(this.getUserData(account, FIELD_IN_PROGRAM)));
            user.setDivision(this.getUserData(account, FIELD_DIVISION));
            user.setName(this.getUserData(account, FIELD_NAME));
            user.setFirstname(this.getUserData(account, FIELD_FIRST_NAME));
            user.setMiddlename(this.getUserData(account, FIELD_MIDDLE_NAME));
            user.setLastname(this.getUserData(account, FIELD_LAST_NAME));
            user.setAlias(this.getUserData(account, FIELD_ALIAS));
            user.setPosition(this.getUserData(account, FIELD_POSITION));
            user.setPhoto(this.getUserData(account, FIELD_PHOTO));
            user.setPassword(this.getUserData(account, FIELD_PASSWORD));
            user.setAddress(this.getUserData(account, FIELD_ADDRESS));
            user.setDemo(Boolean.valueOf(this.getUserData(account, FIELD_IS_DEMO)));
            user.setServer_name(this.getUserData(account, FIELD_SERVER_NAME));
            user.setSmb(Boolean.valueOf(this.getUserData(account, FIELD_SMB)));
            user.setPincode(this.getUserData(account, FIELD_PINCODE));

            String promocodeEndPeriodDate = this.getUserData(account, FIELD_PROMOCODE_END_PERIOD_DATE);
            // The promo end date is set only when a non-empty value is stored; otherwise the User
            // keeps its default.
            if (promocodeEndPeriodDate != null &&
                    !promocodeEndPeriodDate.isEmpty()) {
                user.setPromoCodeEndPeriodDate(Long.valueOf(promocodeEndPeriodDate));
            }
        }
        return user;
    }

    /**
     * Удаление аккаунта пользователя.
     *
     * @param index Индекс аккаунта.
     */
    @SuppressWarnings("deprecation")
    public void deleteUser(int index) {
        Account[] accounts = getAccounts();
        if (accounts.length != 0) {
            // API 22 and later use the four-argument removeAccount, older versions the deprecated
            // three-argument form; with no callback passed, the removal result is not observed
            // here.
            if (Build.VERSION.SDK_INT >= 22) {
                AccountManager.get(context).removeAccount(accounts[index], null, null, null);
            } else {
                AccountManager.get(context).removeAccount(accounts[index], null, null);
            }
        }
    }

    /**
     * Добавление нового системного аккаунта.
     *
     * @param login Логин аккаунта.
     */
    private Account addAccountExplicitly(String login) {
        // addAccountExplicitly returns false when an account with the same name and type already
        // exists; the contains check then keeps that account, because Account equality compares
        // name and type. Null is returned only when it is neither added nor present.
        Account account = new Account(login, getAccountType());
        if (!AccountManager.get(context).addAccountExplicitly(account, null, null)
                && !Arrays.asList(getAccounts()).contains(account)) {
            account = null;
        }
        return account;
    }

    private String getAccountType() {
        return context.getString(R.string.account_type);
    }

    public Account[] getAccounts() {
        // This array's order is what every user index in this class and in AccountManager refers
        // to.
        return AccountManager.get(context).getAccountsByType(getAccountType());
    }

    /**
     * Получение системного аккаунта, связанного с указанным.
     *
     * @param user Аккаунт.
     * @return Системный аккаунт.
     */
    private Account getAccountOfUser(User user) {
        Account[] accounts = getAccounts();
        for (Account account : accounts) {
            // Returns the first account whose stored id equals the user's id.
            if (this.getUserData(account, FIELD_ID).equals(user.getId())) {
                return account;
            }
        }
        return null;
    }

    /**
     * Задание значения по ключу для указанного системного аккаунта.
     */
    private void setUserData(Account account, String key, String value) {
        AccountManager.get(context).setUserData(account, key, value);
    }

    /**
     * Получение значения по ключу из указанного системного аккаунта.
     *
     * @param account Системный аккаунт.
     * @param key Ключ.
     * @return Значение.
     */
    private String getUserData(Account account, String key) {
        return AccountManager.get(context).getUserData(account, key);
    }

    /**
     * Смена пин-кода для аккаунта.
     * @param pin Новый пин-код.
     * @return true, если пин-код успешно сменен.
     */
    public boolean setPincode(String pin) {
        // Changes the pin of the app's current user and writes all of that user's fields back to
        // its system account; returns false only when there is no current user.
        User user = MyApp.getApp().getCurrentUser();
        if (user == null) {
            return false;
        }
        user.setPincode(pin);
        saveUserData(user);
        return true;
    }
}

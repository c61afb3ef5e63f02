package ru.wellalix.ceoboard.ui.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Switch;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.ui.authorization.barcode.BarcodeScanActivity;
import ru.wellalix.ceoboard.ui.pincode.PincodeActivity;

/** The other ways in: corporate server by address, demo, QR code, login link; and what the form refuses. */
@RunWith(LocalServerRunner.class)
public class LoginFlowsTest {

    /** SHA-1 of "anna", as a QR code or a login link carries the password. */
    private static final String ANNA_SHA1 = "2bc1ecb410e142bce83bce6f212b41e1781536dc";

    @Test
    public void signsInToACorporateServerByTypedAddress() {
        AppDriver app = AppDriver.launch();
        app.waitForActivity(AuthorizationActivity.class);
        // Turns the corporate switch on so the address typed next is used for the sign-in.
        app.tap("switch_corp");
        app.type("address_server", LocalServerRunner.serverUrl())
                .type("login_et", "boris@example.com").type("password_et", "boris").tap("sign_in_bt");
        setPincode(app);

        User user = MyApp.getApp().getCurrentUser();
        assertEquals("boris@example.com", user.getLogin());
        assertFalse(user.isSmb());
        // A corporate sign-in keeps the typed address as the user's address and is not an SMB
        // account.
        assertEquals(LocalServerRunner.serverUrl(), user.getAddress());
    }

    @Test
    public void demoLoginOpensTheMainScreenWithoutAPincode() {
        AppDriver app = AppDriver.launch();
        app.waitForActivity(AuthorizationActivity.class);
        app.tap("forget_demo");
        app.waitForActivity(MainActivity.class);
        app.idle(1000);

        User user = MyApp.getApp().getCurrentUser();
        assertTrue(user.isDemo());
        // The demo address is built on the local server's URL (the runner sets it to that URL plus
        // demo/hs/service), hence startsWith rather than equals.
        assertTrue(user.getAddress().startsWith(LocalServerRunner.serverUrl()));
        // Demo goes straight to MainActivity with no pincode screen in between.
        assertFalse(app.current() instanceof PincodeActivity);
    }

    @Test
    public void qrCodeFillsTheFormAndSignsIn() {
        AppDriver app = AppDriver.launch();
        app.waitForActivity(AuthorizationActivity.class);
        app.tap("switch_corp");
        app.tap("qr_code_clickable");
        // The scan result is handed over as the camera would deliver it. Uri.encode keeps the
        // server URL's ':' and '/' from splitting the link's query, and the password travels as
        // ANNA_SHA1.
        app.waitForActivity(BarcodeScanActivity.class).handleResult(new Result("ceoboard://login?login=anna@example.com"
                + "&password=" + ANNA_SHA1 + "&server_address=" + Uri.encode(LocalServerRunner.serverUrl()),
                null, null, BarcodeFormat.QR_CODE));
        // After the scan, the form is back on screen and filled from the link, but no one is
        // signed in yet.
        app.idle(300);
        assertTrue(app.current() instanceof AuthorizationActivity);
        assertEquals("anna@example.com", field(app, "login_et"));
        assertEquals(LocalServerRunner.serverUrl(), field(app, "address_server"));

        app.tap("sign_in_bt");
        setPincode(app);
        assertEquals("anna@example.com", MyApp.getApp().getCurrentUser().getLogin());
    }

    @Test
    public void loginLinkPrefillsTheCorporateForm() {
        AppDriver app = AppDriver.launch();
        app.waitForActivity(AuthorizationActivity.class);
        // Unlike the QR code, this link carries the password as typed, and password_et is expected
        // to show it unchanged.
        app.open(new Intent(Intent.ACTION_VIEW, Uri.parse("ceoboard://login?login=anna@example.com&password=anna"
                + "&server_address=" + Uri.encode(LocalServerRunner.serverUrl()))));
        app.waitForActivity(AuthorizationActivity.class);

        assertEquals("anna@example.com", field(app, "login_et"));
        assertEquals("anna", field(app, "password_et"));
        assertEquals(LocalServerRunner.serverUrl(), field(app, "address_server"));
        // The link's server_address turns the corporate switch on.
        assertTrue(((Switch) app.view("switch_corp")).isChecked());
        app.tap("sign_in_bt");
        setPincode(app);
        assertEquals("anna@example.com", MyApp.getApp().getCurrentUser().getLogin());
    }

    @Test
    public void refusesEmptyFieldsBadAddressAndWrongPassword() {
        AppDriver app = AppDriver.launch();
        app.waitForActivity(AuthorizationActivity.class);

        // With nothing typed, the form shows its empty-field error and no user is set.
        app.tap("sign_in_bt");
        assertNotNull(app.findText("Поле не заполнено"));
        assertNull(MyApp.getApp().getCurrentUser());

        app.type("login_et", "demo@example.com").type("password_et", "wrong").tap("sign_in_bt");
        // The server's refusal arrives asynchronously, hence the wait for its message.
        app.waitForText("Неверный логин или пароль");
        assertNull(MyApp.getApp().getCurrentUser());

        app.tap("switch_corp");
        // With the corporate switch on, an address that isn't a URL is refused by the form itself.
        app.type("address_server", "not an address").tap("sign_in_bt");
        assertNotNull(app.findText("Введите корректный адрес сервера"));

        // The login still holds the wrong password typed earlier, so even with a valid address the
        // form is still open after 2 s and no user is set.
        app.type("address_server", LocalServerRunner.serverUrl()).tap("sign_in_bt");
        app.idle(2000);
        assertTrue(app.current() instanceof AuthorizationActivity);
        assertNull(MyApp.getApp().getCurrentUser());
    }

    private static String field(AppDriver app, String id) {
        // The id may name a wrapper around the input. In that case the first EditText of its
        // subtree is read, in depth-first order, falling back to the view itself.
        android.view.View view = app.view(id);
        if (!(view instanceof EditText)) {
            java.util.List<android.view.View> all = new java.util.ArrayList<>();
            collect(view, all);
            view = all.stream().filter(v -> v instanceof EditText).findFirst().orElse(view);
        }
        return ((EditText) view).getText().toString();
    }

    private static void collect(android.view.View view, java.util.List<android.view.View> out) {
        // Pre-order: a group is added before its children, so the first EditText found is the one
        // earliest in layout order.
        out.add(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Sets the pincode 1111 the app asks for after a sign-in and waits for the main screen. */
    static void setPincode(AppDriver app) {
        // The pincode screen appears only after the sign-in reply, so its keypad is polled for up
        // to 15 s.
        app.waitFor("the pincode screen", 15000, () -> app.find("keyboard_one") != null ? true : null);
        // Eight taps of the 1 key type 1111 twice; reaching MainActivity after that is what the
        // next line waits for.
        for (int i = 0; i < 8; i++) {
            app.tap("keyboard_one");
        }
        app.waitForActivity(MainActivity.class);
        app.idle(1000);
    }
}

package ru.wellalix.ceoboard.ui.peoples;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;

/**
 * What the notification and people tests need beyond AppDriver: a sign-in to the corporate server
 * (the cloud account has no notifications), a drawer that is closed again after its item is tapped
 * (its slide does not settle under Robolectric, and an open drawer takes the next back press), and
 * the items of a screen's own toolbar (AppDriver.menu reaches only the activity's options menu).
 */
public final class CorporateApp {

    private CorporateApp() {
    }

    /** Signs in to the local server as a corporate server (login, password), pincode 1111. */
    public static AppDriver signedIn(String login, String password) {
        return AppDriver.signedInCorporate(login, password);
    }

    /** Taps a drawer item, then shuts the drawer. */
    public static AppDriver drawer(AppDriver app, String item) {
        app.drawer(item);
        DrawerLayout layout = find(app.current().getWindow().getDecorView(), DrawerLayout.class);
        if (layout != null) {
            layout.closeDrawer(Gravity.START, false);
        }
        return app.idle(1500);
    }

    /** Picks an item of the toolbar that shows it. */
    public static AppDriver toolbarMenu(AppDriver app, String idName) {
        if (!pick(app.current().getWindow().getDecorView(), app.id(idName))) {
            throw new AssertionError("no toolbar shows " + idName + "; the screen shows " + app.texts());
        }
        return app.idle(500);
    }

    private static boolean pick(View view, int id) {
        if (view instanceof Toolbar && view.isShown() && ((Toolbar) view).getMenu().findItem(id) != null) {
            return ((Toolbar) view).getMenu().performIdentifierAction(id, 0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pick(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

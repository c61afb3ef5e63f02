package ru.wellalix.ceoboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import ru.wellalix.ceoboard.ui.abstracts.BaseActivity;

/**
 * Drives the app as a user does, under Robolectric: starts the manifest's launcher activity and then
 * every activity the app starts itself (results handed back as the system would), runs the main
 * looper while the background calls finish, and finds, taps and fills views by id name or text.
 */
public class AppDriver {

    private static final long STEP_MS = 50;

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<String> snackbars = new ArrayList<>();
    private final Set<View> snackbarsSeen = Collections.newSetFromMap(new IdentityHashMap<>());

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final boolean forResult;

        Screen(ActivityController<? extends Activity> controller, Activity caller, Intent intent, boolean forResult) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.forResult = forResult;
        }
    }

    /** Starts the app from its launcher activity, as the home screen does. */
    public static AppDriver launch() {
        AppDriver driver = new AppDriver();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        driver.start(intent, null, false);
        driver.idle(300);
        return driver;
    }

    /**
     * Starts the app and signs in to the local server's cloud (as login, password), setting the
     * pincode 1111 the app then asks for; returns at the main screen.
     */
    public static AppDriver signedIn(String login, String password) {
        AppDriver app = launch();
        app.waitForText("Войти");
        return app.signInOnForm(login, password);
    }

    /** As signedIn, to a corporate server: the local server's address typed into the login form. */
    public static AppDriver signedInCorporate(String login, String password) {
        AppDriver app = launch();
        app.waitForText("Войти");
        app.tap("switch_corp").type("address_server", LocalServerRunner.serverUrl());
        return app.signInOnForm(login, password);
    }

    /** On the open login form: signs in as login, password and sets the pincode 1111 the app then asks for; returns at the main screen. */
    public AppDriver signInOnForm(String login, String password) {
        type("login_et", login).type("password_et", password).tap("sign_in_bt");
        waitFor("the pincode screen", 15000, () -> find("keyboard_one") != null ? true : null);
        for (int i = 0; i < 8; i++) {
            tap("keyboard_one");
        }
        waitForActivity(MainActivity.class);
        return idle(1000);
    }

    // ---- as the system does

    /** Delivers a push message (section TYPE, item ID) to the app's messaging service, as the system does. */
    public AppDriver push(String type, String id, String title) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        String service = context.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        intent.setClassName(context, service).putExtra("from", "0").putExtra("id", id).putExtra("type", type)
                .putExtra("notification", new JSONObject().put("title", title).put("body", title)
                        .put("icon", 1).put("sound", "default").toString());
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), intent)
                .create().startCommand(0, 1).destroy();
        return idle(300);
    }

    /** The user taps the newest notification: its intent opens the app's screen. */
    public AppDriver tapNotification() {
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (all.isEmpty()) {
            throw new AssertionError("no notification shown");
        }
        return open(shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent());
    }

    /** Lets the scheduled alarms come due and runs the services they start (the app's sync job). */
    public AppDriver runDueJobs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime())));
            alarms.fireAlarm(alarm);
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() == null) {
                ResolveInfo info = context.getPackageManager().resolveService(started, 0);
                if (info == null) {
                    continue;
                }
                started.setClassName(context, info.serviceInfo.name);
            }
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1);
        }
        return idle(500);
    }

    /** The camera of the open barcode scanner reads a QR code with this text (its ResultHandler gets it). */
    public AppDriver scan(String text) {
        if (!(current() instanceof ZXingScannerView.ResultHandler)) {
            throw new AssertionError("no barcode scanner open; the screen is " + current());
        }
        ((ZXingScannerView.ResultHandler) current()).handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return idle(300);
    }

    /** Another app starts this activity of the manifest by its class name: the system lets it only if exported. */
    public AppDriver openExported(String className) throws PackageManager.NameNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(context.getPackageName(), className);
        ActivityInfo info = context.getPackageManager().getActivityInfo(name, 0);
        if (!info.exported) {
            throw new SecurityException("Permission Denial: " + className + " is not exported from " + name.getPackageName());
        }
        return open(new Intent().setComponent(name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Starts an activity from outside the app (a deep link, a notification's intent). */
    public AppDriver open(Intent intent) {
        start(intent, null, false);
        idle(300);
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, boolean forResult) {
        try {
            Intent resolved = new Intent(intent);
            if (resolved.getComponent() == null) {
                android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(resolved, 0);
                if (info == null) {
                    return; // another app's screen (browser, dialer, mail): not ours to run
                }
                resolved.setComponent(info.activityInfo.getComponentName());
            }
            if (!resolved.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(resolved.getComponent().getClassName());
            int flags = resolved.getFlags();
            Activity previous = current();
            if (previous != null) {
                stack.peek().controller.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, resolved);
            stack.push(new Screen(controller, caller, intent, forResult));
            controller.create();
            if (controller.get().isFinishing()) { // finished in onCreate: straight to onDestroy
                stack.pop();
                controller.destroy();
                if (previous != null) {
                    stack.peek().controller.resume();
                }
                return;
            }
            controller.start().postCreate(null).resume().visible();
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                List<Screen> below = new ArrayList<>(stack);
                for (Screen screen : below.subList(1, below.size())) {
                    stack.remove(screen);
                    finishScreen(screen);
                }
            } else if (previous != null && !previous.isFinishing()) {
                for (Screen screen : stack) {
                    if (screen.controller.get() == previous) {
                        screen.controller.stop();
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishScreen(Screen screen) {
        try {
            screen.controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already paused or destroyed by the app itself
        }
    }

    /** Hands started activities, finished ones and their results on, as the system would. */
    private boolean followActivities() {
        boolean changed = false;
        // Robolectric records an activity's start both with the activity (with its request code) and
        // with the application: each is started once, from the activity's record where there is one.
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(next);
        }
        for (Screen screen : new ArrayList<>(stack)) {
            Activity activity = screen.controller.get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult forResult;
            while ((forResult = shadow.getNextStartedActivityForResult()) != null) {
                Intent intent = forResult.intent;
                started.removeIf(other -> other == intent || (other.filterEquals(intent)
                        && String.valueOf(other.getExtras()).equals(String.valueOf(intent.getExtras()))));
                start(intent, activity, forResult.requestCode >= 0);
                changed = true;
            }
        }
        for (Intent intent : started) {
            start(intent, current(), false);
            changed = true;
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            Screen top = stack.pop();
            Activity finished = top.controller.get();
            finishScreen(top);
            Activity below = current();
            if (below != null) {
                Screen screen = stack.peek();
                screen.controller.restart().resume();
                if (top.forResult && top.caller == below) {
                    ShadowActivity shadow = shadowOf(finished);
                    shadowOf(below).receiveResult(top.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
            }
            changed = true;
        }
        return changed;
    }

    /** Lets the app run for about ms milliseconds: main looper, background calls, activities started. */
    public AppDriver idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    private void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(STEP_MS));
        followActivities();
        if (current() != null) {
            noteSnackbars(current().getWindow().getDecorView());
        }
        try {
            Thread.sleep(STEP_MS / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the app until the condition holds (or fails after timeoutMs) and returns its value. */
    public <T> T waitFor(String what, long timeoutMs, Supplier<T> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; the screen shows " + texts());
            }
        }
    }

    public <T extends Activity> T waitForActivity(Class<T> cls) {
        return cls.cast(waitFor(cls.getSimpleName(), 15000, () -> cls.isInstance(current()) ? current() : null));
    }

    /** Runs the app until a view shows this text (exactly, or as a part of a longer one). */
    public View waitForText(String text) {
        return waitFor("\"" + text + "\"", 15000, () -> findText(text));
    }

    // ---- finding views

    /** The top screen's windows, top-most first: its popups and dialogs (the latest first), then the activity's. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity top = current();
        View decor = top == null ? null : top.getWindow().getDecorView();
        List<View> windows = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            Activity owner = ownerOf(root);
            if (root != decor && root.isShown() && (owner == null || owner == top)) {
                roots.add(root);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null
                && !roots.contains(dialog.getWindow().getDecorView())) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        if (decor != null) {
            roots.add(decor);
        }
        return roots;
    }

    /** The activity a window's views were made for (a decor's own context is the application's). */
    private static Activity ownerOf(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Activity owner = ownerOf(((ViewGroup) view).getChildAt(i));
            if (owner != null) {
                return owner;
            }
        }
        return null;
    }

    private static boolean isPopup(View root) {
        return root.getClass().getName().contains("Popup");
    }

    private static void collect(View view, List<View> out) {
        collect(view, out, false);
    }

    /** The shown views under view; topFirst: those of a card or form drawn over another screen first. */
    private static void collect(View view, List<View> out, boolean topFirst) {
        // a closed dialog's or a toast's views are no longer attached: their own visibility tells
        if (!view.isShown() && (view.isAttachedToWindow() || view.getVisibility() != View.VISIBLE)) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                int at = children.size();
                for (int j = at - 1; topFirst && j >= 0; j--) {
                    if (covers(child, children.get(j))) {
                        at = j;
                    }
                }
                children.add(at, child);
            }
            for (View child : children) {
                collect(child, out, topFirst);
            }
        }
    }

    /** Whether over is drawn over the middle of its earlier sibling under (a card or form over another screen, an open drawer). */
    private static boolean covers(View over, View under) {
        float x = under.getX() + under.getWidth() / 2f;
        float y = under.getY() + under.getHeight() / 2f;
        return over.getZ() >= under.getZ() && over.getVisibility() == View.VISIBLE && over.getAlpha() > 0
                && under.getVisibility() == View.VISIBLE && under.getAlpha() > 0 && under.getWidth() > 0 && under.getHeight() > 0
                && x >= over.getX() && x < over.getX() + over.getWidth() && y >= over.getY() && y < over.getY() + over.getHeight();
    }

    private List<View> shown() {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views, true);
        }
        return views;
    }

    public int id(String name) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    public View find(String idName) {
        int id = id(idName);
        for (View view : shown()) {
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }

    public View view(String idName) {
        View view = find(idName);
        if (view == null) {
            throw new AssertionError("no view " + idName + " shown; the screen shows " + texts());
        }
        return view;
    }

    public View findText(String text) {
        View partial = null;
        for (View view : shown()) {
            if (view instanceof TextView && !(view instanceof EditText)) {
                String shown = String.valueOf(((TextView) view).getText());
                if (shown.equals(text)) {
                    return view;
                }
                if (partial == null && shown.contains(text)) {
                    partial = view;
                }
            }
        }
        return partial;
    }

    /** The texts the screen shows, top window first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            texts.addAll(texts(root, false));
        }
        return texts;
    }

    /** The texts shown under root (a closed dialog's: as it showed them); with ids, a textless button as #its_id. */
    public List<String> texts(View root, boolean ids) {
        List<View> views = new ArrayList<>();
        collect(root, views, true);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) {
                    texts.add(text.toString().trim());
                }
            } else if (ids && view.isClickable() && view.getId() > 0 && !(view instanceof ViewGroup)) {
                try {
                    texts.add("#" + view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException ignored) {
                    // an id made in code
                }
            }
        }
        return texts;
    }

    /**
     * What each window of the top screen shows, top-most first, one line a window: "[popup] …", "[dialog] …",
     * then "[ActivityName] …" (a popup's or dialog's buttons without text as #id).
     */
    public List<String> screens() {
        List<String> lines = new ArrayList<>();
        for (View root : roots()) {
            boolean activity = current() != null && root == current().getWindow().getDecorView();
            String kind = activity ? current().getClass().getSimpleName() : isPopup(root) ? "popup" : "dialog";
            lines.add("[" + kind + "] " + String.join(" | ", texts(root, !activity)));
        }
        return lines;
    }

    /** The texts of the toasts shown so far, the oldest first. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            texts.add(text != null || toast.getView() == null ? String.valueOf(text) : String.join(" ", texts(toast.getView(), false)));
        }
        return texts;
    }

    /** The texts of the snackbars shown so far, the oldest first (one is gone again after a few seconds). */
    public List<String> snackbars() {
        return new ArrayList<>(snackbars);
    }

    private void noteSnackbars(View view) {
        if (view instanceof Snackbar.SnackbarLayout) {
            if (view.isShown() && snackbarsSeen.add(view)) {
                snackbars.add(String.join(" ", texts(view, false)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                noteSnackbars(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The errors the shown fields show (TextView.setError), one "id: error" a field. */
    public List<String> fieldErrors() {
        List<String> errors = new ArrayList<>();
        for (View view : shown()) {
            if (view instanceof TextView && ((TextView) view).getError() != null) {
                String id;
                try {
                    id = view.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException e) {
                    id = "?"; // an id made in code
                }
                errors.add(id + ": " + ((TextView) view).getError());
            }
        }
        return errors;
    }

    /**
     * Finds a view as finder does; when it is none, scrolls the screen's lists and forms (the top-most first)
     * through, as a user looks for it.
     */
    private View scrollingTo(Supplier<View> finder) {
        View found = finder.get();
        if (found != null) {
            return found;
        }
        for (View view : shown()) {
            if (!(view instanceof RecyclerView || view instanceof ScrollView || view instanceof NestedScrollView
                    || view instanceof HorizontalScrollView || view instanceof AbsListView)) {
                continue;
            }
            for (int direction : new int[] {1, -1}) {
                for (int i = 0; i < 100 && view.isShown()
                        && (view.canScrollVertically(direction) || view.canScrollHorizontally(direction)); i++) {
                    boolean vertical = view.canScrollVertically(direction);
                    int by = direction * Math.max(1, (vertical ? view.getHeight() : view.getWidth()) * 2 / 3);
                    if (view instanceof AbsListView && vertical) {
                        ((AbsListView) view).scrollListBy(by);
                    } else {
                        view.scrollBy(vertical ? 0 : by, vertical ? by : 0);
                    }
                    step();
                    if ((found = finder.get()) != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    // ---- acting

    /** Taps a view by id name, or else by its text. */
    public AppDriver tap(String idOrText) {
        View view = scrollingTo(() -> {
            View byId = isIdName(idOrText) ? find(idOrText) : null;
            return byId != null ? byId : findText(idOrText);
        });
        if (view == null) {
            throw new AssertionError("nothing to tap named " + idOrText + "; the screen shows " + texts());
        }
        return tap(view);
    }

    /** Taps the view, scrolling its list or form first when none of it is on the screen. */
    public AppDriver tap(View view) {
        if (!view.getGlobalVisibleRect(new Rect())) {
            scrollIntoView(view);
            idle(100);
        }
        View target = view;
        while (target != null) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return idle(300);
            }
            if (target.isClickable() || target.hasOnClickListeners()) {
                target.performClick();
                return idle(300);
            }
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        view.performClick();
        return idle(300);
    }

    /**
     * Scrolls each list and form around view, the nearest first, to show it as a finger would (each on its
     * own: a rectangle asked of the whole screen also collapses a toolbar).
     */
    private static void scrollIntoView(View view) {
        View child = view;
        for (ViewParent parent = view.getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView || parent instanceof HorizontalScrollView
                    || parent instanceof RecyclerView) {
                Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                if (child != view) {
                    ((ViewGroup) child).offsetDescendantRectToMyCoords(view, rect);
                }
                parent.requestChildRectangleOnScreen(child, rect, true);
            }
            child = (View) parent;
        }
    }

    /** Swipes open the row (a SwipeRevealLayout) around this view with a drag to the left, showing its buttons; returns the row. */
    public SwipeRevealLayout swipeOpen(View inRow) {
        ViewParent parent = inRow.getParent();
        while (!(parent instanceof SwipeRevealLayout)) {
            parent = parent.getParent();
        }
        SwipeRevealLayout row = (SwipeRevealLayout) parent;
        float w = row.getWidth(), y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 1, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w - 1 - w * i / 10, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 0, y, 0));
        idle(200);
        if (row.getChildAt(1).getLeft() >= 0) {
            throw new AssertionError("the row did not open");
        }
        return row;
    }

    /** Types into a field by id name, replacing what it holds. */
    public AppDriver type(String idName, String text) {
        View view = scrollingTo(() -> find(idName));
        if (view == null) {
            view = view(idName);
        }
        if (!(view instanceof EditText)) {
            List<View> inside = new ArrayList<>();
            collect(view, inside);
            view = inside.stream().filter(v -> v instanceof EditText).findFirst()
                    .orElseThrow(() -> new AssertionError(idName + " is not a text field"));
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        return idle(100);
    }

    /**
     * Picks an item of the top screen's toolbar menu by its id name (its own click listener first, as a tap
     * does): a dialog's before the activity's, and of stacked screens the last drawn.
     */
    public AppDriver menu(String idName) {
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            Toolbar bar = null;
            for (View view : views) {
                if (view instanceof Toolbar && ((Toolbar) view).getMenu().findItem(id(idName)) != null) {
                    bar = (Toolbar) view;
                }
            }
            if (bar != null) {
                bar.getMenu().performIdentifierAction(id(idName), 0);
                return idle(300);
            }
        }
        shadowOf(current()).clickMenuItem(id(idName));
        return idle(300);
    }

    /** Opens the navigation drawer and taps the item with this text, scrolling the drawer's list to it. */
    public AppDriver drawer(String text) {
        DrawerLayout layout = drawerLayout();
        layout.openDrawer(Gravity.START, false);
        idle(200);
        if (findText(text) == null) {
            List<View> inDrawer = new ArrayList<>();
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                    collect(child, inDrawer);
                }
            }
            for (View view : inDrawer) {
                if (view instanceof RecyclerView) {
                    RecyclerView list = (RecyclerView) view;
                    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                }
            }
            idle(200);
        }
        tap(text);
        layout.closeDrawer(Gravity.START, false); // its closing slide never ends under Robolectric
        return idle(300);
    }

    /** Types into the screen's search (opened from the toolbar's search item when closed), then the keyboard's search key. */
    public AppDriver search(String text) {
        EditText box = searchBox();
        if (box == null) {
            menu("action_search");
            box = searchBox();
        }
        if (box == null) {
            throw new AssertionError("no search to type into; the screen shows " + texts());
        }
        box.requestFocus();
        box.setText(text);
        idle(300);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return idle(300);
    }

    private EditText searchBox() {
        for (View view : shown()) {
            if (view.getClass().getSimpleName().equals("SearchView")) {
                List<View> inside = new ArrayList<>();
                collect(view, inside);
                for (View field : inside) {
                    if (field instanceof EditText) {
                        return (EditText) field;
                    }
                }
            }
        }
        return null;
    }

    /** Pulls the screen's list (the top-most that can refresh) down to refresh it, as the gesture ends. */
    public AppDriver pull() {
        for (View view : shown()) {
            if (view instanceof SwipeRefreshLayout && view.isEnabled()) {
                ((SwipeRefreshLayout) view).setRefreshing(true);
                SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(view, "mListener");
                if (listener != null) {
                    listener.onRefresh();
                }
                return idle(500);
            }
        }
        throw new AssertionError("nothing to pull to refresh; the screen shows " + texts());
    }

    /**
     * Opens the navigation drawer and reads it, one line a row: its header, then each item with its unread
     * count (the list scrolled through); closes it again (its closing slide never ends under Robolectric).
     */
    public List<String> drawer() {
        DrawerLayout layout = drawerLayout();
        layout.openDrawer(Gravity.START, false);
        idle(200);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                rows(child, rows);
            }
        }
        layout.closeDrawer(Gravity.START, false);
        idle(200);
        return rows;
    }

    /**
     * The drawer the toolbar's button opens (BaseActivity.getDrawer): an account switch builds a new one
     * around the screen, and the earlier ones stay in the view tree under it.
     */
    private DrawerLayout drawerLayout() {
        if (!(current() instanceof BaseActivity)) {
            throw new AssertionError("no drawer; the screen shows " + texts());
        }
        return ((BaseActivity) current()).getDrawer().getDrawerLayout();
    }

    private void rows(View view, List<String> rows) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                String row = holder == null ? "" : String.join(" ", texts(holder.itemView, false));
                if (!row.isEmpty()) {
                    rows.add(row);
                }
            }
            list.scrollToPosition(0);
        } else if (view instanceof TextView) {
            rows.addAll(texts(view, false));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /** Presses back: a popup closes, else the dialog, else the screen handles it. */
    public AppDriver back() {
        List<View> roots = roots();
        if (!roots.isEmpty() && isPopup(roots.get(0))) {
            roots.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            roots.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return idle(300);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        return idle(300);
    }

    /** Turns the device: the top screen is destroyed and made again, as on a configuration change. */
    public AppDriver rotate() {
        stack.peek().controller.recreate();
        return idle(500);
    }

    /** Saves what the top window shows as a PNG. */
    public void screenshot(File file) throws IOException {
        View root = roots().get(0);
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static boolean isIdName(String s) {
        return s.matches("[a-zA-Z_][a-zA-Z0-9_]*") && RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(s, "id", RuntimeEnvironment.getApplication().getPackageName()) != 0;
    }
}

package ru.wellalix.ceoboard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the app from its launcher activity against the local server and drives it
 * from a file of user steps (-Dsteps=FILE), printing after each step what each window of the screen shows
 * (popups and dialogs first, a dialog that closed during the step too), the fields' errors, and the toasts
 * and snackbars shown (a snackbar also when it went again during the step). Not a test:
 * surefire runs it only when named (-Dtest=AppStart). Steps, one a line ('#' starts a comment):
 *   tap ID_OR_TEXT | type ID TEXT | menu ID | drawer [TEXT] | back | wait [MS] | waitfor TEXT
 *   screenshot FILE.png | texts | push TYPE ID [TITLE] | notification | jobs
 *   scan TEXT | search TEXT | pull | open CLASS
 * tap and type look in the top-most window and screen first, and scroll lists and forms to find a view.
 * ${server} in a step stands for the local server's address (for the corporate login form).
 */
@RunWith(LocalServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int toastsShown;
    private int dialogsShown;
    private int snackbarsShown;

    @Test
    public void run() throws Exception {
        System.out.println("local server: " + LocalServerRunner.serverUrl());
        AppDriver app = AppDriver.launch();
        System.out.println("> start");
        show(app);
        for (String line : Files.readAllLines(new File(System.getProperty("steps")).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim().replace("${server}", LocalServerRunner.serverUrl());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 3);
            String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
            switch (parts[0]) {
                case "tap": app.tap(arg); break;
                case "type": app.type(parts[1], parts.length > 2 ? parts[2] : ""); break;
                case "menu": app.menu(arg); break;
                case "drawer":
                    if (arg.isEmpty()) {
                        app.drawer().forEach(row -> System.out.println("  drawer: " + row));
                    } else {
                        app.drawer(arg);
                    }
                    break;
                case "back": app.back(); break;
                case "wait": app.idle(arg.isEmpty() ? 2000 : Long.parseLong(arg)); break;
                case "waitfor": app.waitForText(arg); break;
                case "screenshot": app.screenshot(new File(arg)); break;
                case "texts": break;
                case "push": app.push(parts[1], parts[2].split("\\s+")[0],
                        parts[2].contains(" ") ? parts[2].substring(parts[2].indexOf(' ') + 1) : "Push"); break;
                case "notification": app.tapNotification(); break;
                case "jobs": app.runDueJobs(); break;
                case "scan": app.scan(arg); break;
                case "search": app.search(arg); break;
                case "pull": app.pull(); break;
                case "open": app.openExported(arg); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            show(app);
        }
    }

    private void show(AppDriver app) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog dialog = dialogs.get(dialogsShown);
            if (!dialog.isShowing() && dialog.getWindow() != null) {
                System.out.println("  [dialog, closed] " + String.join(" | ", app.texts(dialog.getWindow().getDecorView(), true)));
            }
        }
        List<String> screens = app.screens();
        if (screens.isEmpty()) {
            System.out.println("  [-]");
        }
        screens.forEach(line -> System.out.println("  " + line));
        app.fieldErrors().forEach(error -> System.out.println("  error: " + error));
        List<String> toasts = app.toasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("  toast: " + toasts.get(toastsShown));
        }
        List<String> snackbars = app.snackbars();
        for (; snackbarsShown < snackbars.size(); snackbarsShown++) {
            System.out.println("  snackbar: " + snackbars.get(snackbarsShown));
        }
    }
}

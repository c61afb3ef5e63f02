package ru.wellalix.ceoboard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app from its launcher activity against the local server and drives it
 * from a file of user steps (-Dsteps=FILE), printing what the screen shows after each step. Not a test:
 * surefire runs it only when named (-Dtest=AppStart). Steps, one a line ('#' starts a comment):
 *   tap ID_OR_TEXT | type ID TEXT | menu ID | drawer TEXT | back | wait [MS] | waitfor TEXT
 *   screenshot FILE.png | texts | push TYPE ID [TITLE] | notification | jobs
 * ${server} in a step stands for the local server's address (for the corporate login form).
 */
@RunWith(LocalServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        System.out.println("local server: " + LocalServerRunner.serverUrl());
        AppDriver app = AppDriver.launch();
        show(app, "start");
        for (String line : Files.readAllLines(new File(System.getProperty("steps")).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim().replace("${server}", LocalServerRunner.serverUrl());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
            switch (parts[0]) {
                case "tap": app.tap(arg); break;
                case "type": app.type(parts[1], parts.length > 2 ? parts[2] : ""); break;
                case "menu": app.menu(arg); break;
                case "drawer": app.drawer(arg); break;
                case "back": app.back(); break;
                case "wait": app.idle(arg.isEmpty() ? 2000 : Long.parseLong(arg)); break;
                case "waitfor": app.waitForText(arg); break;
                case "screenshot": app.screenshot(new File(arg)); break;
                case "texts": break;
                case "push": app.push(parts[1], parts[2].split("\\s+")[0],
                        parts[2].contains(" ") ? parts[2].substring(parts[2].indexOf(' ') + 1) : "Push"); break;
                case "notification": app.tapNotification(); break;
                case "jobs": app.runDueJobs(); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            show(app, line);
        }
    }

    private static void show(AppDriver app, String step) {
        System.out.println("> " + step);
        System.out.println("  [" + (app.current() == null ? "-" : app.current().getClass().getSimpleName()) + "] "
                + String.join(" | ", app.texts()));
    }
}

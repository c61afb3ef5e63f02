/*
 * Sends feedback with a file attached and checks what arrives on the local test server.
 * PickedFiles stands in for another app's file: it reports the file's name and size, and opens a
 * temp file holding the same text. The test signs in, fills the form from the drawer, taps the add
 * tile and returns the picked URI as the chooser's result. It then sends, and reads the server's
 * newest feedback entry. The find helper locates the tile list inside the attachment view;
 * feedbackCount and lastFeedback read the server's list.
 */
package ru.wellalix.ceoboard.ui.feedback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;

/** Feedback with an attachment, from the drawer to the server. */
@RunWith(LocalServerRunner.class)
public class FeedbackTest {

    /**
     * This text is the file's body, and its length() is also its reported size. It is all ASCII,
     * so its 24 chars are also its 24 UTF-8 bytes, and the check on "size":24 holds whichever of
     * the two the app sends.
     */
    private static final String FILE_TEXT = "KPI report does not open";

    @Test
    public void feedbackWithAFileReachesTheServer() throws Exception {
        // Binds PickedFiles to the authority com.example.files, so content resolver calls on the
        // picked URI reach its query and getType.
        Robolectric.setupContentProvider(PickedFiles.class, "com.example.files");
        Uri picked = Uri.parse("content://com.example.files/screen.txt");
        // Robolectric's resolver hands these bytes to any openInputStream call on the picked URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(FILE_TEXT.getBytes(StandardCharsets.UTF_8)));

        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        app.drawer("Обратная связь");
        app.type("feedbackSubject", "Отчёты").type("feedbackMessage", "Не открывается KPI");

        // the "add a file" tile, then the file picked in the system's chooser
        RecyclerView tiles = find((ViewGroup) app.view("attachmentFilesList"), RecyclerView.class);
        // Waits until the list has drawn at least one tile before a tile is read from it.
        app.waitFor("the add tile", 15000, () -> tiles.getChildCount() > 0 ? true : null);
        // Takes the add tile to be the last child of the list.
        app.tap(tiles.getChildAt(tiles.getChildCount() - 1));
        Activity main = app.current();
        // Feeds the picked URI back to the current activity as an OK result for a chooser intent,
        // standing in for the system chooser.
        shadowOf(main).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(picked));
        // The name screen.txt comes from the query below, which returns the URI's last path
        // segment as DISPLAY_NAME.
        app.waitForText("screen.txt");
        app.idle(1000);

        // The count is taken before sending, so the wait below sees a new entry and not one stored
        // earlier.
        int before = feedbackCount();
        app.menu("action_send");
        app.waitFor("the feedback on the server", 15000, () -> feedbackCount() > before ? true : null);
        String sent = lastFeedback();
        assertTrue(sent, sent.contains("Отчёты: Не открывается KPI"));
        assertTrue(sent, sent.contains("demo@example.com"));
        assertTrue(sent, sent.contains("screen") && sent.contains("\"size\":" + FILE_TEXT.length()));
        // sent, the form gives way to the first screen
        app.waitFor("the monitor", 15000, () -> app.find("feedbackSubject") == null && app.findText("Монитор") != null ? true : null);
    }

    /** A file another app offers to the chooser. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // One row answers every query, whatever projection is asked for.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), FILE_TEXT.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Each call writes a fresh temp file with the same text.
                File file = File.createTempFile("picked", ".txt");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(FILE_TEXT.getBytes(StandardCharsets.UTF_8));
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so any write failure is wrapped
                // in one.
                throw new FileNotFoundException(e.toString());
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Depth-first, in child order: each child is tested before its own children are searched. The
     * root itself is never tested, and null means no match.
     */
    static <T extends View> T find(ViewGroup root, Class<T> cls) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (cls.isInstance(child)) {
                return cls.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int feedbackCount() {
        return LocalServerRunner.server().feedback().size();
    }

    private static String lastFeedback() {
        java.util.List<?> all = LocalServerRunner.server().feedback();
        // The caller must wait for at least one entry first, or the index is -1.
        return String.valueOf(all.get(all.size() - 1));
    }
}

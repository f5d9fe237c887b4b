/*
 * Drives a file picker dialog against a real temporary folder tree under Robolectric, reading what
 * it lists back through its ListView adapter and tapping rows as a user would. open builds the
 * host activity, points the dialog's listener at the shared picked list and shows the dialog.
 * rows, row and tap all find rows by file name, with the null item that stands for the up row
 * named "..". Each step that changes the dialog idles the main looper, so posted list updates
 * finish before the next assertion.
 */
package app.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.provids.R;
import com.exam.provids.module.setup.SetupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FilePickerDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects every path the dialog hands to its listener, in order. JUnit makes a new instance
     * per test, so the list starts empty in each test.
     */
    private final List<String> picked = new ArrayList<>();

    private FilePickerDialog open(File start, boolean pickFile) {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        FilePickerDialog dialog = new FilePickerDialog(activity, start.getAbsolutePath(), pickFile);
        dialog.listener = picked::add;
        dialog.dialog.show();
        // Showing the dialog posts work to the main looper; idling runs it so the list and path
        // label are filled before open returns.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The names the list shows, the "up" row as "..". */
    private static TreeSet<String> rows(FilePickerDialog dialog) {
        ListView list = dialog.dialog.findViewById(R.id.list_view);
        // A sorted set makes the expected string independent of adapter order. ".." sorts first
        // because '.' comes before letters and digits, and duplicate names would collapse into
        // one.
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            File file = (File) list.getAdapter().getItem(i);
            names.add(file == null ? ".." : file.getName());
        }
        return names;
    }

    private static int row(FilePickerDialog dialog, String name) {
        ListView list = dialog.dialog.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            File file = (File) list.getAdapter().getItem(i);
            if (file == null ? name.equals("..") : file.getName().equals(name)) {
                return i;
            }
        }
        // Failing with the missing name shows which row the test expected.
        throw new AssertionError(name);
    }

    private static void tap(FilePickerDialog dialog, String name) {
        ListView list = dialog.dialog.findViewById(R.id.list_view);
        // The click goes to the adapter position found by name, with no row view and an id of 0.
        list.performItemClick(null, row(dialog, name), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String path(FilePickerDialog dialog) {
        return ((TextView) dialog.dialog.findViewById(R.id.text_view_path)).getText().toString();
    }

    @Test
    public void listsFoldersAndVideosGoesDownAndUpAndHandsOnThePickedPath() throws Exception {
        File root = folder.newFolder("videos");
        File clips = new File(root, "clips");
        assertTrue(clips.mkdir());
        assertTrue(new File(root, "movie.mp4").createNewFile());
        assertTrue(new File(root, "notes.txt").createNewFile());
        assertTrue(new File(clips, "short.3gp").createNewFile());

        FilePickerDialog dialog = open(root, true);
        // notes.txt is absent while clips and movie.mp4 remain, so folders and the video are
        // listed and the text file is not.
        assertEquals("[.., clips, movie.mp4]", rows(dialog).toString());
        // every row is drawn: folder icons and the video's thumbnail request
        assertEquals(3, ((ListView) dialog.dialog.findViewById(R.id.list_view)).getChildCount());
        assertEquals(root.getAbsolutePath(), path(dialog));

        tap(dialog, "clips");
        assertEquals("[.., short.3gp]", rows(dialog).toString());
        assertEquals(clips.getAbsolutePath(), path(dialog));

        // Going up returns to root, and folder taps only navigate, so nothing has been picked yet.
        tap(dialog, "..");
        assertEquals(root.getAbsolutePath(), path(dialog));
        assertTrue(picked.isEmpty());

        // Tapping a file in file-picking mode hands its absolute path to the listener once and
        // dismisses the dialog.
        tap(dialog, "movie.mp4");
        assertEquals("[" + new File(root, "movie.mp4").getAbsolutePath() + "]", picked.toString());
        assertFalse(dialog.dialog.isShowing());
    }
}

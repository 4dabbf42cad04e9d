/*
 * Robolectric tests of the folder picker dialog shown inside the app's activity. They cover which
 * folders it lists for a given start path, and how tapping, up, select and cancel move or end it.
 * They also check which listener hears the result, and when the empty text and the title show. The
 * last test covers the errors raised for a missing listener or for a dialog not made by the
 * builder. Test folders are made under external storage, and each helper reads views by id from
 * the dialog's own view.
 */
package to.qc.forgot.select_file;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import to.qc.forgot.clear_books.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileSelectDialogTest {

    private final File root = Environment.getExternalStorageDirectory();

    // shows the dialog in the app's activity; the activity's own picker stays underneath
    private static FileSelectDialog show(FragmentActivity activity, FileSelectDialog dialog) {
        // commitNow attaches the dialog at once, so a missing-listener or not-built error is
        // thrown straight from this call.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "test").commitNow();
        // Runs any work still queued on the main looper, such as the activity's own picker, before
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static FileSelectDialog open(FragmentActivity activity, String path) {
        return show(activity, new FileSelectDialog.Builder().setInitFilePath(path).getDialogFragment());
    }

    private static String label(DialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.current_dir)).getText().toString();
    }

    private static ListView list(DialogFragment dialog) {
        return (ListView) dialog.getView().findViewById(android.R.id.list);
    }

    private static List<String> names(DialogFragment dialog) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(dialog).getCount(); i++) {
            names.add(((File) list(dialog).getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives books two subfolders and one plain file; the assertions fail if the folders already
     * exist, so each test needs empty storage.
     */
    private File books() throws IOException {
        File books = new File(root, "books");
        assertTrue(new File(books, "novels").mkdirs());
        assertTrue(new File(books, "poems").mkdirs());
        assertTrue(new File(books, "notes.txt").createNewFile());
        return books;
    }

    @Test
    public void listsOnlySubfoldersOfStartFolderOrStorageRoot() throws IOException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FileSelectDialog dialog = open(activity, books().getPath());
        assertEquals("/books", label(dialog));
        // notes.txt is left out because only folders are listed; sets are compared so the test
        // does not rely on listing order.
        assertEquals(new HashSet<>(Arrays.asList("novels", "poems")), new HashSet<>(names(dialog)));

        // An empty path and a path that does not exist both fall back to the storage root.
        for (String path : Arrays.asList("", new File(root, "missing").getPath())) {
            dialog = open(activity, path);
            assertEquals("/SdCard", label(dialog));
            assertEquals(Arrays.asList("books"), names(dialog));
        }
    }

    @Test
    public void tapEntersUpLeavesAndSelectGivesFolderOnShow() throws IOException {
        File books = books();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FileSelectDialog dialog = open(activity, books.getPath());
        // The index is looked up by name so the tap does not depend on listing order.
        list(dialog).performItemClick(null, names(dialog).indexOf("novels"), 0);
        assertEquals("/novels", label(dialog));
        click(dialog, R.id.btn_up);
        assertEquals("/books", label(dialog));

        click(dialog, R.id.btn_select);
        // Select reports to the activity, which sets the title, and dismisses the dialog.
        assertEquals(books.getAbsolutePath(), activity.getTitle());
        assertFalse(dialog.isAdded());

        // At the filesystem root the label is "/" and there is no parent, so up is disabled.
        dialog = open(activity, "/");
        assertEquals("/", label(dialog));
        assertFalse(dialog.getView().findViewById(R.id.btn_up).isEnabled());

        // a start that can't be listed has no folder to go up from
        dialog = open(activity, new File(books, "notes.txt").getPath());
        assertFalse(dialog.getView().findViewById(R.id.btn_up).isEnabled());
    }

    @Test
    public void targetFragmentListenerComesBeforeActivity() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Target target = new Target();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        FileSelectDialog.Builder builder = new FileSelectDialog.Builder().setInitFilePath(root.getPath());
        // A target fragment set on the builder receives the result instead of the activity.
        builder.setTargetFragment(target, 0);
        FileSelectDialog dialog = show(activity, builder.getDialogFragment());

        click(dialog, R.id.btn_select);
        assertEquals(root, target.selected);
        // The title is still the activity's starting one, so the activity's listener was not
        // called.
        assertEquals("Books", activity.getTitle());

        // A builder with no start path; its cancel goes to the target and does not finish the
        // activity.
        builder = new FileSelectDialog.Builder();
        builder.setTargetFragment(target, 0);
        dialog = show(activity, builder.getDialogFragment());
        click(dialog, R.id.btn_cancel);
        assertTrue(target.cancelled);
        assertFalse(dialog.isAdded());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyTextShowsOnlyForFolderWithoutSubfolders() throws IOException {
        File books = books();
        FileSelectDialog dialog = open(Robolectric.setupActivity(MainActivity.class), new File(books, "poems").getPath());
        // Set after the view exists, so the empty view already shown must update.
        dialog.setEmptyText("No folders");
        TextView empty = (TextView) dialog.getView().findViewById(android.R.id.empty);
        assertEquals("No folders", empty.getText().toString());
        // poems has no subfolders, so the empty text is shown.
        assertEquals(View.VISIBLE, empty.getVisibility());

        click(dialog, R.id.btn_up);
        // books has subfolders, so the list replaces the empty text.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list(dialog).getVisibility());
    }

    @Test
    public void titleIsShownOnlyWhenSet() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FileSelectDialog dialog = show(activity, new FileSelectDialog.Builder().setTitle("Books folder").getDialogFragment());
        assertEquals("Books folder", shadowOf(dialog.getDialog()).getTitle());

        // Without a title the dialog window drops its title bar.
        dialog = open(activity, null);
        assertTrue(dialog.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }

    @Test
    public void attachNeedsListenerAndCreateNeedsBuilder() {
        // A plain activity that is not a listener, with no target fragment set, so attaching
        // fails.
        FragmentActivity plain = Robolectric.setupActivity(FragmentActivity.class);
        try {
            open(plain, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Made with the constructor rather than the builder, so creating it fails.
            show(Robolectric.setupActivity(MainActivity.class), new FileSelectDialog());
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Public and static so the fragment manager can recreate it; the fields record the last
     * callback received.
     */
    public static class Target extends Fragment implements FileSelectDialog.OnFileSelectDialogListener {
        File selected;
        boolean cancelled;

        @Override
        public void onSelectFileSelectDialog(DialogFragment dialog, File select) {
            selected = select;
        }

        @Override
        public void onCancelFileSelectDialog(DialogFragment dialog) {
            cancelled = true;
        }
    }
}

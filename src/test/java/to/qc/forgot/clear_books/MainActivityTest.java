/*
 * Robolectric tests of the activity together with its folder picker. A pick is saved and becomes
 * the next start folder, and a cancel keeps the saved path and finishes the activity. The helper's
 * load gives the passed default until a path is saved, and again after null is saved.
 */
package to.qc.forgot.clear_books;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import to.qc.forgot.clear_books.pref.PreferencesHelper;
import to.qc.forgot.select_file.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // lets the started activity show its picker and gives back the picker's view
    private static View startPicker(MainActivity activity) {
        // Showing the picker is queued on the main looper, so the looper must run before the tag
        // lookup finds the fragment and its view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("select_dir").getView();
    }

    private static String label(View picker) {
        return ((TextView) picker.findViewById(R.id.current_dir)).getText().toString();
    }

    @Test
    public void selectedFolderIsSavedAndOpensNextStart() {
        File books = new File(Environment.getExternalStorageDirectory(), "books");
        assertTrue(books.mkdirs());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View picker = startPicker(activity);
        // The storage root is labelled "/SdCard", while a subfolder is labelled "/" plus its name,
        // as the final check shows.
        assertEquals("/SdCard", label(picker));

        ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.btn_select).performClick();
        assertEquals(books.getAbsolutePath(), PreferencesHelper.loadBookDirPath(null));
        assertEquals(books.getAbsolutePath(), activity.getTitle());

        // A fresh start with no saved state opens the picker at the saved books folder.
        assertEquals("/books", label(startPicker(Robolectric.setupActivity(MainActivity.class))));
    }

    @Test
    public void cancelKeepsSavedFolderAndFinishes() {
        PreferencesHelper.init(RuntimeEnvironment.getApplication());
        String saved = Environment.getExternalStorageDirectory().getAbsolutePath();
        PreferencesHelper.saveBookDirPath(saved);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        startPicker(activity).findViewById(R.id.btn_cancel).performClick();
        assertEquals(saved, PreferencesHelper.loadBookDirPath(null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadGivesDefaultUntilSavedAndAfterSavingNull() {
        PreferencesHelper.init(RuntimeEnvironment.getApplication());
        assertEquals("none", PreferencesHelper.loadBookDirPath("none"));
        PreferencesHelper.saveBookDirPath("/books");
        assertEquals("/books", PreferencesHelper.loadBookDirPath("none"));
        // Saving null makes later loads give the default again.
        PreferencesHelper.saveBookDirPath(null);
        assertEquals("none", PreferencesHelper.loadBookDirPath("none"));
    }
}

/*
 * Shows a folder picker on first creation, opening at the folder path saved in preferences. When a
 * folder is picked, it saves the folder's absolute path and shows it as the window title. A cancel
 * closes the activity.
 */
package to.qc.forgot.clear_books;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;

import to.qc.forgot.clear_books.pref.PreferencesHelper;
import to.qc.forgot.select_file.FileSelectDialog;

/**
 * Asks for the books folder, starting at the saved one, and keeps the selected one.
 */
public class MainActivity extends FragmentActivity implements FileSelectDialog.OnFileSelectDialogListener {

    /**
     * Fragment tag of the picker; the tests look the picker up by this same string.
     */
    private static final String TAG_SELECT_DIR = "select_dir";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before the picker is built, because the start path is read through the helper
        // just below.
        PreferencesHelper.init(this);
        // After a restart the fragment manager brings the dialog back itself.
        if (savedInstanceState == null) {
            new FileSelectDialog.Builder()
                    .setInitFilePath(PreferencesHelper.loadBookDirPath(null))
                    .getDialogFragment()
                    .show(getSupportFragmentManager(), TAG_SELECT_DIR);
        }
    }

    @Override
    public void onSelectFileSelectDialog(DialogFragment dialog, File select) {
        PreferencesHelper.saveBookDirPath(select.getAbsolutePath());
        setTitle(select.getAbsolutePath());
    }

    @Override
    public void onCancelFileSelectDialog(DialogFragment dialog) {
        finish();
    }
}

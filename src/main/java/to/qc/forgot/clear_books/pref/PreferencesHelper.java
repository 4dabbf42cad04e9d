package to.qc.forgot.clear_books.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private static final String APP_PREFS = "app_pref";
    private static SharedPreferences prefs;

    private PreferencesHelper() {
    }

    /**
     * call always first at your store class
     * good place - custom application with static context or your Base store
     *
     * @param context - your store context
     */
    public static void init(final Context context) {
        // Until this runs, prefs is null and every save or load throws NullPointerException.
        prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
    }


    /**
     * Save path for books.
     * 
     * @param dirPath dir path for books.
     */
    public static void saveBookDirPath(String dirPath) {
        save(AppKeys.BOOKS_PATH, dirPath);
    }

    /**
     * Dir path for books
     * 
     * @param defValue return this value then value was not found.
     * @return books dir path.
     */
    public static String loadBookDirPath(String defValue) {
        // defValue is returned only when nothing was ever saved under the key.
        return loadString(AppKeys.BOOKS_PATH, defValue);
    }

    private static void save(final AppKeys key, final String text) {
        // commit() writes to disk synchronously on the calling thread. Passing null removes the
        // key, so the next load returns defValue.
        prefs.edit().putString(key.getKey(), text).commit();
    }

    private static String loadString(final AppKeys key, String defValue) {
        return prefs.getString(key.getKey(), defValue);
    }
}

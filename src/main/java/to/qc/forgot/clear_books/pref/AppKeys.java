/*
 * Maps each app preference to the fixed string key it is stored under.
 */
package to.qc.forgot.clear_books.pref;

// app preferences keys
public enum AppKeys {
    BOOKS_PATH("books_path");

    private String key;

    AppKeys(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

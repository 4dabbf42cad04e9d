/*
 * Turns a possibly null array or collection into something that can always be iterated, giving an
 * empty immutable list for null.
 */
package to.qc.forgot.select_file;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

// null safe views for for-each loops
public class ListUtils {

    private ListUtils() {
    }

    /**
     * @return the items of array, or an empty list for null.
     */
    public static <T> List<T> nullSafe(T[] array) {
        // Arrays.asList gives a fixed-size list backed by the array, not a copy.
        return array == null ? Collections.<T>emptyList() : Arrays.asList(array);
    }

    /**
     * @return collection itself, or an empty list for null.
     */
    public static <T> Collection<T> nullSafe(Collection<T> collection) {
        return collection == null ? Collections.<T>emptyList() : collection;
    }
}

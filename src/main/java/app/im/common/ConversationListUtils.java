package app.im.common;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers for message and conversation lists.
 */
public class ConversationListUtils {

    public interface Predicate<T, R> {
        R call(T item);
    }

    /**
     * The items for which predicate answers true, in their order; a null list gives an empty one.
     */
    public static <T> List<T> filter(List<T> list, Predicate<T, Boolean> predicate) {
        List<T> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            if (Boolean.TRUE.equals(predicate.call(item))) {
                result.add(item);
            }
        }
        return result;
    }
}

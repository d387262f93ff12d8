/*
 * The id is the decimal sum of current epoch milliseconds and a new Object's hash code.
 */
package app.login.util;

public class IdGenerator {
    public static String generateId() {
        Object object = new Object();
        long ts = System.currentTimeMillis();
        return String.valueOf(ts + object.hashCode());
    }
}

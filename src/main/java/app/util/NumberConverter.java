/*
 * Turns an Integer or Long into a long; null and every other type, such as Double or String, give
 * 0.
 */
package app.util;

public class NumberConverter {

    public static long toLong(Object value){
        if (value == null) {
            return 0;
        }
        if (value instanceof Integer) {
            return (int)value;
        }else if ( value instanceof Long){
            return (long)value;
        }
        return 0;
    }
}

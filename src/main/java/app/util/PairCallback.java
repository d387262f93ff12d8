/*
 * Declares a callback that receives two values of independent types at once.
 */
package app.util;

public interface PairCallback<T, U> {

    void accept(T t, U u);

}

/*
 * Single-method callback that hands one value of type T back to its caller.
 */
package dk.tallazo.cykling.util;

public interface Callback<T> {
    void onCallback(T object);
}

/*
 * One no-argument method returning a boolean; what that result means is left to the caller.
 */
package dk.tallazo.cykling.util;

public interface OnBackPressedListener {
    boolean onBackPressed();

}

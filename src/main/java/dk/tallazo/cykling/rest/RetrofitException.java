/*
 * Checked exception wrapping a Retrofit error, so API callers must handle failures; getError
 * returns it.
 */
package dk.tallazo.cykling.rest;

import retrofit.RetrofitError;

public class RetrofitException extends Exception {

    private final RetrofitError mError;

    public RetrofitException(RetrofitError error) {
        mError = error;
    }

    public RetrofitError getError() {
        return mError;
    }
}

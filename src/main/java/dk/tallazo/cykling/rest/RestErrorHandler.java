package dk.tallazo.cykling.rest;

import android.content.Context;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Turns every failure of a blocking Api call into the checked {@link RetrofitException} that
 * those methods declare and their callers catch.
 */
public class RestErrorHandler implements ErrorHandler {

    public RestErrorHandler(Context context) {
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        return new RetrofitException(cause);
    }
}

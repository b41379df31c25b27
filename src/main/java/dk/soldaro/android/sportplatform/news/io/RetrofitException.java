package dk.soldaro.android.sportplatform.news.io;

import retrofit.RetrofitError;

/**
 * Checked wrapper of a {@link RetrofitError}, thrown by the blocking service calls.
 */
public class RetrofitException extends Exception {

  private final RetrofitError mError;

  public RetrofitException(RetrofitError error) {
    super(error);
    mError = error;
  }

  public RetrofitError getError() {
    return mError;
  }
}

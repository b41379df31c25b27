package dk.soldaro.android.sportplatform.news.io;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Turns every {@link RetrofitError} into the checked {@link RetrofitException}.
 */
public class RestErrorHandler implements ErrorHandler {

  @Override
  public Throwable handleError(RetrofitError cause) {
    return new RetrofitException(cause);
  }
}

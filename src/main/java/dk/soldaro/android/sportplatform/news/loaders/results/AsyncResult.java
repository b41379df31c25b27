package dk.soldaro.android.sportplatform.news.loaders.results;

/**
 * Result of a background job: either a result or the exception that ended it.
 */
public class AsyncResult<T, E extends Exception> {

  private final T mResult;
  private final E mThrowable;

  public AsyncResult(T result) {
    mResult = result;
    mThrowable = null;
  }

  public AsyncResult(E throwable) {
    mResult = null;
    mThrowable = throwable;
  }

  public T getResult() {
    return mResult;
  }

  /** Non-null when the job failed. */
  public E getThrowable() {
    return mThrowable;
  }
}

package dk.tallazo.android.mpxlib.io.mpx;

/**
 * The MPX envelope {"valid":bool,"statusCode":int,"response":T}; only valid and response are read.
 */
public class MPXResponse<T> {

    private boolean valid;
    private T response;

    public boolean isValid() {
        return valid;
    }

    public T getResponse() {
        return response;
    }
}

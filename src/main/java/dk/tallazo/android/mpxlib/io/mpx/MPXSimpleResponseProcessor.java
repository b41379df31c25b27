package dk.tallazo.android.mpxlib.io.mpx;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.tallazo.android.mpxlib.io.Executor;

import java.lang.reflect.Type;

/**
 * Reads the body as an {@link MPXResponse} with Gson.
 */
public class MPXSimpleResponseProcessor<T> implements Executor.ResponseProcessor<MPXResponse<T>> {

    private final Type type;

    /**
     * @param type the whole envelope type (MPXResponse&lt;T&gt;) or only the type T of its response.
     */
    public MPXSimpleResponseProcessor(Type type) {
        this.type = TypeToken.get(type).getRawType() == MPXResponse.class
                ? type
                : TypeToken.getParameterized(MPXResponse.class, type).getType();
    }

    @Override
    public MPXResponse<T> process(String body) {
        return new Gson().fromJson(body, type);
    }
}

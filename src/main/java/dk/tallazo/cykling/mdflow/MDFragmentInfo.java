package dk.tallazo.cykling.mdflow;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public class MDFragmentInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to
     * this class.
     */
    private static final long serialVersionUID = -7044087337936576530L;

    protected final Class<? extends Fragment> clazz;
    // A Bundle is not Serializable, so it is left out of the serialized form.
    protected final transient Bundle bundle;
    protected final String tag;

    public MDFragmentInfo(Class<? extends Fragment> clazz, Bundle bundle, String tag) {
        this.clazz = clazz;
        this.bundle = bundle;
        this.tag = tag;
    }


}

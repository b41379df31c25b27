package dk.tallazo.cykling;

/**
 * Holds the permission name string for receiving GCM broadcast messages.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to listen for GCM broadcast messages.
         */
        public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
    }
}

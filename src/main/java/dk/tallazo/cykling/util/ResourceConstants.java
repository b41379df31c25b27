/*
 * Process-wide accessor for app resources by id: initialize must run once with a Context before
 * getInstance, and each getter forwards to that Context or its Resources.
 */
package dk.tallazo.cykling.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.common.base.Preconditions;

public class ResourceConstants {

    /**
     * Set by the first initialize call only.
     */
    private static ResourceConstants sInstance;

    private final Context mContext;

    /**
     * Later calls are ignored, even with a different context; a null context throws
     * NullPointerException from checkNotNull.
     */
    public static void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceConstants(context);
        }
    }

    /**
     * Throws IllegalStateException instead of returning null when initialize has not run.
     */
    public static ResourceConstants getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(ResourceConstants.class.getSimpleName() + " should be initialized first!");
        }
        return sInstance;
    }

    private ResourceConstants(Context context) {
        // The context is held in a static singleton, so it stays referenced for the life of the
        // process.
        mContext = Preconditions.checkNotNull(context);
    }

    /**
     * An unknown id throws Resources.NotFoundException here and in every getter below.
     */
    public String getString(int id) {
        return mContext.getString(id);
    }

    public int getInteger(int id) {
        return mContext.getResources().getInteger(id);
    }

    public Drawable getDrawable(int id) {
        return mContext.getResources().getDrawable(id);
    }

    public int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    public boolean getBoolean(int id) {
        return mContext.getResources().getBoolean(id);
    }

    public float getDimension(int id) {
        return mContext.getResources().getDimension(id);
    }

    public int getDimensionPixelOffset(int id) {
        return mContext.getResources().getDimensionPixelOffset(id);
    }

    public int getDimensionPixelSize(int id) {
        return mContext.getResources().getDimensionPixelSize(id);
    }
}

/*
 * Looks up app resources by name rather than id, for one resource type per instance. Static
 * factories return anonymous subclasses for drawables, strings, integers and dimensions; each find
 * resolves the name with findId and then loads the value, turning a missing resource into null.
 * The constructor is private, so these four factories are the only way to get an instance.
 */
package dk.tallazo.cykling.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

public abstract class ResourceHelper<T> {

    /**
     * Used by JerseysResourceHelper for its jersey lookups.
     */
    public static ResourceHelper<Drawable> drawable(Context context) {
        return new ResourceHelper<Drawable>(context, "drawable") {
            @Override
            public Drawable find(String name) {
                Drawable drawable = null;
                try {
                    // findId gives 0 for an unknown name, and loading id 0 throws
                    // NotFoundException, which is caught so the result is null.
                    drawable = mResources.getDrawable(findId(name));
                } catch (Resources.NotFoundException e) {
                    //noop
                }
                return drawable;
            }
        };
    }

    public static ResourceHelper<String> string(Context context) {
        return new ResourceHelper<String>(context, "string") {
            @Override
            public String find(String name) {
                String s = null;
                try {
                    s = mResources.getString(findId(name));
                } catch (Resources.NotFoundException e) {
                    //noop
                }
                return s;
            }
        };
    }

    public static ResourceHelper<Integer> integer(Context context) {
        return new ResourceHelper<Integer>(context, "integer") {

            @Override
            public Integer find(String name) {
                Integer integer = null;
                try {
                    // Boxed on return, so a missing resource is null, distinct from a real value
                    // of 0.
                    integer = mResources.getInteger(findId(name));
                } catch (Resources.NotFoundException e) {
                    //noop
                }
                return integer;
            }
        };
    }

    public static ResourceHelper<Float> dimen(Context context) {
        return new ResourceHelper<Float>(context, "dimen") {
            @Override
            public Float find(String name) {
                Float f = null;
                try {
                    // Returns the dimension scaled to pixels for the current display metrics,
                    // boxed as a Float.
                    f = mResources.getDimension(findId(name));
                } catch (Resources.NotFoundException e) {
                    //noop
                }
                return f;
            }
        };
    }

    /**
     * Resource type name handed to getIdentifier, such as drawable.
     */
    protected final String mType;
    protected final String mPackageName;
    protected final Resources mResources;

    private ResourceHelper(Context context, String type) {
        Preconditions.checkNotNull(context);
        // An empty type is rejected with IllegalArgumentException.
        Preconditions.checkArgument(!TextUtils.isEmpty(type));

        mType = type;
        mResources = context.getResources();
        mPackageName = context.getPackageName();
    }

    /**
     * For example, drawable(ctx).findId("jersey_id12_points") searches the drawable type in the
     * app's own package and returns 0 if no such name exists.
     */
    public int findId(String name) {
        return mResources.getIdentifier(name, mType, mPackageName);
    }

    public abstract T find(String name);

}

/*
 * Looks up jersey drawables by race and jersey kind, building a resource name from both and
 * resolving it through a drawable ResourceHelper.
 */
package dk.tallazo.cykling.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.common.base.Preconditions;

public class JerseysResourceHelper {

    /**
     * For raceId 12 and SPRINT this gives jersey_id12_points.
     */
    private static final String PATTERN = "jersey_id%d_%s";
    private ResourceHelper<Drawable> mResourceHelper;

    public static JerseysResourceHelper create(Context context) {
        return new JerseysResourceHelper(context);
    }

    private JerseysResourceHelper(Context context) {
        mResourceHelper = ResourceHelper.drawable(Preconditions.checkNotNull(context));
    }

    /**
     * Returns null when no drawable has that name.
     */
    public Drawable getJerseyByRaceId(int raceId, JerseyType jersey) {
        return mResourceHelper.find(createName(raceId, jersey));
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    public int getJerseyResourceId(int raceId, JerseyType jersey) {
        return mResourceHelper.findId(createName(raceId, jersey));
    }

    private static String createName(int raceId, JerseyType jersey) {
        return String.format(PATTERN, raceId, jersey.getName());
    }

}

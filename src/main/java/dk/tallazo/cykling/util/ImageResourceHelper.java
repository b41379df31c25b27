package dk.tallazo.cykling.util;

import android.content.Context;
import android.util.Log;

import dk.tallazo.cykling.R;

public class ImageResourceHelper {

    private static final String LOG_TAG = ImageResourceHelper.class.getSimpleName();
    private static ImageResourceHelper instance;
    Context context;


    private ImageResourceHelper(Context context){
        this.context=context;
    }

    /**
     * Returns null until init has been called.
     */
    public static ImageResourceHelper getInstance(){
        return instance;
    }

    /**
     * Each call replaces the instance, so the latest context wins.
     */
    public static void init(Context context){
        instance = new ImageResourceHelper(context);
    }


    /**
     * Looks up a drawable by name, for example symbol 3 gives weathersmall3. getIdentifier returns
     * 0 when there is no match, and then the transparent colour is used.
     */
    public int getWeatherImage(int symbol) {

        int iconValue = context.getResources().getIdentifier(
                "weathersmall" + symbol, "drawable", context.getPackageName());
        if (iconValue == 0) {
            iconValue = android.R.color.transparent;
        }

        return iconValue;
    }

    /**
     * Gets flag image for provided country id from res/drawable folder
     *
     * @param countryId country id used in the flag drawable name
     * @return image ID from res/drawable folder or ic_menu_raceoverview if no image found for provided country id
     */
    public int getCountryFlag(int countryId) {

        // Stays 0 if reflection fails, which selects the fallback below.
        int id = 0;

        try {
            id = R.drawable.class.getField("flag" + countryId).getInt(null);
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        if (id == 0) {
            // If no image found return default image
            id = R.drawable.ic_menu_raceoverview;
        }

        return id;
    }
}

/*
 * Downloads one jersey image per JerseyType for a race and wraps each one as a drawable tagged
 * with its type. For every enum value, loadInBackground formats the race id and the type name into
 * a URL pattern taken from resources. It then blocks on the shared image loader at a fixed target
 * size. The list follows the order of JerseyType.values() and holds one entry per type.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.AsyncTaskLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.JerseyType;

import java.util.ArrayList;
import java.util.List;

public class RaceJerseysLoader extends AsyncTaskLoader<List<RaceJerseysLoader.JerseyImage>> {

    private final int mRaceId;

    public RaceJerseysLoader(final Context context, final int raceId) {
        super(context);
        mRaceId = raceId;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public List<JerseyImage> loadInBackground() {
        final List<JerseyImage> images = new ArrayList<>();

        final String pattern = getContext().getString(R.string.url_race_jersey);
        for (final JerseyType type : JerseyType.values()) {
            // The pattern receives the race id first and the type name second, so its placeholders
            // must follow that order.
            final String imageUrl = String.format(pattern, mRaceId, type.getName());

            // RGB_565 uses two bytes per pixel instead of four but has no alpha. Images are cached
            // both in memory and on disk, so repeat loads can skip the network.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(android.R.color.transparent)
                    .build();

            // Both dimensions come from resources in pixels, so the requested decode size scales
            // with screen density.
            final int jerseyWidth = getContext().getResources().getDimensionPixelSize(R.dimen.race_jersey_image_width);
            final int jerseyHeight = getContext().getResources().getDimensionPixelSize(R.dimen.race_jersey_image_height);

            final Bitmap image = ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(jerseyWidth, jerseyHeight), options);
            images.add(new JerseyImage(type, new BitmapDrawable(getContext().getResources(), image)));
        }

        return images;
    }

    /**
     * Pairs a jersey type with its drawable, so the UI can match images to types without relying
     * on list position.
     */
    public static class JerseyImage {
        private final JerseyType mType;
        private final Drawable mDrawable;

        public JerseyImage(final JerseyType type, final Drawable drawable) {
            mType = type;
            mDrawable = drawable;
        }

        public JerseyType getType() {
            return mType;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }
    }
}

package dk.tallazo.cykling.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the loaded image as a round photo: the image is centre-cropped to a square, scaled to the
 * diameter less the margin on each side, and drawn as a circle on a transparent square of the
 * given diameter.
 */
public class MyRoundedBitmapDisplayer implements BitmapDisplayer {

    private final int mDiameter;
    private final int mMargin;

    public MyRoundedBitmapDisplayer(int diameterPx) {
        this(diameterPx, 0);
    }

    public MyRoundedBitmapDisplayer(int diameterPx, int marginPx) {
        mDiameter = diameterPx;
        mMargin = marginPx;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(toRound(bitmap));
    }

    private Bitmap toRound(Bitmap source) {
        final float inner = mDiameter - 2 * mMargin;
        final float scale = inner / Math.min(source.getWidth(), source.getHeight());

        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(mMargin + (inner - source.getWidth() * scale) / 2,
                mMargin + (inner - source.getHeight() * scale) / 2);
        final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);

        final Bitmap output = Bitmap.createBitmap(mDiameter, mDiameter, Bitmap.Config.ARGB_8888);
        new Canvas(output).drawCircle(mDiameter / 2f, mDiameter / 2f, inner / 2, paint);
        return output;
    }
}

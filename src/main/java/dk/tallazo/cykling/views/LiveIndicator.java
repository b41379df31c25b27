/*
 * Draws a progress marker on top of the image. setProgress stores a percentage and invalidates the
 * view, and onDraw turns it into a vertical line at that fraction of the width and a bottom bar.
 * The bar is black across the full width, with the indicator colour covering it up to the marker.
 * init builds the three paints once, and onDraw reuses them. setImageDrawable also resizes this
 * view and any directly nested ViewPager ancestors to fit the bitmap.
 */
package dk.tallazo.cykling.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import dk.tallazo.cykling.R;

public class LiveIndicator extends ImageView {
	private final static String LOG_TAG = LiveIndicator.class.getSimpleName();
	
	/**
	 * -1 means no progress has been set yet, and onDraw draws nothing beyond the image while it
	 * holds.
	 */
	private float mProgress = -1f;
	
	private boolean mAnimationRequired;
	
	private int mIndicatorColor;
	
	/**
	 * Tick marks are drawn every 5 percent when mDrawBreaks is set. Each extends
	 * SCALE_POINTS_HEIGHT above and below the baseline.
	 */
	private static final int SCALE_POINT_STEP = 5;
	private static final float SCALE_POINTS_HEIGHT = 0f;
	private boolean mDrawBreaks = false; 
	
	private Paint mHorizontalLinePaint;
	private Paint mHorizontalFullLinePaint;
	private Paint mVerticalLinePaint;
	
	public LiveIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LiveIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LiveIndicator(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context c){
		mIndicatorColor = c.getResources().getColor(R.color.live_indicator_color);
		
		mHorizontalLinePaint = new Paint();
		mHorizontalLinePaint.setColor(mIndicatorColor);
		mHorizontalLinePaint.setStrokeWidth(8f);
		
		mHorizontalFullLinePaint = new Paint();
		mHorizontalFullLinePaint.setColor(Color.BLACK);
		mHorizontalFullLinePaint.setStrokeWidth(8f);
		
		mVerticalLinePaint = new Paint();
		mVerticalLinePaint.setColor(mIndicatorColor);
		mVerticalLinePaint.setStrokeWidth(3f);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mProgress == -1f ) return;
		float points = 100f;
		final float w = getWidth();
		final float h = getHeight();
		// The width is split into 100 units. For example, a width of 200 with progress 40 gives
		// unit 2 and a marker at x = 80.
		final float unit = w/points;
		final float currentVal = (unit * mProgress);
		final float horizontalBaseline = h - SCALE_POINTS_HEIGHT;
		Log.d(LOG_TAG, "params: " + w + " :: " + h + " ///// unit: " + unit + " prog: " + mProgress);
		canvas.drawLine(currentVal, 0, currentVal, h, mVerticalLinePaint);
		// The full black line is drawn first so the coloured segment drawn next covers it from 0
		// to the marker.
		canvas.drawLine(0, horizontalBaseline, w, horizontalBaseline, mHorizontalFullLinePaint);
		canvas.drawLine(0, horizontalBaseline, currentVal , horizontalBaseline, mHorizontalLinePaint);
		
		if(mDrawBreaks){
			for (int i=0;i<=100;i+=SCALE_POINT_STEP){
				float pos = i*unit;
				// At i = 100 the position equals the width, so it is pulled in by half the stroke,
				// to w - 4, so the last tick stays visible.
				if (pos >= w) pos = w - (mHorizontalLinePaint.getStrokeWidth()/2); 
				Log.d(LOG_TAG, "break: " + i + " :: " + pos);
				canvas.drawLine(pos, horizontalBaseline-SCALE_POINTS_HEIGHT,  pos, horizontalBaseline+SCALE_POINTS_HEIGHT, mHorizontalLinePaint);
			}
		}
	}
	
	public void setProgress(final float prog){
		Log.d(LOG_TAG, "new progress: " + prog);
		// Only values above 100 are capped. Negative values pass through, and -1 hides the
		// overlay.
		mProgress = Math.min(100, prog);
		invalidate();
	}

	// Scales the view to the parent's width keeping the bitmap's aspect ratio,
	// and resizes any enclosing ViewPagers to the same size.
	@Override
	public void setImageDrawable(Drawable drawable) {
		ViewParent parent = getParent();
		if (drawable != null && parent != null){
			// Any non-null drawable must be a BitmapDrawable, or this cast throws
			// ClassCastException.
			final BitmapDrawable bd = (BitmapDrawable)drawable;
			ViewGroup p = (ViewGroup)parent;
			final float w = p.getWidth();
			final float h = p.getHeight();
			// The parent has no size before its first layout, so resizing is skipped then.
			if (w!=0 && h!=0){
				final float dW = bd.getBitmap().getWidth();
				final float dH = bd.getBitmap().getHeight();
				// Scales the bitmap to the parent's width. A parent 1080 wide and a 540x300 bitmap
				// give ratio 2 and a size of 1080x600.
				final float ratio = w/dW;
				
				final int newW = (int)(ratio*dW);
				final int newH = (int)(ratio*dH);
				
				Log.d(LOG_TAG, "new size: " + newW + " :: " + newH);
				final android.view.ViewGroup.LayoutParams lp = getLayoutParams();
				lp.width = newW;
				lp.height = newH;
				setLayoutParams(lp);
				
				// Walks up only while each next ancestor is a ViewPager, so pagers size themselves
				// to the image.
				while(p.getParent()!=null && (p.getParent() instanceof ViewPager)){
					p = (ViewPager)p.getParent();
					final android.view.ViewGroup.LayoutParams vpPar = p.getLayoutParams();
					vpPar.width = newW;
					vpPar.height = newH;
					p.setLayoutParams(vpPar);
				}
			}
		}
		super.setImageDrawable(drawable);
	}
}

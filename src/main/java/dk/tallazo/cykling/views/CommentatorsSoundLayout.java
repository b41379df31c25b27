/*
 * Toggle row that shows whether commentator sound is playing, switching icon, label and selected
 * state together through setPlaying. The inflated layout must contain an ImageView with id icon
 * and a TextView with id text.
 */
package dk.tallazo.cykling.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import dk.tallazo.cykling.R;

public class CommentatorsSoundLayout extends LinearLayout {
	private boolean mIsPlaying;
	private ImageView mIcon;
	private TextView mText;
	
	public CommentatorsSoundLayout(final Context context) {
		super(context);
	}

	public CommentatorsSoundLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentatorsSoundLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// checkNotNull throws at inflation if either child is missing, so setPlaying can use both
		// fields without checks.
		mIcon = Preconditions.checkNotNull((ImageView) findViewById(R.id.icon));
		mText = Preconditions.checkNotNull((TextView) findViewById(R.id.text));
		// Every inflated view starts in the stopped state, with the off icon and the start label.
		setPlaying(false);
	}

	public void setPlaying(final boolean isPlaying) {
		mIsPlaying = isPlaying;
		mIcon.setImageResource(mIsPlaying ?  R.drawable.ic_sound_on : R.drawable.ic_sound_off);
		mText.setText(mIsPlaying ? R.string.stop_playing : R.string.start_playing);
		// The selected flag lets the label's state-list resources style the playing state.
		mText.setSelected(isPlaying);
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}	
}

package dk.tallazo.cykling.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.views.SimpleAnimationListener;

/**
 * <h2>InfoDetailFragment</h2>
 * Abstract class for handling animation to either show info or the details fragment.
 * The {@link InfoDetailFragment#createInfoFragment()} create it's own instance of the view.
 * The extending classes can notify this class on the state of the Info view to show animation
 */
public abstract class InfoDetailFragment extends Fragment implements GestureDetector.OnGestureListener,
        View.OnTouchListener {

    private static final String EXTRA_CURRENT_SCREEN_VIEW = "EXTRA_CURRENT_SCREEN_VIEW";
    private static final String EXTRA_CURRENT_TAB = "EXTRA_CURRENT_TAB";
    private static final String LOG_TAG = InfoDetailFragment.class.getSimpleName();
    public static Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    public static int ANIMATION_DURATION = 300;
    public static String LOG_TAG_ANIM = "ANIM";
    private View detailedContainer;
    private GestureDetectorCompat gestureDetector;
    int headerCollapsedHeight;
    private View infoContainer;
    private ScreenState screenState = ScreenState.INFO;
    private float scrollingPercentDone = 0f;
    private DisplayMetrics metrics = new DisplayMetrics();
    private int statusBarHeight = 0;
    boolean animating = false;

    /**
     * Animation delegate which helps handling the visual elements in
     * Different states.
     */
    public static interface IInfoViewAnimationDelegate {
        public void animateToCompactView();

        public void animateToFullView();

        public void animateProgress(float progress);
    }

    /**
     * The current state of the fragment and the animation state.
     */
    public enum ScreenState {
        INFO, DETAILED, SCROLLING_TO_INFO, SCROLLING_TO_DETAILED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Status bar height, header height and display metrics are all read here, before
        // onViewCreated positions the containers with them.
        obtainStatusBarHeight();
        obtainHeaderCollapsedHeight();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_live_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnTouchListener(this);
        detailedContainer = view.findViewById(R.id.detailed_container);
        infoContainer = view.findViewById(R.id.info_container);

        // The detail container starts parked just below the visible area, at screen height minus
        // status bar. For example, 1920 px minus 75 px puts it at y=1845. Its height is set to the
        // same value.
        detailedContainer.setY(metrics.heightPixels - getStatusBarHeight());
        detailedContainer.getLayoutParams().height = metrics.heightPixels - getStatusBarHeight();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(LOG_TAG, "onActivityCreated " + savedInstanceState);
        // onTouch uses the detector on every event, so it has to exist before touches reach the
        // root view.
        gestureDetector = new GestureDetectorCompat(getActivity(), this);

        // Children are added only on first creation. On restore the child fragment manager brings
        // them back itself, and only the layout position is restored.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.info_container, createInfoFragment()).commit();
            getChildFragmentManager().beginTransaction().replace(R.id.detail_container, createDetailFragment()).commit();
        } else {
            ScreenState prevScreenState = (ScreenState) savedInstanceState.getSerializable(EXTRA_CURRENT_SCREEN_VIEW);
            Log.i(LOG_TAG, "restore state to " + prevScreenState);

            // Only DETAILED is restored. A state saved mid-drag or as INFO leaves the default INFO
            // layout from onViewCreated.
            if (prevScreenState.equals(ScreenState.DETAILED)) {
                moveImmediateToDetailedState();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_CURRENT_SCREEN_VIEW, screenState);
    }

    /**
     * Create the {@link android.support.v4.app.Fragment} which represents the Info view. This
     * {@link InfoDetailFragment} handles the animation when scrolling between the different Fragments.
     *
     * @return the Info view.
     */
    public abstract Fragment createInfoFragment();

    /**
     * Create the {@link android.support.v4.app.Fragment} which represents the Detail view. This
     * {@link InfoDetailFragment} handles the animation when scrolling between the different Fragments.
     *
     * @return the detail fragment.
     */
    public abstract Fragment createDetailFragment();

    /**
     * Obtain the {@link dk.tallazo.cykling.fragments.InfoDetailFragment.IInfoViewAnimationDelegate} which helps the Info view and Detail view
     * know when they can begin the animation.
     *
     * @return the animation delegate
     */
    public abstract IInfoViewAnimationDelegate getInfoViewAnimationDelegate();

    /**
     * Obtain the statusbar height based on the current device.
     */
    public void obtainStatusBarHeight() {
        // The height is looked up by name in the platform package. If the name is not found, the
        // id is 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    public int getHeaderCollapsedHeight() {
        return headerCollapsedHeight;
    }

    public void obtainHeaderCollapsedHeight() {
        this.headerCollapsedHeight = getResources().getDimensionPixelOffset(R.dimen.info_detail_collapsed_height);
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On ACTION_UP the detector returns true only when onFling handled the gesture. Otherwise
        // the drag snaps to the nearer resting state here.
        boolean res = gestureDetector.onTouchEvent(event);
        if (!res) {
            if (event.getAction() == MotionEvent.ACTION_UP && screenState == ScreenState.SCROLLING_TO_INFO) {
                // Under 15% of screen height, the drag snaps back; for example, less than 288 px
                // on a 1920 px screen.
                if (scrollingPercentDone < 0.15) {
                    animateToDetailedState(3000); // do fast animation
                } else {
                    animateToInfoState(3000); // do fast animation
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && screenState == ScreenState.SCROLLING_TO_DETAILED) {
                if (scrollingPercentDone < 0.15) {
                    animateToInfoState(3000); // do fast animation
                } else {
                    animateToDetailedState(3000);
                }
            }
        }

        return res;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true keeps the rest of the gesture coming to onTouch. In DETAILED, a touch on
        // the collapsed header opens the info view and returns false instead.
        if (screenState == ScreenState.DETAILED) {
            if (e.getY() <= getHeaderCollapsedHeight()) {
                animateToInfoState(3000); // do fast animation
                return false;
            }
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        /** Don't do anything when it is a mostly horizontal swipe in a resting state */
        if (Math.abs(distanceY) <= Math.abs(distanceX)) {
            // Mostly horizontal moves go to the parent pager only at rest. Once a vertical drag
            // has started, they keep moving the containers.
            if (screenState == ScreenState.INFO || screenState == ScreenState.DETAILED) {
                return false;// allow paging
            }
        }

        /** Scrolling down from INFO view should be ignored */
        if (screenState == ScreenState.INFO && distanceY < 0) {
            return false;
        }

        if (screenState == ScreenState.INFO || screenState == ScreenState.SCROLLING_TO_DETAILED) {
            screenState = ScreenState.SCROLLING_TO_DETAILED;
            // dy is measured from the gesture start and is positive while the finger is above that
            // point.
            float dy = e1.getY() - e2.getY();

            // The info container follows the finger up but never moves below 0. For example,
            // dy=200 gives -200.
            float miY = Math.min(-dy, 0f);

            // Progress as a fraction of the screen height
            scrollingPercentDone = dy / metrics.heightPixels;

            // The detail top rises from its parked spot by dy and stops at the collapsed header
            // height. For example, 1920-600-75 = 1245.
            float deY = metrics.heightPixels - dy - getStatusBarHeight();
            deY = Math.max(deY, getHeaderCollapsedHeight());

            if (getInfoViewAnimationDelegate() != null) {
                getInfoViewAnimationDelegate().animateProgress(1f - scrollingPercentDone);
            }
            infoContainer.setY(miY);
            detailedContainer.setY(deY);

        } else if ((screenState == ScreenState.DETAILED || screenState == ScreenState.SCROLLING_TO_INFO)
                && e1.getY() < getHeaderCollapsedHeight()) {
            screenState = ScreenState.SCROLLING_TO_INFO;
            // scrolling from DetailView to InfoView
            float dy = e1.getY() - e2.getY();
            // The info container comes down from its hidden position by the drag distance. For
            // example, height 1920, header 150, status 75 and a 400 px pull (dy=-400) give -1295.
            // The clamp keeps it from going above -height+header.
            float miY = -(metrics.heightPixels) + getHeaderCollapsedHeight() - dy + getStatusBarHeight();
            miY = Math.max(miY, -(metrics.heightPixels) + getHeaderCollapsedHeight());
            // Progress as a fraction of the screen height
            scrollingPercentDone = -dy / metrics.heightPixels;

            // The detail top moves down with the finger and never above the header.
            float deY = getHeaderCollapsedHeight() - dy;
            deY = Math.max(deY, getHeaderCollapsedHeight());

            if (getInfoViewAnimationDelegate() != null) {
                getInfoViewAnimationDelegate().animateProgress(scrollingPercentDone);
            }

            infoContainer.setY(miY);
            detailedContainer.setY(deY);
        }


        // Always false, so ACTION_MOVE events never count as consumed in onTouch.
        return false;
    }

    /**
     * Make the Detail View show immediately with the default height.
     */
    public void moveImmediateToDetailedState() {
        screenState = ScreenState.DETAILED;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) detailedContainer.getLayoutParams();
        // The height shrinks so the bottom meets the screen bottom while the top sits under the
        // header. For example, 1920-150-75 = 1695.
        lp.height = metrics.heightPixels - getHeaderCollapsedHeight() - getStatusBarHeight();
        detailedContainer.setLayoutParams(lp);
        detailedContainer.setY(getHeaderCollapsedHeight());
        infoContainer.setY(-metrics.heightPixels + getHeaderCollapsedHeight());

        // The view must exist when this is called. The delayed call checks again, since the
        // fragment may be gone or hidden a second later.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getInfoViewAnimationDelegate() != null && getView() != null && isVisible()) {
                    getInfoViewAnimationDelegate().animateToCompactView();
                }
            }
        }, 1000);
    }

    /**
     * Expand the detailed view to full screen view
     *
     * @param vel the velocity from the scrolling gesture
     */
    public void animateToDetailedState(float vel) {

        // Requests are dropped while any animation runs. The flag is cleared only in the end
        // callbacks.
        if (animating) {
            return;
        }

        // The delegate is told to compact even when already DETAILED, before the state check.
        if (getInfoViewAnimationDelegate() != null) {
            getInfoViewAnimationDelegate().animateToCompactView();
        }
        if (screenState != ScreenState.DETAILED) {
            animating = true;
            detailedContainer.animate().y(getHeaderCollapsedHeight()).setInterpolator(ANIMATION_INTERPOLATOR).setListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    screenState = ScreenState.DETAILED;
                    // The height shrinks only at the end, so during the slide the container keeps
                    // its full-screen height.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) detailedContainer.getLayoutParams();
                    lp.height = metrics.heightPixels - getHeaderCollapsedHeight() - getStatusBarHeight();
                    detailedContainer.setLayoutParams(lp);
                }
            }).setDuration(ANIMATION_DURATION).start();
            infoContainer.animate().y(-metrics.heightPixels + getHeaderCollapsedHeight() + getStatusBarHeight())
                    .setInterpolator(ANIMATION_INTERPOLATOR).setDuration(ANIMATION_DURATION).start();

            // This is reset so onFling's 30% check starts from 0 again.
            scrollingPercentDone = 0f;
        }
    }

    /**
     * Make the Info View show immediately.
     */
    public void moveImmediateToInfoState() {
        screenState = ScreenState.INFO;
        infoContainer.setY(0);
        detailedContainer.setY(metrics.heightPixels - getStatusBarHeight());

        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getInfoViewAnimationDelegate() != null && getView() != null && isVisible()) {
                    getInfoViewAnimationDelegate().animateToFullView();
                }
            }
        }, 1000);
    }

    /**
     * Move the detailed view out of the screen and show the info view again.
     *
     * @param vel the velocity from the scrolling animation.
     */
    public void animateToInfoState(float vel) {
        if (animating) {
            return;
        }

        if (screenState != ScreenState.INFO) {
            // The delegate is not called when leaving a drag, since animateProgress has already
            // followed the finger there.
            if (getInfoViewAnimationDelegate() != null && !screenState.equals(ScreenState.SCROLLING_TO_DETAILED)
                    && !screenState.equals(ScreenState.SCROLLING_TO_INFO)) {
                getInfoViewAnimationDelegate().animateToFullView();
            }

            animating = true;
            detailedContainer.animate().y(metrics.heightPixels - getStatusBarHeight())
                    .setInterpolator(ANIMATION_INTERPOLATOR).setDuration(ANIMATION_DURATION).setListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                            screenState = ScreenState.INFO;
                        }
                    }).start();
            infoContainer.animate().y(0).setInterpolator(ANIMATION_INTERPOLATOR).setDuration(ANIMATION_DURATION)
                    .start();
            scrollingPercentDone = 0.0f;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // ignore fling if 30+% is already scrolled
        if (scrollingPercentDone > 0.3) {
            return false;
        }

        // mostly horizontal
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            return false; // do nothing and allow paging
        }
        // Velocities are in pixels per second, and positive is downward. Only speeds above 2000
        // count.
        if (velocityY > 0 && Math.abs(velocityY) > 2000) {// scrolling down
            // A fling that starts below the header returns false and falls through to the snap in
            // onTouch.
            if (e1.getY() < getHeaderCollapsedHeight()) { // only work when
                // scrolling from header
                animateToInfoState(velocityY);
                return true;
            }
            return false;

        } else if (Math.abs(velocityY) > 2000) {// scrolling up - only scroll with
            // some velocity
            animateToDetailedState(velocityY);
            return true;
        }
        return false;
    }
}

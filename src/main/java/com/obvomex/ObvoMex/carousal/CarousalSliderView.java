/*
 * Shows a full-width, swipeable image carousel of news feed items using two stacked layers, each a
 * LinearLayout holding one ImageView. One layer (currVisible) shows the current item while the
 * other (nextVisible) receives the next image. Each transition changes one layer's width step by
 * step through Handler-posted runnables until it fills the view or vanishes, then swaps the two
 * indices. Arrow clicks, a repeating auto-slide timer and horizontal drags all move mImageIndex
 * with wrap-around, load that item's image into the hidden layer and run one of the width
 * animations. The shared isTransitionPlaying flag makes arrow clicks and new touches wait while a
 * step loop runs, and OnSliderChangeListener receives start, midpoint, finish, cancel and tap
 * events.
 */
package com.obvomex.ObvoMex.carousal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import androidx.core.view.VelocityTrackerCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;

/**
 * Every constructor picks the density-based step size and then calls init, so all of them build
 * the same two-layer view tree.
 */
public class CarousalSliderView extends RelativeLayout {

    /**
     * Delay in milliseconds between automatic forward slides; each arrow click or finished drag
     * restarts this countdown.
     */
    private final int INTERVAL = 8000; // 8 second before stick scrolls
    /**
     * Values for mToDirection; 0 means no drag direction has been locked yet in the current
     * gesture.
     */
    private final int TO_RIGHT = 1;
    private final int TO_LEFT = 2;
    /**
     * Horizontal fling speed in pixels per second (computed with a 1000 ms unit) that commits a
     * swipe even when the layer has covered less than half the width.
     */
    private final int MIN_VELOCITY = 1200;
    /**
     * Pixels the finger must travel from the touch-down point before a drag counts as a swipe
     * rather than a tap.
     */
    private final int MIN_DISTANCE = 10;

    private int mWidth;
    /**
     * Half of mWidth; each timed animation fires onSliderChangeInMiddle when it crosses this
     * width.
     */
    private int mWidthMiddleValue;
    /**
     * Current width in pixels of the layer being animated, shared by all four step loops;
     * isTransitionPlaying keeps arrow clicks and touches from starting a second loop.
     */
    private int animatedValue;
    /**
     * Pixels added or removed per animation step, chosen from screen density in
     * setTransitionSpeed.
     */
    private int mTransitionSpeed;
    /**
     * Makes onSliderChangeInMiddle fire once per timed animation; reset each time one starts.
     */
    private boolean isMiddleMethodCalled;

    private ArrayList<ImageView> imageViewList;

    private ArrayList<NewsFeedItem> mSliderItemList;
    private ArrayList<LinearLayout> transitLayoutList;

    /**
     * Only loadImageData reads this flag, and the arrow handlers set it back to false right after
     * use.
     */
    private boolean isToLeft; // true: when animating from Right to Left. vise
    // versa
    private boolean isTransitionPlaying;
    /**
     * Index (0 or 1) into imageViewList and transitLayoutList of the layer showing mImageIndex;
     * nextVisible is always the other one, and the two swap when a transition completes.
     */
    private int currVisible;
    private int nextVisible;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Position in mSliderItemList of the item shown or being moved to; nextItemCalc and
     * prevItemCalc wrap it at both ends.
     */
    private int mImageIndex;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;
    /**
     * X of the touch-down point. It is not updated on move, so drag distances are measured from
     * where the finger first went down.
     */
    private float mLastTouchX;
    private int mToDirection;
    private CScrollView mScrollView;
    /**
     * Layer whose width follows the finger during a drag; mNextAnimateView is the other layer,
     * passed on to the release animations.
     */
    private View mCurrAnimateView;
    private View mNextAnimateView;
    /**
     * These lock the drag to the first direction that passes MIN_DISTANCE, so reversing mid-drag
     * neither re-initialises the layers nor moves the index twice.
     */
    private boolean isInitializedToRight;
    private boolean isInitializedToLeft;
    /**
     * Horizontal velocity in pixels per second during a drag; on release it is replaced by an
     * extra per-step pixel increment for the release animations.
     */
    private float mVelocity;
    private boolean isMoved;
    private View mOverlayView;
    private ProgressBar mProgressBar;
    /**
     * True only when the current gesture began with an accepted ACTION_DOWN; move and up events
     * are ignored otherwise.
     */
    private boolean isFromTouchDown;
    private OnSliderChangeListener mSliderChangeListener;

    public CarousalSliderView(Context context) {
        super(context);
        setTransitionSpeed(context);
        init();
    }

    public CarousalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransitionSpeed(context);
        init();
    }

    public CarousalSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTransitionSpeed(context);
        init();
    }

    /**
     * Maps densityDpi to a step size that grows with screen density; for example 320 dpi gives 21
     * px per step, and anything above 640 dpi gives 55.
     */
    private void setTransitionSpeed(Context context) {
        float density = context.getResources().getConfiguration().densityDpi;
        if (density <= 240) {
            mTransitionSpeed = 15;
        } else if (density <= 320) {
            mTransitionSpeed = 21;
        } else if (density <= 480) {
            mTransitionSpeed = 32;
        } else if (density <= 640) {
            mTransitionSpeed = 45;
        } else {
            mTransitionSpeed = 55;
        }
    }

    /**
     * Replaces the item list and shows the item at mImageIndex in the visible layer, then reports
     * it as the midpoint item. The index is not reset, so it must still be valid for the new list.
     * With a null or empty list, only the progress bar is hidden.
     */
    public void setSlider(ArrayList<NewsFeedItem> sliderItemList) {
        // The bar is shown first and is hidden by the image loader callbacks when the load ends.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();

        mSliderItemList = sliderItemList;
        if (mSliderItemList != null && mSliderItemList.size() > 0) {
            loadImageInfoOnImageView(imageViewList.get(currVisible));
            if (mSliderChangeListener != null) {
                mSliderChangeListener.onSliderChangeInMiddle(getNewsFeedItem());
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public void setScrollView(CScrollView scrollView) {
        mScrollView = scrollView;
    }

    /**
     * Returns the item at mImageIndex, or null when no list is set or it is empty; during a
     * transition this is already the destination item.
     */
    public NewsFeedItem getNewsFeedItem() {
        if (mSliderItemList != null && mSliderItemList.size() > 0) {
            return mSliderItemList.get(mImageIndex);
        }
        return null;
    }

    public void setOnSliderChangeListener(OnSliderChangeListener sliderChangeListener) {
        mSliderChangeListener = sliderChangeListener;
    }

    /**
     * Inflates item_carousal_image once and stores its two layers and two image views at matching
     * list positions, so index 0 or 1 addresses the same layer in both lists.
     */
    private void init() {
        transitLayoutList = new ArrayList<LinearLayout>();
        imageViewList = new ArrayList<ImageView>();

        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        View imageLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.item_carousal_image, this, false);
        mProgressBar = (ProgressBar) imageLayout.findViewById(R.id.loading_bar);
        mOverlayView = imageLayout.findViewById(R.id.overlay_view);
        LinearLayout imageLayout1 = (LinearLayout) imageLayout
                .findViewById(R.id.image_layout1);
        LinearLayout imageLayout2 = (LinearLayout) imageLayout
                .findViewById(R.id.image_layout2);

        ImageView imageView1 = (ImageView) imageLayout.findViewById(R.id.image_view1);
        ImageView imageView2 = (ImageView) imageLayout.findViewById(R.id.image_view2);

        transitLayoutList.add(imageLayout1);
        transitLayoutList.add(imageLayout2);

        imageViewList.add(imageView1);
        imageViewList.add(imageView2);

        // Layer 1 starts as the visible one, and layer 0 as the hidden one that receives the next
        // image.
        currVisible = 1;
        nextVisible = 0;
        addView(imageLayout);
    }

    /**
     * Shown on touch down and hidden on move, release or any other action, so it appears only
     * while a finger rests without dragging.
     */
    private void showOverlay() {
        mOverlayView.setVisibility(VISIBLE);
        mOverlayView.bringToFront();
    }

    private void hideOverlay() {
        mOverlayView.setVisibility(GONE);
    }

    /**
     * Sets both image views' width to the full view width after getting Width
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        // Midpoint for onSliderChangeInMiddle; for a 1080 px view it is 540.
        mWidthMiddleValue = mWidth / 2;
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) imageViewList
                .get(0).getLayoutParams();
        layoutParams1.width = mWidth;
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) imageViewList
                .get(1).getLayoutParams();
        layoutParams2.width = mWidth;
    }

    /**
     * Steps mImageIndex back by one, wrapping from 0 to the last item; returns false without
     * changing anything when there is no item. With 5 items, index 0 becomes 4.
     */
    private boolean prevItemCalc() {
        boolean toSlide = false;
        if (mSliderItemList != null && mSliderItemList.size() > 0) {
            toSlide = true;
            if (mImageIndex > 0) {
                mImageIndex = mImageIndex - 1;
            } else {
                mImageIndex = mSliderItemList.size() - 1;
            }
        }
        return toSlide;
    }

    /**
     * Steps mImageIndex forward by one, wrapping from the last item to 0; returns false without
     * changing anything when there is no item. With 5 items, index 4 becomes 0.
     */
    private boolean nextItemCalc() {
        boolean toSlide = false;
        if (mSliderItemList != null && mSliderItemList.size() > 0) {
            toSlide = true;
            if (mImageIndex < mSliderItemList.size() - 1) {
                mImageIndex = mImageIndex + 1;
            } else {
                mImageIndex = 0;
            }
        }
        return toSlide;
    }

    /**
     * Ignored while a transition runs. Otherwise it restarts the auto-slide timer, moves to the
     * previous item and runs the collapse animation. isToLeft is raised only around loadImageData,
     * so the timer's forward slides keep using the expand path.
     */
    public void onLeftArrowClick() {
        if (!isTransitionPlaying) {
            startAutoSliding();
            isToLeft = true;
            if (prevItemCalc()) {
                loadImageData();
            }
            isToLeft = false;
        }
    }

    /**
     * Ignored while a transition runs; otherwise it restarts the timer, advances to the next item
     * and grows the hidden layer over the visible one.
     */
    public void onRightArrowClick() {
        if (!isTransitionPlaying) {
            isToLeft = false;
            startAutoSliding();
            isToLeft = false;
            if (nextItemCalc()) {
                loadImageData();
            }
        }
    }

    /**
     * Both directions load the new image into the hidden nextVisible layer. Going left, the
     * visible layer shrinks to reveal the hidden one beneath it; going right, the hidden layer
     * grows from zero width on top.
     */
    private void loadImageData() {
        ImageView imageToLoad;

        if (isToLeft) {
            imageToLoad = imageViewList.get(nextVisible);
            fromRightToLeft(transitLayoutList.get(currVisible),
                    transitLayoutList.get(nextVisible));
        } else {
            imageToLoad = imageViewList.get(nextVisible);
            fromLeftToRight(transitLayoutList.get(nextVisible));
        }
        loadImageInfoOnImageView(imageToLoad);
    }


    /**
     * Requires a non-null list and a valid mImageIndex; callers check the list first. It fires
     * onSliderChangeStart and then picks the URL: the carousel image if set, otherwise the
     * discussion image. For unlock type 2 with no URL, it uses the community hero image. With a
     * blank URL, nothing is loaded into the view.
     */
    private void loadImageInfoOnImageView(final ImageView imageViewToLoad) {
        NewsFeedItem feedItem = mSliderItemList.get(mImageIndex);
        // A null item skips everything, including the start callback.
        if (feedItem != null) {
            if (mSliderChangeListener != null) {
                mSliderChangeListener.onSliderChangeStart(getNewsFeedItem());
            }
            String imageUrl;
            if (feedItem.getCarouselInfo() != null &&
                    !TextUtils.isEmpty(feedItem.getCarouselInfo().getCarouselImageUrl())) {
                imageUrl = feedItem.getCarouselInfo().getCarouselImageUrl();
            } else {
                imageUrl = feedItem.getAftyDiscussionImageUrl();
            }

            if(feedItem.getUnlockType() == 2 && StringUtils.isBlank(imageUrl)) {
                imageUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
            }

            if (!StringUtils.isBlank(imageUrl)) {
                // The listener raises the progress bar above the layers while loading and hides it
                // on success, failure or cancel.
                ImageHelper.displayCarousalImage(imageUrl, imageViewToLoad, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        mProgressBar.setVisibility(VISIBLE);
                        mProgressBar.bringToFront();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mProgressBar.setVisibility(GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mProgressBar.setVisibility(GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        mProgressBar.setVisibility(GONE);
                    }
                });
            }
        }
    }

    /**
     * Schedules a restart of auto sliding after delay milliseconds on its own one-off Handler,
     * which stopAutoSliding does not cancel.
     */
    private void startAutoSliding(int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAutoSliding();
            }
        }, delay);
    }

    /**
     * Cancels any pending timer, then posts a runnable that advances forward every INTERVAL and
     * reposts itself, so the first slide comes a full INTERVAL after this call.
     */
    public void startAutoSliding() {
        stopAutoSliding();

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                isToLeft = false;
                if (nextItemCalc()) {
                    loadImageData();
                }
                // Reposting through mHandler keeps the loop cancellable, since stopAutoSliding
                // removes mRunnable from that same handler.
                mHandler.postDelayed(mRunnable, INTERVAL);
            }
        };
        mHandler.postDelayed(mRunnable, INTERVAL);
    }

    /**
     * Repeated calls do nothing once mHandler is null.
     */
    public void stopAutoSliding() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
    }

    /**
     * Marks the transition as playing and grows the given layer from zero to full width on top of
     * the visible one.
     */
    private void fromLeftToRight(View view) {
        isTransitionPlaying = true;
        widthExpandAnim(view, mWidth);
        view.bringToFront();
    }

    /**
     * Marks the transition as playing and shrinks the visible layer from full width to zero,
     * uncovering nextView.
     */
    private void fromRightToLeft(View view, View nextView) {
        isTransitionPlaying = true;
        widthColapseAnim(view, mWidth, nextView);
    }

    /**
     * Sets the layer to width 0 in front, then raises its width by mTransitionSpeed on each posted
     * run. The midpoint callback fires once after the width passes mWidthMiddleValue. When the
     * width reaches toWidth, it is clamped to mWidth, the layer indices swap and the finish
     * callback fires. For a 1080 px view at 32 px per step, the midpoint fires on the run after 17
     * steps (544 px) and the finish on the run after 34 steps (1088 px).
     */
    private void widthExpandAnim(final View view, final int toWidth) {
        animatedValue = 0;
        isMiddleMethodCalled = false;

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = animatedValue;
        view.setLayoutParams(layoutParams);
        view.bringToFront();

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                if (animatedValue >= mWidthMiddleValue &&
                        !isMiddleMethodCalled) {
                    isMiddleMethodCalled = true;
                    if (mSliderChangeListener != null) {
                        mSliderChangeListener.onSliderChangeInMiddle(getNewsFeedItem());
                    }
                }

                if (animatedValue >= toWidth) {
                    isTransitionPlaying = false;
                    layoutParams.width = mWidth;
                    view.setLayoutParams(layoutParams);

                    // The grown layer becomes currVisible and the covered one becomes the next
                    // hidden layer.
                    int temp = currVisible;
                    currVisible = nextVisible;
                    nextVisible = temp;
                    if (mSliderChangeListener != null) {
                        mSliderChangeListener.onSliderChangeFinished(getNewsFeedItem());
                    }
                    handler.removeCallbacks(this);
                } else {
                    animatedValue = animatedValue + mTransitionSpeed;
                    layoutParams.width = animatedValue;
                    view.setLayoutParams(layoutParams);
                    // A zero delay queues the next step behind whatever is already pending on the
                    // looper, so the loop never blocks the thread and its duration is not fixed in
                    // milliseconds.
                    handler.postDelayed(this, 0);
                }
            }
        };
        handler.postDelayed(runnable, 0);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Lowers the visible layer's width from fromWidth by mTransitionSpeed per run, firing the
     * midpoint callback once at half width. When the width reaches zero, the layer is reset to
     * full width, the indices swap and the finish callback fires.
     */
    private void widthColapseAnim(final View view, int fromWidth,
            final View nextView) {
        animatedValue = fromWidth;
        isMiddleMethodCalled = false;
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                if (animatedValue <= mWidthMiddleValue &&
                        !isMiddleMethodCalled) {
                    isMiddleMethodCalled = true;
                    if (mSliderChangeListener != null) {
                        mSliderChangeListener.onSliderChangeInMiddle(getNewsFeedItem());
                    }
                }

                // Within one step of zero, nextView comes to front, so the reset to full width
                // below happens behind it and does not cover the new image.
                if (animatedValue <= mTransitionSpeed) {
                    nextView.bringToFront();
                }
                if (animatedValue <= 0) {
                    isTransitionPlaying = false;
                    layoutParams.width = mWidth;
                    view.setLayoutParams(layoutParams);

                    int temp = currVisible;
                    currVisible = nextVisible;
                    nextVisible = temp;
                    if (mSliderChangeListener != null) {
                        mSliderChangeListener.onSliderChangeFinished(getNewsFeedItem());
                    }
                    handler.removeCallbacks(this);
                } else {
                    animatedValue = animatedValue - mTransitionSpeed;
                    layoutParams.width = animatedValue;
                    view.setLayoutParams(layoutParams);
                    handler.postDelayed(this, 0);
                }
            }
        };
        handler.postDelayed(runnable, 0);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Handles drag swipes. Down records the start point and pauses auto sliding; move resizes a
     * layer to follow the finger. Up either completes the swipe, springs it back or reports a tap.
     * Any exception is swallowed and the event reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int actionIndex = event.getActionIndex();
        final int action = event.getActionMasked();
        final int pointerId = event.getPointerId(actionIndex);

        try {

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    showOverlay();

                    if (isTransitionPlaying) { // if animation is going on
                        // With this flag false, later move and up events of the same gesture
                        // return early.
                        isFromTouchDown = false;
                        return false;
                    }

                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    } else {
                        mVelocityTracker.clear();
                    }
                    isFromTouchDown = true;
                    mVelocityTracker.addMovement(event);

                    // Auto sliding stays paused for the whole drag and is restarted on release.
                    stopAutoSliding();

                    mToDirection = 0;
                    isInitializedToLeft = false;
                    isInitializedToRight = false;
                    isMoved = false;

                    mLastTouchX = event.getX();
                    mLastTouchY = event.getY();
                    return true;

                case MotionEvent.ACTION_MOVE:
                    hideOverlay();
                    if (!isFromTouchDown) {
                        return false;
                    }

                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    mVelocityTracker.addMovement(event);
                    // Velocity in pixels per second, read for the pointer that produced this
                    // event.
                    mVelocityTracker.computeCurrentVelocity(1000 /* pixels per second */);
                    mVelocity = VelocityTrackerCompat.getXVelocity(mVelocityTracker, pointerId);

                    final float currentX = event.getX();

                    // Dragging right past MIN_DISTANCE brings the hidden layer to the front,
                    // advances to the next item and loads it there.
                    if (mLastTouchX < currentX &&
                            (currentX - mLastTouchX > MIN_DISTANCE)) {
                        // FROM LEFT TO RIGHT
                        isMoved = true;
                        // Stops the enclosing scroll view from scrolling while the carousel is
                        // dragged; release turns scrolling back on.
                        if (mScrollView != null) {
                            mScrollView.setScrollEnabled(false);
                        }

                        // Runs only on the first qualifying move of the gesture.
                        if (!isInitializedToRight &&
                                !isInitializedToLeft) {
                            mCurrAnimateView = transitLayoutList.get(nextVisible);
                            mCurrAnimateView.bringToFront();
                            mNextAnimateView = transitLayoutList.get(currVisible);

                            isInitializedToRight = true;
                            isInitializedToLeft = false;
                            mToDirection = TO_RIGHT;
                            if (nextItemCalc()) {
                                loadImageInfoOnImageView(imageViewList.get(nextVisible));
                            }
                        }

                        if (mToDirection == TO_RIGHT) {
                            // Width equals the drag distance from the touch-down point; a 300 px
                            // drag shows 300 px of the next image.
                            final int animatedWidth = (int)(currentX - mLastTouchX);
                            if (mCurrAnimateView != null) {
                                ViewGroup.LayoutParams layoutParams = mCurrAnimateView.getLayoutParams();
                                layoutParams.width = animatedWidth;
                                mCurrAnimateView.setLayoutParams(layoutParams);
                            }
                        }
                    } else if (mLastTouchX > currentX &&
                            (mLastTouchX - currentX > MIN_DISTANCE)) {
                        // FROM RIGHT TO LEFT
                        isMoved = true;
                        if (mScrollView != null) {
                            mScrollView.setScrollEnabled(false);
                        }

                        // The visible layer comes to the front, and the previous item is loaded
                        // into the hidden layer beneath it.
                        if (!isInitializedToLeft &&
                                !isInitializedToRight) {
                            mCurrAnimateView = transitLayoutList.get(currVisible);
                            mCurrAnimateView.bringToFront();
                            mNextAnimateView = transitLayoutList.get(nextVisible);

                            isInitializedToRight = false;
                            isInitializedToLeft = true;
                            mToDirection = TO_LEFT;
                            if (prevItemCalc()) {
                                loadImageInfoOnImageView(imageViewList.get(nextVisible));
                            }
                        }

                        if (mToDirection == TO_LEFT) {
                            // The width shrinks by the drag distance: with mWidth 1080, a 300 px
                            // leftward drag leaves 780 px of the current image.
                            int animatedWidth = (int)(mWidth - (mLastTouchX - currentX));
                            if (mCurrAnimateView != null) {
                                ViewGroup.LayoutParams layoutParams = mCurrAnimateView.getLayoutParams();
                                layoutParams.width = animatedWidth;
                                mCurrAnimateView.setLayoutParams(layoutParams);
                            }
                        }
                    }

                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Scrolling is re-enabled even for gestures rejected at touch down.
                    if (mScrollView != null) {
                        mScrollView.setScrollEnabled(true);
                    }
                    hideOverlay();
                    if (!isFromTouchDown) {
                        return false;
                    }

                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }

                    // A release without a qualifying move is a tap on the current item, and this
                    // path returns before the timer restart below.
                    if (!isMoved &&
                            action == MotionEvent.ACTION_UP) {
                        if (mSliderChangeListener != null &&
                                mSliderItemList != null &&
                                mSliderItemList.size() > 0) {
                            mSliderChangeListener.onSliderTap(mSliderItemList.get(mImageIndex));
                        }
                        return false;
                    }

                    if (mToDirection == TO_RIGHT) {
                        if (mCurrAnimateView != null) {
                            // Commits when the new layer covers at least half the width or the
                            // fling is faster than MIN_VELOCITY to the right.
                            if (mCurrAnimateView.getWidth() >= (mWidth / 2) ||
                                    mVelocity > MIN_VELOCITY) {
                                // TO CENTER POINT
                                mVelocity = (float)Math.sqrt(Math.sqrt(Math.abs(mVelocity)));
                                // The fling speed becomes an extra per-step increment equal to the
                                // fourth root of its magnitude; 2000 px/s adds about 6.7 px per
                                // step.
                                releaseExpandAnim(mCurrAnimateView, mNextAnimateView, true);

                                if (mSliderChangeListener != null) {
                                    mSliderChangeListener.onSliderChangeInMiddle(getNewsFeedItem());
                                }
                            } else {
                                mVelocity = 0;
                                // Spring back: the dragged-in layer collapses away, and
                                // prevItemCalc undoes the advance made on the first move.
                                releaseColapseAnim(mCurrAnimateView, mNextAnimateView, false);
                                prevItemCalc();
                            }
                        }
                    } else if (mToDirection == TO_LEFT) {
                        if (mCurrAnimateView != null) {
                            // Commits when less than half of the current layer remains or the
                            // fling is faster than MIN_VELOCITY to the left, which is a negative
                            // velocity.
                            if (mCurrAnimateView.getWidth() < (mWidth / 2) ||
                                    mVelocity < -MIN_VELOCITY) {
                                // TO CENTER POINT
                                mVelocity = (float)Math.sqrt(Math.sqrt(Math.abs(mVelocity)));
                                releaseColapseAnim(mCurrAnimateView, mNextAnimateView, true);

                                if (mSliderChangeListener != null) {
                                    mSliderChangeListener.onSliderChangeInMiddle(getNewsFeedItem());
                                }
                            } else {
                                mVelocity = 0;
                                // Spring back: the current layer regrows to full width, and
                                // nextItemCalc undoes the step back made on the first move.
                                releaseExpandAnim(mCurrAnimateView, mNextAnimateView, false);
                                nextItemCalc();
                            }
                        }
                    }
                    hideOverlay();
                    // Restarts the timer, so the next automatic slide comes a full INTERVAL after
                    // release.
                    startAutoSliding();
                    hideOverlay();

                    return true;
                default:
                    // Other actions, such as a second pointer going down, re-enable scrolling and
                    // drop the velocity tracker; the next move obtains a fresh one.
                    if (mScrollView != null) {
                        mScrollView.setScrollEnabled(true);
                    }
                    hideOverlay();
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Grows the view from its current width to mWidth, adding mTransitionSpeed plus mVelocity per
     * step, truncated to int; from 600 px at 21 px plus 6.7, the next width is 627. If
     * isActionComplete, the layers swap and onSliderChangeFinished fires; otherwise nothing swaps
     * and onSliderChangeCanceled reports the item now restored.
     */
    private void releaseExpandAnim (final View view, final View nextView, final boolean isActionComplete) {
        isTransitionPlaying = true;
        animatedValue = view.getWidth();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                if (animatedValue >= mWidth) {
                    layoutParams.width = mWidth;
                    view.setLayoutParams(layoutParams);

                    isTransitionPlaying = false;
                    // swap the indices of the visible and next layers
                    if (isActionComplete) {
                        int temp = currVisible;
                        currVisible = nextVisible;
                        nextVisible = temp;
                        if (mSliderChangeListener != null) {
                            mSliderChangeListener.onSliderChangeFinished(getNewsFeedItem());
                        }
                    } else if (mSliderChangeListener != null) {
                        mSliderChangeListener.onSliderChangeCanceled(getNewsFeedItem());
                    }
                    handler.removeCallbacks(this);
                } else {
                    animatedValue = (int)(animatedValue + (mTransitionSpeed + mVelocity));
                    layoutParams.width = animatedValue;
                    view.setLayoutParams(layoutParams);
                    handler.postDelayed(this, 0);
                }
            }
        };
        handler.postDelayed(runnable, 0);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks the view from its current width to zero by the same per-step amount, then resets it
     * to full width behind nextView. If isActionComplete, the layers swap and the finish callback
     * fires; otherwise the cancel callback fires.
     */
    private void releaseColapseAnim (final View view, final View nextView, final boolean isActionComplete) {
        isTransitionPlaying = true;
        animatedValue = view.getWidth();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                // Raised once the remaining width is within one step, so the reset to full width
                // below happens behind nextView.
                if (animatedValue <= mTransitionSpeed + mVelocity) {
                    nextView.bringToFront();
                }
                if (animatedValue <= 0) {
                    layoutParams.width = mWidth;
                    view.setLayoutParams(layoutParams);

                    isTransitionPlaying = false;
                    // swap the indices of the visible and next layers
                    if (isActionComplete) {
                        int temp = currVisible;
                        currVisible = nextVisible;
                        nextVisible = temp;
                        if (mSliderChangeListener != null) {
                            mSliderChangeListener.onSliderChangeFinished(getNewsFeedItem());
                        }
                    } else if (mSliderChangeListener != null) {
                        mSliderChangeListener.onSliderChangeCanceled(getNewsFeedItem());
                    }
                    handler.removeCallbacks(this);
                } else {
                    animatedValue = (int)(animatedValue - (mTransitionSpeed + mVelocity));
                    layoutParams.width = animatedValue;
                    view.setLayoutParams(layoutParams);
                    handler.postDelayed(this, 0);
                }
            }
        };
        handler.postDelayed(runnable, 0);
        view.setVisibility(View.VISIBLE);
    }


    /**
     * Start fires when a new image load begins. Middle fires when a timed animation passes half
     * width, when a swipe is committed, or when setSlider shows its first item. Finished or, for a
     * sprung-back swipe, canceled follows at the end. Tap is sent for a touch released without a
     * qualifying move.
     */
    public interface OnSliderChangeListener {
        public void onSliderChangeStart(NewsFeedItem newsFeedItem);
        public void onSliderChangeInMiddle(NewsFeedItem newsFeedItem);
        public void onSliderChangeCanceled(NewsFeedItem newsFeedItem);
        public void onSliderChangeFinished(NewsFeedItem newsFeedItem);
        public void onSliderTap(NewsFeedItem newsFeedItem);
    }

}

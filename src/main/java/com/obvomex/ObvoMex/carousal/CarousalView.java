/*
 * Shows a full-width card with a CarousalSliderView and, on top of it, a description panel
 * inflated from layout_carousal_description (type icon, title, description, corner badge and two
 * arrows). Arrow clicks and auto-slide start/stop go to the slider, and the slider reports back
 * through OnSliderChangeListener. The panel is hidden when a slide change starts and is filled and
 * shown halfway through. When shouldBeAnimated is true, onSizeChanged places four path starts and
 * each draw pass extends them, calling invalidate until all four stop, then the arrow animation
 * runs once.
 */
package com.obvomex.ObvoMex.carousal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;

public class CarousalView extends RelativeLayout implements View.OnClickListener,
        CarousalSliderView.OnSliderChangeListener {

    /**
     * Static, so every instance draws with the Paint made by the most recent animated instance's
     * init.
     */
    private static Paint paint;
    /**
     * Lines stop this many pixels short of the vertical middle on each side, leaving a gap of 2 *
     * H_GAP between the upper and lower lines.
     */
    private final int H_GAP = 50;
    /**
     * Pixels each line end moves per draw pass.
     */
    private final int SPEED = 10;
    private final int STROKE_SIZE = 3;
    private final int PADDING = 3;
    /**
     * Inset of every line from the view's edges.
     */
    private final int WAL_PADDING = 1;
    /**
     * Current end points of the four lines: pair 1 and 2 start on the top edge, pair 3 and 4 on
     * the bottom edge.
     */
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private int x3;
    private int y3;
    private int x4;
    private int y4;

    private Path path1;
    private Path path2;
    private Path path3;
    private Path path4;

    /**
     * Set once a line has reached its stop point; a stopped line is no longer moved but is still
     * drawn.
     */
    private boolean isStopedPath1;
    private boolean isStopedPath2;
    private boolean isStopedPath3;
    private boolean isStopedPath4;
    private boolean shouldStartDrawing;
    private boolean isArrowClicked;
    /**
     * Makes onSideLineDrawFinished run only on the first pass where all four lines are stopped.
     */
    private boolean isSideLineDrawFinished;

    private int width;
    private int height;

    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private AnimCircleImageView mTypeImage;
    private CarousalSliderView mCarousalSliderView;
    private TextView mTitleText;
    private TextView mDescriptionText;
    private ViewGroup mTextLayout;
    private TextView mCornerBadgeText;
    private OnSubItemClickListener mOnSubItemClickListener;

    /**
     * Read in init, which runs from the constructor, so the value in force there decides whether
     * paint and paths exist at all.
     */
    private boolean shouldBeAnimated = false;

    public CarousalView(Context context) {
        super(context);
        init();
    }

    public CarousalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarousalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Fills the parent's width and wraps the height of the slider and the panel.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Paint and paths are made only under this flag, and onSizeChanged and drawPathLine use
        // them only under the same flag.
        if (shouldBeAnimated) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            paint.setStrokeWidth(STROKE_SIZE);
            paint.setStyle(Paint.Style.STROKE);

            path1 = new Path();
            path2 = new Path();
            path3 = new Path();
            path4 = new Path();
        }

        setBackground(AppUtils.getFillDrawable(getContext(),
                ContextCompat.getColor(getContext(), R.color.darkest), Color.TRANSPARENT, null));

        // The integer resource home_stroke_size goes through AppUtils.getPxFromDip and becomes
        // equal padding on all four sides.
        int size = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
        setPadding(size, size, size, size);

        // Runs last so the children are added after the background and padding are set.
        addChildren();
    }

    public void setOnImageClickListener(OnSubItemClickListener listener) {
        mOnSubItemClickListener = listener;
    }

    /**
     * Safe right after construction, because init always creates mCarousalSliderView.
     */
    public void setScrollViewRef(CScrollView scrollView) {
        mCarousalSliderView.setScrollView(scrollView);
    }

    private void addChildren() {
        mCarousalSliderView = new CarousalSliderView(getContext());
        mCarousalSliderView.setOnSliderChangeListener(this);
        if (shouldBeAnimated) {
            CarousalAnimUtil.setZoomInAnim(mCarousalSliderView);
        }
        // The slider is added before the panel, so RelativeLayout draws the panel on top of it.
        addView(mCarousalSliderView);

        // Inflated with attachToRoot false so the XML layout params are built for this
        // RelativeLayout; the view is added by hand below.
        View textLayout = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_carousal_description, this, false);
        mTypeImage = (AnimCircleImageView) textLayout.findViewById(R.id.carousal_type_image);
        mTitleText = (TextView) textLayout.findViewById(R.id.carousal_title_text);
        mDescriptionText = (TextView) textLayout.findViewById(R.id.carousal_description_text);
        mTextLayout = (ViewGroup) textLayout.findViewById(R.id.carousal_text_layout);
        mCornerBadgeText = (TextView) textLayout.findViewById(R.id.corner_badge_text);
        mLeftArrow = (ImageView) textLayout.findViewById(R.id.left_arrow);
        mRightArrow = (ImageView) textLayout.findViewById(R.id.right_arrow);

        // Arrows start GONE; in this class only onSideLineDrawFinished acts on them afterwards.
        mLeftArrow.setVisibility(GONE);
        mRightArrow.setVisibility(GONE);

        // INVISIBLE rather than GONE keeps the panel's space, and it stays hidden until the first
        // onSliderChangeInMiddle.
        mTypeImage.setVisibility(INVISIBLE);
        mTextLayout.setVisibility(INVISIBLE);
        mCornerBadgeText.setVisibility(GONE);

        mLeftArrow.setOnClickListener(this);
        mRightArrow.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
        addView(textLayout);
    }

    public void addSlider(ArrayList<NewsFeedItem> items) {
        mCarousalSliderView.setSlider(items);
    }

    /**
     * Only in animated mode: records the size and puts every start at the horizontal centre, inset
     * by WAL_PADDING from the top or bottom edge.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shouldBeAnimated) {
            width = w;
            height = h;

            x1 = width / 2;
            x2 = width / 2;
            x3 = width / 2;
            x4 = width / 2;

            y1 = WAL_PADDING;
            y2 = WAL_PADDING;
            y3 = height - WAL_PADDING;
            y4 = height - WAL_PADDING;

            // moveTo starts a new contour at each start point, and later lineTo calls extend it.
            path1.moveTo(x1, y1);
            path2.moveTo(x2, y2);
            path3.moveTo(x3, y3);
            path4.moveTo(x4, y4);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shouldBeAnimated) {
            shouldStartDrawing = true;
            drawPathLine(canvas);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shouldBeAnimated) {
            shouldStartDrawing = true;
            drawPathLine(canvas);
        }
    }

    // Grows four border lines from the top and bottom centre towards the sides, then towards the vertical middle.
    private void drawPathLine(Canvas canvas) {
        // Set by dispatchDraw and onDraw just before the call, so drawing only happens inside a
        // draw pass.
        if (shouldStartDrawing) {
            if (!isStopedPath1) {
                // Each line first runs sideways to the wall, then towards the middle; the clamp
                // puts it exactly on WAL_PADDING even if a step of SPEED overshoots.
                if (x1 > WAL_PADDING) {
                    x1 = x1 - SPEED;
                    if (x1 < WAL_PADDING) {
                        x1 = (int) WAL_PADDING;
                    }
                } else {
                    // Example with width 400 and height 300: x1 goes 200, 190, … 10, 0, is clamped
                    // to 1 after 20 passes, then y1 goes 1, 11, … 101 and stops because 101 is not
                    // below 150 − 50 = 100.
                    if (y1 < height / 2 - H_GAP) {
                        y1 = y1 + SPEED;
                    } else {
                        isStopedPath1 = true;
                    }
                }
            }

            if (!isStopedPath2) {
                if (x2 < width - WAL_PADDING) {
                    x2 = x2 + SPEED;
                    if (x2 > width - WAL_PADDING) {
                        x2 = width - WAL_PADDING;
                    }
                } else {
                    if (y2 < height / 2 - H_GAP) {
                        y2 = y2 + SPEED;
                    } else {
                        isStopedPath2 = true;
                    }
                }
            }

            if (!isStopedPath3) {
                if (x3 < width - WAL_PADDING) {
                    x3 = x3 + SPEED;
                    if (x3 > width - WAL_PADDING) {
                        x3 = width - WAL_PADDING;
                    }
                } else {
                    // Bottom lines climb until they are no longer below height / 2 + H_GAP; with
                    // height 300, y3 goes 299, 289, … 199 and stops below 200.
                    if (y3 > height / 2 + H_GAP) {
                        y3 = y3 - SPEED;
                    } else {
                        isStopedPath3 = true;
                    }
                }
            }

            if (!isStopedPath4) {
                if (x4 > WAL_PADDING) {
                    x4 = x4 - SPEED;
                    if (x4 < WAL_PADDING) {
                        x4 = (int) WAL_PADDING;
                    }
                } else {
                    if (y4 > height / 2 + H_GAP) {
                        y4 = y4 - SPEED;
                    } else {
                        isStopedPath4 = true;
                    }
                }
            }

            // lineTo appends to the trail, so each path holds the whole drawn line, not just the
            // last step.
            path1.lineTo(x1, y1);
            path2.lineTo(x2, y2);
            path3.lineTo(x3, y3);
            path4.lineTo(x4, y4);

            canvas.drawPath(path1, paint);
            canvas.drawPath(path2, paint);
            canvas.drawPath(path3, paint);
            canvas.drawPath(path4, paint);

            // Once all four lines are stopped, no further invalidate is requested, so the redraw
            // loop ends.
            if (isStopedPath1 && isStopedPath2 && isStopedPath3 && isStopedPath4) {
                if (!isSideLineDrawFinished) {
                    isSideLineDrawFinished = true;
                    onSideLineDrawFinished();
                }
            } else {
                // Asks for another draw pass, which runs drawPathLine again and moves each line
                // one more step.
                invalidate();
            }
        }
    }

    /**
     * Starts the arrow animations, left with true and right with false.
     */
    private void onSideLineDrawFinished() {
        CarousalAnimUtil.setArrowAnim(mLeftArrow, true);
        CarousalAnimUtil.setArrowAnim(mRightArrow, false);
    }

    @Override
    public void onClick(View view) {
        // Each arrow id maps to one slider step; clicks from other views are ignored.
        switch (view.getId()) {
            case R.id.left_arrow:
                mCarousalSliderView.onLeftArrowClick();
                break;
            case R.id.right_arrow:
                mCarousalSliderView.onRightArrowClick();
                break;
        }
    }

    /**
     * Null-checked, although init always creates the slider.
     */
    public void startAutoSliding() {
        if (mCarousalSliderView != null) {
            mCarousalSliderView.startAutoSliding();
        }
    }

    public void stopAutoSliding() {
        if (mCarousalSliderView != null) {
            mCarousalSliderView.stopAutoSliding();
        }
    }

    /**
     * Hides the icon and text while a slide moves, so old text is not shown over the new image.
     */
    @Override
    public void onSliderChangeStart(NewsFeedItem newsFeedItem) {
        mTypeImage.setVisibility(INVISIBLE);
        mTextLayout.setVisibility(INVISIBLE);
    }

    /**
     * Halfway through a change the panel is shown again and filled from the incoming item.
     */
    @Override
    public void onSliderChangeInMiddle(NewsFeedItem newsFeedItem) {
        mTypeImage.setVisibility(VISIBLE);
        mTextLayout.setVisibility(VISIBLE);
        loadDescription(newsFeedItem);
    }

    @Override
    public void onSliderChangeFinished(NewsFeedItem newsFeedItem) {
    }

    /**
     * The change was undone, so the text still matches the current slide and only needs to be
     * shown again.
     */
    @Override
    public void onSliderChangeCanceled(NewsFeedItem newsFeedItem) {
        mTypeImage.setVisibility(VISIBLE);
        mTextLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onSliderTap(NewsFeedItem newsFeedItem) {
        // Fires only when the slider holds an item and a listener is set; the listener gets a null
        // view and position -1.
        if (mCarousalSliderView.getNewsFeedItem() != null && mOnSubItemClickListener != null) {
            mOnSubItemClickListener.onClick(null, newsFeedItem, -1);
        }
    }

    /**
     * Each label prefers the carousel info text and falls back to the content text, else it is set
     * to "". Example: carousel title "" and content title "Match" gives "Match".
     */
    private void loadDescription(NewsFeedItem newsFeedItem) {
        String title = "";
        String descriptionText = "";
        // With a null item nothing changes, and the labels keep the previous item's text.
        if (newsFeedItem != null) {
            if (newsFeedItem.getCarouselInfo() != null &&
                    !TextUtils.isEmpty(newsFeedItem.getCarouselInfo().getTitle())) {
                title = newsFeedItem.getCarouselInfo().getTitle();
            } else if (!TextUtils.isEmpty(newsFeedItem.getContent().getTitle())) {
                title = newsFeedItem.getContent().getTitle();
            }
            mTitleText.setText(title);

            if (newsFeedItem.getCarouselInfo() != null &&
                    !TextUtils.isEmpty(newsFeedItem.getCarouselInfo().getDescription())) {
                descriptionText = newsFeedItem.getCarouselInfo().getDescription();
            } else if (!TextUtils.isEmpty(newsFeedItem.getContent().getCaption())) {
                descriptionText = newsFeedItem.getContent().getCaption();
            }

            mDescriptionText.setText(descriptionText);

            // The icon's circle and background are cleared before the new drawable is set, so an
            // exception below leaves it bare instead of showing the old item's look.
            mTypeImage.removeCircle();
            mTypeImage.setBackground(null);
            // Any exception from the type lookup, such as toLowerCase on a null type, is caught
            // and printed, and the slide is still shown without an icon.
            try {
                int categoryDrawable = AppUtils.getCategoryDrawableByType(newsFeedItem.getType().toLowerCase());
                mTypeImage.setScaleType(ImageView.ScaleType.CENTER);
                mTypeImage.setImageResource(categoryDrawable);
                mTypeImage.setColorFilter(Color.WHITE);
                if (shouldBeAnimated) {
                    CarousalAnimUtil.setTypeIconAnim(mTypeImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

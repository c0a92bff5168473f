/*
 * Draws five numbered star drawables across the view's width and turns horizontal touches into a
 * 1–5 rating reported through OnRatingSliderChangeListener. Touch handling converts the x position
 * to a zero-based star index in touchRating, sets per-star target scales and starts a
 * Handler-driven RatingAnimator. The animator steps currentScales toward targetScales and
 * invalidates, and each onDraw re-runs layoutStars from currentScales before drawing every star.
 * The listener gets a preview whenever the hovered star changes, a selection on release, and a
 * cancellation on ACTION_CANCEL or when the finger is lifted well above the view.
 */
package com.ralrono.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrono.R;

import java.util.Arrays;

public class CustomRatingBar extends View {


    private final static String[] labels = {"1","2","3","4","5"};
	/**
	 * Scale bounds: layoutStars maps sqrt(SCALE_MIN) to no lift and sqrt(SCALE_MAX) to the full
	 * lift of 0.2 times the height.
	 */
	private final static float SCALE_MAX = 1.4f;
	private final static float SCALE_MIN = 1.2f;


	private Drawable unselectedStar;
	private Drawable deselectedStar;
	private Drawable selectedStar;
	private Rect textBounds;
	private Paint textPaint;
	private Paint backgroundPaint;

	private PointF[] starCenters;
	/**
	 * Both arrays are indexed by star 0–4; targetScales is where the animator heads and
	 * currentScales is what layout and drawing use right now.
	 */
	private float[] targetScales;
	private float[] currentScales;
    private float starWidth;
	private RatingAnimator animator;
	private Handler animHandler;
	/**
	 * Fractional zero-based star index under the finger, clamped to 0..4 by positionToRating.
	 */
	private float touchRating;
	private boolean isTouching;
	private OnRatingSliderChangeListener listener;
    private long touchDownTime;
    private int rating;
    /**
     * -1 means nothing has been previewed in the current gesture, so the first preview of each
     * gesture always reaches the listener.
     */
    private int lastReportedRating = -1;
    /**
     * Decided on ACTION_DOWN and kept for the whole gesture; with no listener it keeps whatever
     * value the previous gesture left.
     */
    private boolean ignoreTouch;


	public CustomRatingBar(Context context, AttributeSet attrs,
						   int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomRatingBar(Context context) {
		super(context);
		init();
	}

	/**
	 * Arrays and paints are built before loadDrawables and initTextSize, and both scale arrays
	 * start at SCALE_MIN so the first layout has no lifted star.
	 */
	private void init() {
		animHandler = new Handler();
		isTouching = false;
		starCenters = new PointF[5];
		for (int i = 0; i < 5; i++) {
			starCenters[i] = new PointF();
		}
		targetScales = new float[5];
		resetTargets();

		currentScales = new float[5];
		resetValues();
		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.TRANSPARENT);
		backgroundPaint.setStyle(Paint.Style.FILL);
		loadDrawables();
		initTextSize();
	}

	public void setOnRatingSliderChangeListener(OnRatingSliderChangeListener listener) {
		this.listener = listener;
	}

	private void loadDrawables() {
		unselectedStar = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.star_unselected);
        deselectedStar = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.star_deselected);
		selectedStar = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.star_selected);
		textBounds = new Rect();
	}

	private void initTextSize(){
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.font_size_10);
		textPaint.setTextSize(textSize);
	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
			if (!isEnabled()) {
					return false;
			}
            switch (e.getAction()) {

				// No break here: ACTION_DOWN falls through to ACTION_MOVE, so the first touch
				// point already previews a star.
				case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    if (listener != null) {
                        ignoreTouch = !listener.isTouchAllowed();
                    }
                case MotionEvent.ACTION_MOVE:
                    if (!ignoreTouch) {
                        isTouching = true;
                        touchRating = positionToRating(e.getX());
                        setTarget((int) touchRating, SCALE_MIN);
                        // Converts the zero-based index to a 1-based rating; with starWidth 100
                        // and x 250, touchRating is 2.5, the index 2 and the preview 3.
                        int preview = (int) touchRating + 1;
                        if (listener != null && preview != lastReportedRating) {
                            lastReportedRating = preview;
                            listener.onRatingPreview(preview);
                        }
                    }
					break;
				case MotionEvent.ACTION_UP:
                    if (!ignoreTouch) {
                        lastReportedRating = -1;
                        if (listener != null) {
                            // Releasing more than one view height above the top edge cancels
                            // instead of selecting.
                            if (e.getY() < -getHeight()) {
                                listener.onRatingCancelled();
                                resetTargets();
                                isTouching = false;
                            } else {
                                rating = (int) positionToRating(e.getX()) + 1;
                                // A press held longer than 500 ms is reported with isDefault true.
                                boolean isDefaultRating = System.currentTimeMillis() - touchDownTime > 500;
                                listener.onRatingSelected(rating, isDefaultRating);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!ignoreTouch) {
                        lastReportedRating = -1;
                        if (listener != null) {
                            listener.onRatingCancelled();
                        }
                        resetTargets();
                        isTouching = false;
                    }
            }
            // Runs for every handled action; startAnimation only creates an animator when none is
            // running.
            startAnimation();
			return true;
	}

	private float positionToRating(float x) {
        // Example: width 500 gives starWidth 100, so x 430 gives 4.3, clamped to 4, and x -20
        // gives 0.
        float rating = (x / starWidth);
		return Math.min(Math.max(rating,0), 4);
	}

	private void startAnimation() {
		if (animator == null) {
			animator = new RatingAnimator();
			animHandler.post(animator);
		}
	}
	
	/**
	 * Self-reposting frame loop on animHandler; the outer animator field holds it only while it
	 * runs, which keeps one loop at a time.
	 */
	private class RatingAnimator implements Runnable {
		private long lastFrameTime = System.currentTimeMillis();
		public RatingAnimator() {
			// empty
		}
		@Override
		public void run() {
			advance();
			if (!isAnimationSettled()) {
				// Repeats every 1 ms until all stars are within 0.01 of their targets, then clears
				// the field so the next touch can start a new loop.
				animHandler.postDelayed(this, 1L);
			} else {
				animator = null;
			}
		}
		private void advance() {
			long now = System.currentTimeMillis();
			long timeDelta = now - lastFrameTime;
			lastFrameTime = now;
			// A frame with no elapsed time moves nothing, and returns before invalidate.
			if (timeDelta == 0) {
				return;
			}
			// Each star moves at most 1 scale unit per 150 ms; a 15 ms frame moves it by up to 0.1
			// without overshooting the target.
			float iterationsDelta = timeDelta / 150f;

			for (int i = 0; i < 5; i++) {
				float diff = targetScales[i] - currentScales[i];
				if (diff != 0) {
					float change;
					if (diff > 0) {
						change = Math.min(diff, iterationsDelta);
					} else if (diff < 0) {
						change = Math.max(diff, -iterationsDelta);
					} else {
						change = 0;
					}
					currentScales[i] += change;
				}
			}
			invalidate();
		}
	}


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        // Used only by positionToRating, so touches map to equal fifths of the width even though
        // layoutStars may give stars unequal widths.
        starWidth = w/5.0f;
        layoutStars();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is 1.2 times the unselected star's intrinsic height; width takes whatever size
        // the parent offers.
        int h = (int) ((unselectedStar.getIntrinsicHeight()) * 1.2f);
		setMeasuredDimension(w, h);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, height / 3.0f, width, height, backgroundPaint);
		// Laid out again on every frame because the animator changes currentScales between draws.
		layoutStars();

        for (int i = 0; i < 5; i++) {
            PointF starCenter = starCenters[i];
            canvas.save();
            canvas.translate(starCenter.x, starCenter.y);
            drawStar(canvas, i, currentScales[i]);
            canvas.restore();
        }
    }

	private void drawStar(Canvas canvas, int i, float scale) {
		// While touching, every star up to the touched index uses a highlighted image, and the
		// star at rating - 1 from the last release uses selectedStar; isTouching stays true after
		// a selection, so the highlight remains.
		if (isTouching && i <= touchRating) {
            drawStarImage(canvas, i == rating-1 ? selectedStar : deselectedStar, i, scale);
		} else {
			drawStarImage(canvas, unselectedStar, i, scale);
		}

	}

    private void drawStarImage(Canvas canvas, Drawable star, int i, float scale) {
        int width = star.getIntrinsicWidth();
        int height = star.getIntrinsicHeight();
        float adjustToScaleMin = 1.2f;
        // Stars other than the unselected one take a scale derived from the current one once raised above SCALE_MIN
        if (scale > SCALE_MIN && star != unselectedStar){
            adjustToScaleMin = (0.2f * scale);
        }
        canvas.save();
        canvas.scale(adjustToScaleMin, adjustToScaleMin);
        canvas.translate(-width / 2, -height / 2);
        star.setBounds(0, 0, star.getIntrinsicWidth(), star.getIntrinsicHeight());
        star.draw(canvas);
        canvas.restore();

        float textSize = textPaint.getTextSize();
        // Text size is scaled for this star and restored afterwards, so the scale is not
        // compounded across the five stars.
        textPaint.setTextSize(textSize * scale);
        String label = labels[i];
        textPaint.getTextBounds(label, 0, 1, textBounds);
        // Centered on the star's x because textPaint aligns center; the baseline sits the text
        // height divided by 1.8 below the star center.
        canvas.drawText(label, 0, (int)((textBounds.bottom - textBounds.top) / 1.8f), textPaint);
        textPaint.setTextSize(textSize);
    }

    /*
   	 * Place the stars side by side, each taking a width proportional to the
   	 * square root of its scale; larger stars are lifted higher.
   	 */
	private void layoutStars() {
        float total = 0;
        for (int i = 0; i < 5; i++) {
            total += Math.sqrt(currentScales[i]);
        }
        float leftX = 0;
        for (int i = 0; i < 5; i++) {
            float s = (float) Math.sqrt(currentScales[i]);
            float w = ((float) (getWidth() * (s / total)));
            // Maps sqrt of the scale to 0..1; at SCALE_MIN s equals sqrt(1.2) and scale01 is 0, at
            // SCALE_MAX it is 1, giving y from 2/3 of the height up to 0.2 of the height higher.
            float scale01 = (float) (1.0f - (Math.sqrt(SCALE_MAX) - s) / (Math.sqrt(SCALE_MAX) - Math.sqrt(SCALE_MIN)));
            float y = (float) ((getHeight() * 2 / 3.0f) - (scale01 * getHeight() * 0.2));
            starCenters[i].set(leftX + w / 2, y);
            leftX += w;
        }
    }

	private boolean isAnimationSettled() {
		for (int i = 0; i < 5; i++) {
			float diff = currentScales[i] - targetScales[i];
			// Tolerance of 0.01 ends the loop even though float steps may not land exactly on the
			// target.
			if (Math.abs(diff) > 0.01f) {
				return false;
			}
		}
		return true;
	}

	private void setTarget(int i, float scale) {
		resetTargets();
		targetScales[i] = scale;
	}

	private void resetTargets() {
		Arrays.fill(targetScales, SCALE_MIN);
	}

	private void resetValues() {
		Arrays.fill(currentScales, SCALE_MIN);
	}

	public int getRating() {
		return rating;
	}

    public interface OnRatingSliderChangeListener {
        void onRatingPreview(int rating);
        void onRatingCancelled();
        void onRatingSelected(int rating, boolean isDefault);
        boolean isTouchAllowed();
    }

}

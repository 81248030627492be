/*
 * A five-star rating panel that sends ratings up to 4 to in-app feedback and higher ratings to the
 * app's market page. A looping hand animation moves a hand image toward the bar and flashes a
 * five-star rating. It starts after the first layout and stops on the first rating change the user
 * makes or on stopAnimation. The animating flag keeps late animation callbacks from touching the
 * rating. The bottom button runs its action and then notifies the click listener; the close icon
 * only notifies the close listener.
 */
package app.analysis;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.util.HelpLauncher;
import com.file.android.filemanaget.R;

public class RatingStarView extends RelativeLayout {

    private RatingBar ratingBar;
    private ImageView handImage;
    private Button bottomButton;
    private ImageView closeImage;
    private Context context;
    private TranslateAnimation handAnimation;
    private boolean animating = false;

    private View.OnClickListener clickListener;
    private View.OnClickListener closeListener;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RatingStarView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.es_feedback_star_view, this);
        bottomButton = (Button) findViewById(R.id.feedback_bottom_btn);
        ratingBar = (RatingBar) findViewById(R.id.feedback_rating_bar);
        // The button starts disabled, so nothing can be sent before the user picks a rating.
        bottomButton.setEnabled(false);
        bottomButton.setText(this.context.getString(R.string.feedback_rate_5_star_text));
        handImage = (ImageView) findViewById(R.id.feedback_hand_iv);
        // Posting waits for layout, so the sizes measured in startHandAnimation are real values
        // rather than 0.
        handImage.post(new Runnable() {
            @Override
            public void run() {
                startHandAnimation();
            }
        });
        closeImage = (ImageView) findViewById(R.id.feedback_close_iv);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The animation sets ratings itself; ignoring those changes keeps it from stopping
                // itself or enabling the button.
                if (!fromUser) {
                    return;
                }
                stopAnimation();
                if (rating == 0) {
                    bottomButton.setEnabled(false);
                    bottomButton.setText(RatingStarView.this.context.getString(R.string.feedback_rate_5_star_text));
                } else if (rating <= 4) {
                    bottomButton.setText(RatingStarView.this.context.getString(R.string.about_feedback));
                    bottomButton.setEnabled(true);
                } else {
                    bottomButton.setText(RatingStarView.this.context.getString(R.string.feedback_rate_5_star_text));
                    bottomButton.setEnabled(true);
                }
            }
        });

        bottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only after the user picks a nonzero rating, so this branch
                // covers 1 to 4 stars, and 5 opens the market page for this package.
                if (ratingBar.getRating() <= 4) {
                    HelpLauncher.startFeedback(RatingStarView.this.context);
                } else {
                    String packageName = RatingStarView.this.context.getPackageName();
                    AppInfoUtils.openMarket(RatingStarView.this.context, packageName, "pname", null, null, true, true);
                }
                // The listener runs after feedback or the market page is launched; RatingDialog
                // uses it to dismiss.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
    }

    public void setOnClickedListener(OnClickListener onClickedListener) {
        this.clickListener = onClickedListener;
    }

    public void setOnCloseListener(OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    private void startHandAnimation() {
        if (handAnimation == null) {
            // The animation starts at an offset equal to the panel's full measured size, measured
            // right and down from the hand's own layout position.
            float fromXDelta = getMeasuredWidth();
            float fromYDelta = getMeasuredHeight();

            float handWidth = handImage.getMeasuredWidth();
            float handHeight = handImage.getMeasuredHeight();

            // Example: a bar 500 wide and a hand 60 wide add 400 + 30 = 430 to the value from
            // ViewCompat.getX.
            float toXDelta = ViewCompat.getX(ratingBar) + ratingBar.getMeasuredWidth() * 4f / 5f + handWidth / 2f;
            // A hand 90 high adds 30 to the bar's y.
            float toYDelta = ViewCompat.getY(ratingBar) + handHeight / 3f;
            handAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
            handAnimation.setDuration(1500);
            handAnimation.setRepeatMode(Animation.RESTART);
            handAnimation.setRepeatCount(Animation.INFINITE);
            handAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (animating) {
                        // The start callback fires once, so it resets the bar and shows the hand
                        // only on the first pass; later passes go through onAnimationRepeat.
                        ratingBar.setRating(0);
                        handImage.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (animating) {
                        // Each 1500 ms repeat shows five stars for 500 ms and then clears them.
                        // The delayed clear checks animating again, so a rating the user has just
                        // picked is not overwritten.
                        ratingBar.setRating(5);
                        ratingBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (animating) {
                                    ratingBar.setRating(0);
                                }
                            }
                        }, 500);

                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animating) {
                        handImage.setVisibility(GONE);
                    }
                }
            });
            handAnimation.setInterpolator(new HandInterpolator());
        }
        // A later call reuses the cached animation; animating is set before startNow so the start
        // and repeat callbacks act.
        handImage.setAnimation(handAnimation);
        animating = true;
        handAnimation.startNow();
    }

    public void stopAnimation() {
        // Clearing animating first means the end callback fired by cancel, and any pending delayed
        // reset, do nothing.
        animating = false;
        if (handAnimation != null) {
            handAnimation.cancel();
        }
        handImage.clearAnimation();
        handImage.setVisibility(GONE);
    }

    private class HandInterpolator extends DecelerateInterpolator {

        @Override
        public float getInterpolation(float input) {
            // Returns the decelerate curve unchanged, so the hand slows as it nears the bar.
            input = super.getInterpolation(input);
            return input;
        }
    }
}

/*
 * Plays the hand-off from the scan progress display to the end summary once a scan completes. It
 * runs in two stages: a 500 ms ValueAnimator shrinks, fades and turns away the progress text and
 * progress view, and when that ends the end image and the two end texts are slid, and the texts
 * faded, into their resting place with ViewCompat animators. The end action is posted on the end
 * image after the description text's animation ends. If the activity, the result view, its
 * progress view or any of the four looked-up views is null, the method returns before any
 * animation starts.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.pelvorix.android.ui.view.ScanProgressView;
import com.pelvorix.android.view.ScanResultView;
import com.file.android.filemanaget.R;

public class ScanEndAnimations {

    /**
     * endAction runs only after the whole sequence, 10 ms after the description text finishes; the
     * controller in this document passes null here.
     */
    public static void showEndAnimation(final Activity activity, final ScanResultView resultView,
                                        final Runnable endAction) {
        if (activity == null || resultView == null) {
            return;
        }
        final ScanProgressView progressView = resultView.getProgressView();
        if (progressView != null) {
            progressView.resetProgress();
        } else {
            return;
        }

        final View progressTxt = activity.findViewById(R.id.ll_progress_txt);
        final View endImg = activity.findViewById(R.id.end_img);
        final View endMemText = activity.findViewById(R.id.end_mem_text);
        final View endDescText = activity.findViewById(R.id.end_desc_text);
        if (progressTxt == null || endImg == null
                || endMemText == null || endDescText == null) {
            return;
        }
        endImg.setVisibility(View.VISIBLE);
        endMemText.setVisibility(View.VISIBLE);
        endDescText.setVisibility(View.VISIBLE);

        // Alpha 0 on the end views keeps them invisible until the second stage, even though they
        // were just made VISIBLE.
        progressView.finishProgress();

        progressTxt.setAlpha(1);
        endImg.setAlpha(0);
        endMemText.setAlpha(0);
        endDescText.setAlpha(0);

        // These starting angles equal what the update listener sets when value is 1, so the first
        // frame does not jump.
        progressTxt.setRotationY(90);
        progressView.setRotationY(180);

        // Shrink, fade and turn away the progress views
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value goes 0 to 1, so value goes 1 down to 0 and scale goes 1.0
                // down to 0.7; halfway, value 0.5 gives scale 0.85, alpha 0.5, text turned 45
                // degrees and progress view 90 degrees.
                float value = 1 - (float) valueAnimator.getAnimatedValue();
                float scale = 0.7f + 0.3f * value;

                progressTxt.setScaleX(scale);
                progressTxt.setScaleY(scale);
                progressView.setScaleX(scale);
                progressView.setScaleY(scale);
                progressTxt.setAlpha(value);
                progressView.setAlpha(value);

                progressTxt.setRotationY(90 * value);
                progressView.setRotationY(180 * value);
            }
        });
        // Then slide the end image and texts into place
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Each view is pushed off its place and then animated back by the same amount,
                // ending at translation 0; with an image 200 px high it starts 100 px low and
                // moves up 100 px.
                int imgMinMove = endImg.getHeight() / 2;
                int imgDy = activity.getResources().getDimensionPixelSize(R.dimen.dp_15);
                int textMinMove = endMemText.getHeight() / 2
                        + activity.getResources().getDimensionPixelSize(R.dimen.dp_25);

                endImg.setTranslationY(imgMinMove);
                endMemText.setTranslationY(-imgDy);
                endDescText.setTranslationY(-textMinMove);
                // The image appears at full alpha at once; only the texts fade, starting 500 ms
                // later and finishing 1500 ms into this stage.
                endImg.setAlpha(1);
                ViewCompat.animate(endImg).translationYBy(-imgMinMove).setDuration(1000).setInterpolator(new DecelerateInterpolator(1.2f)).start();
                ViewCompat.animate(endMemText).translationYBy(imgDy).alpha(1.0f).setStartDelay(500).setDuration(1000)
                        .start();
                ViewCompat.animate(endDescText).translationYBy(textMinMove).alpha(1.0f).setStartDelay(500).setDuration(1000)
                        .setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {

                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                endImg.postDelayed(endAction, 10);
                            }

                            @Override
                            public void onAnimationCancel(View view) {

                            }
                        }
                        )
                        .start();
            }
        });
        scaleAnimator.setDuration(500);
        scaleAnimator.start();
    }
}

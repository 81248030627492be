/*
 * Shows up to nine discovered devices as inflated icons at fixed fractional positions, and
 * animates the start of a transfer when one is tapped. addDevice puts each new device into the
 * next slot of iconPositions, which is computed from positionRatios and the current view size.
 * Tapping a device whose isAp flag is set locks the view, fades the other icons, hides the scan
 * view and slides the icon to the center. The center and progress animations then run, and only
 * then is the listener notified. Tapping any other device notifies the listener at once. reset
 * brings back the scan view and removes every icon so that discovery can start again.
 */
package com.pelvorix.android.pop.app.filetransfer.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;
import app.analysis.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class IconFrameView extends RelativeLayout {

    public interface OnDeviceClickListener {
        public void onDeviceClick(DeviceInfo device);
    }

    /**
     * Caps the number of icons and sizes iconPositions. positionRatios has exactly nine rows, so
     * layoutIcons reads one row per slot.
     */
    private static int MAX_DEVICES = 9;

    private Context context;

    private int scanWidth;
    private int scanHeight;
    private int viewWidth;
    private int viewHeight;

    private int centerX;
    private int centerY;

    /**
     * Pixel left and top margins for each slot, rebuilt by layoutIcons from the current width and
     * height.
     */
    private int[][] iconPositions = new int[MAX_DEVICES][2];
    /**
     * Slot positions as fractions of the view's width and height, used in the order devices are
     * added. For example, row 1 on a 1000x800 view gives a left margin of 700 and a top margin of
     * 120.
     */
    private float[][] positionRatios = new float[][]{
            {0.16f, 0.17999999f},
            {0.7f, 0.15f},
            {0.15f, 0.7f},
            {0.68f, 0.74f},
            {0.55f, 0.4f},
            {0.4f, 0.65f},
            {0.060000002f, 0.45f},
            {0.42f, 0.05f},
            {0.82f, 0.43f},
    };

    private List<DeviceInfo> devices = new ArrayList<>();
    private List<View> deviceViews = new ArrayList<>();

    private OnDeviceClickListener listener;

    private ImageView centerUserImage;
    private ImageView centerWhiteBgImage;
    private ImageView progressImage;
    private TextView nameText;

    /**
     * Makes the first addDevice compute slot positions, so the first call still gets positions if
     * no size change has run yet (they are all zero while the size is zero).
     */
    private boolean laidOut = false;
    /**
     * Set when a device with isAp is tapped. It blocks addDevice until reset clears it.
     */
    private boolean transferring = false;

    public IconFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSizes();
    }

    private void initSizes() {
        scanWidth = DensityUtils.dipToPx(context, 300);
        scanHeight = DensityUtils.dipToPx(context, 300);
    }

    /**
     * The center views are looked up here, after the layout is inflated. showCenterAnimation, the
     * click handler and reset all use these references.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        centerUserImage = findViewById(R.id.iv_center_user);
        centerWhiteBgImage = findViewById(R.id.iv_center_white_bg);
        progressImage = findViewById(R.id.iv_file_transfer_progress);
        nameText = findViewById(R.id.tv_center_name);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Recomputes the center used by animateToCenter and the slot positions. Icons that were
     * already added keep the margins they received when they were added.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        layoutIcons();
    }

    private void layoutIcons() {
        for (int i = 0; i < iconPositions.length; i++) {
            iconPositions[i][0] = (int) (viewWidth * positionRatios[i][0]);
            iconPositions[i][1] = (int) (viewHeight * positionRatios[i][1]);
        }
    }

    public void addDevice(DeviceInfo deviceInfo) {
        if (!laidOut) {
            layoutIcons();
            laidOut = true;
        }
        // No new icons are added while a transfer animation is showing.
        if (transferring) {
            return;
        }
        if (devices.size() == MAX_DEVICES) {
            return;
        }
        // Duplicates are found with DeviceInfo.equals, so a device that is reported again does not
        // take a second slot.
        if (devices.size() > 0 && devices.contains(deviceInfo)) {
            return;
        }
        devices.add(deviceInfo);
        View deviceView = createDeviceView(deviceInfo);
        deviceViews.add(deviceView);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The slot index is the device count after adding, minus one, so the nth distinct device
        // takes row n-1 of the positions.
        lp.leftMargin = iconPositions[devices.size() - 1][0];
        lp.topMargin = iconPositions[devices.size() - 1][1];
        addView(deviceView, lp);
    }

    /**
     * The view is inflated without a parent; addDevice supplies its wrap-content layout parameters
     * and margins. A tap does nothing until a listener is set.
     */
    private View createDeviceView(final DeviceInfo deviceInfo) {
        View view = LayoutInflater.from(context).inflate(R.layout.device_layout, null);
        TextView name = view.findViewById(R.id.tv_device_name);
        name.setText(deviceInfo.name);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A device with isAp goes through the animated path, and the listener is
                    // called only after the center animation ends.
                    if (deviceInfo.isAp) {
                        transferring = true;
                        hideOthers(v);
                        findViewById(R.id.file_transfer_scan_view).setVisibility(View.INVISIBLE);
                        animateToCenter(v, deviceInfo);
                        nameText.setText(deviceInfo.name);
                    } else {
                        listener.onDeviceClick(deviceInfo);
                    }
                }
            }
        });
        // The tag identifies the device view when the others are faded out
        view.setTag(deviceInfo.isAp ? deviceInfo.ssid : deviceInfo.ip);
        return view;
    }

    public void setListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    /**
     * The shift places the 48dp icon box at the center. For example, at density 2 the size is 96
     * px; with centerX 500 and a left edge of 100, dx = 500 - 48 - 100 = 352. A TranslateAnimation
     * moves only the drawing, not the view's layout position, so the view is set to GONE when the
     * animation ends and the center images take its place.
     */
    private void animateToCenter(final View v, final DeviceInfo deviceInfo) {
        int size = DensityUtils.dipToPx(context, 48);
        int dx = centerX - (size / 2) - v.getLeft();
        int dy = centerY - (size / 2) - v.getTop();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
        translateAnimation.setInterpolator(new OvershootInterpolator(0.8f));
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showCenterAnimation(deviceInfo);
                v.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(translateAnimation);
    }

    /**
     * The white background scales from 0 to 1 over 500 ms. The progress image scales in over 1000
     * ms with overshoot, and then spins forever at one turn every 3 s. The listener fires when the
     * progress scale-in ends, about one second after the icon arrives at the center.
     */
    private void showCenterAnimation(final DeviceInfo deviceInfo) {
        centerUserImage.setVisibility(VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        centerWhiteBgImage.setVisibility(VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(centerWhiteBgImage, "scaleX", 0, 1.0f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(centerWhiteBgImage, "scaleY", 0, 1.0f);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(objectAnimatorX).with(objectAnimatorY);

        progressImage.setVisibility(View.VISIBLE);

        AnimatorSet animatorProgress = new AnimatorSet();
        ObjectAnimator progressAnimatorX = ObjectAnimator.ofFloat(progressImage, "scaleX", 0, 1.0f);
        ObjectAnimator progressAnimatorY = ObjectAnimator.ofFloat(progressImage, "scaleY", 0, 1.0f);
        animatorProgress.setDuration(1000);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorProgress.play(progressAnimatorX).with(progressAnimatorY);
        animatorProgress.setInterpolator(new OvershootInterpolator(0.8f));

        animatorSet.start();

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(progressImage, "rotation", 0, 360f);
        rotationAnimator.setDuration(3000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // before() holds back the endless rotation until the progress scale-in has finished.
        animatorSet2.play(animatorProgress).before(rotationAnimator);
        animatorSet2.start();

        // The end callback comes 1000 ms after start, so registering it after start() still
        // receives it.
        animatorProgress.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                listener.onDeviceClick(deviceInfo);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    /**
     * Views are matched by their tag (ssid or ip) using equals, so any view with the same tag as
     * the tapped one stays visible.
     */
    private void hideOthers(View self) {
        for (int i = 0; i < deviceViews.size(); i++) {
            View d = deviceViews.get(i);
            if (!self.getTag().equals(d.getTag())) {
                fadeOut(d);
            }
        }
    }

    /**
     * An AlphaAnimation does not change the view's real alpha, so the view is set to GONE at the
     * end to keep it hidden after the animation stops.
     */
    private void fadeOut(final View v) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(alphaAnimation);
    }

    /**
     * Clears the device list and removes every device view, including the hidden one that was
     * tapped, so that slot numbering starts again at zero. Clearing transferring lets addDevice
     * accept devices again.
     */
    public void reset() {
        transferring = false;
        findViewById(R.id.file_transfer_scan_view).setVisibility(View.VISIBLE);
        centerUserImage.setVisibility(GONE);
        centerWhiteBgImage.setVisibility(GONE);
        progressImage.setVisibility(GONE);
        nameText.setVisibility(GONE);
        centerUserImage.clearAnimation();
        centerWhiteBgImage.clearAnimation();
        progressImage.clearAnimation();
        devices.clear();
        for (View view : deviceViews) {
            removeView(view);
        }
        deviceViews.clear();
    }
}

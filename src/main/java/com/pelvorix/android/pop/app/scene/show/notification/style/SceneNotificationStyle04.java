/*
 * Builds notification style 04, which shares style 01's fields but can take its icon from a local
 * file path. loadContent loads that file through FileIconLoader, optionally crops it to a circle,
 * and hands the bitmap to buildContent. It reports onError on a failed load or a null content and
 * onContent otherwise; without a file path the superclass does the loading. createRemoteViews
 * fills layout 04 with the title, msg, button text and bitmap, plus the same optional span, color,
 * visibility and background overrides as style 01.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import app.analysis.DensityUtils;
import app.analysis.FileIconLoader;
import app.analysis.ImageLoadListener;

/**
 * 样式04
 * 发出一条通知时候显示的样式,先获取图片，然后再进行显示
 */
public class SceneNotificationStyle04 extends SceneNotificationStyle {

    public SceneNotificationStyle04(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    public boolean isReady() {
        if (!super.isReady()) {
            return false;
        }
        if (!(notification instanceof InfoShowSceneNotificationStyle04)) {
            return false;
        }
        // At least one icon source is needed: a URL, a positive iconId or a file path. Unlike
        // style 01, btn may be empty.
        boolean isIconEmpty = TextUtils.isEmpty(notification.icon) && notification.iconId <= 0 && TextUtils.isEmpty(((InfoShowSceneNotificationStyle04) notification).iconFilePath);
        if(TextUtils.isEmpty(notification.title)
                || TextUtils.isEmpty(notification.msg)
                || isIconEmpty){
            AppLog.logWarn("========title、msg、icon为空");
            return false;
        }
        return true;
    }

    @Override
    public void loadContent(final NotificationStyle.NotificationStyleListener listener) {


        final InfoShowSceneNotificationStyle04 info = (InfoShowSceneNotificationStyle04) notification;
        if(!TextUtils.isEmpty(info.iconFilePath)){
            ImageLoadListener imageLoadListener = new ImageLoadListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    listener.onError();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    NotificationStyle.NotificationStyleContent content;
                    // Circle cropping is applied to the loaded bitmap before it reaches
                    // buildContent.
                    if(info.isMakeIconCircle){
                        content = buildContent(DensityUtils.toCircleBitmap(loadedImage));
                    } else{
                        content = buildContent(loadedImage);
                    }
                    // A null content is reported as an error, so each load ends in exactly one of
                    // onError or onContent.
                    if(content == null){
                        listener.onError();
                    } else{
                        listener.onContent(content);
                    }
                }
            };
            FileIconLoader.getLoader().loadImage(ImageDownloader.Scheme.FILE.wrap(info.iconFilePath), imageLoadListener);
        } else {
            // Without a file path, the superclass loads the content.
            super.loadContent(listener);
        }
    }

    @Override
    protected RemoteViews createRemoteViews(Bitmap iconBitmap) {
        if(iconBitmap == null){
            return null;
        }
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_notification_style_04);
        remoteViews.setTextViewText(R.id.scene_notifi_txt_title, notification.title);
        remoteViews.setTextViewText(R.id.scene_notifi_txt_desc, notification.msg);
        remoteViews.setTextViewText(R.id.scene_notifi_btn, notification.btn);
        remoteViews.setImageViewBitmap(R.id.scene_notifi_img, iconBitmap);
        if (notification instanceof InfoShowSceneNotificationStyle04){
            InfoShowSceneNotificationStyle04 info = (InfoShowSceneNotificationStyle04) notification;
            // Same title range as style 01; for example, start 5 and end 11 on "Free 1.2 GB now"
            // colors "1.2 GB". A range out of bounds throws inside setSpan, and the catch keeps
            // the plain title.
            if (info.fileSizeColor > 0 && info.start != -1 && info.end != -1 && info.start < info.end) {
                try {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(info.title);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(info.fileSizeColor));
                    spannableStringBuilder.setSpan(foregroundColorSpan, info.start, info.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    remoteViews.setTextViewText(R.id.scene_notifi_txt_title, spannableStringBuilder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // These color overrides resolve against the application's resources.
            Resources resources = FexApplication.getInstance().getResources();
            if (info.titleColor > 0) {
                remoteViews.setInt(R.id.scene_notifi_txt_title,"setTextColor", resources.getColor(info.titleColor));
            }
            if (info.msgColor > 0) {
                remoteViews.setInt(R.id.scene_notifi_txt_desc,"setTextColor", resources.getColor(info.msgColor));
            }
            // Only non-zero View constants, INVISIBLE (4) or GONE (8), are applied; 0 (VISIBLE)
            // keeps the layout's setting.
            if (info.msgVisible > 0) {
                remoteViews.setInt(R.id.scene_notifi_txt_desc, "setVisibility", info.msgVisible);
            }
            if (info.btnVisible > 0) {
                remoteViews.setInt(R.id.scene_notifi_btn, "setVisibility", info.btnVisible);
            }
            if (info.btnBackground > 0) {
                remoteViews.setInt(R.id.scene_notifi_btn, "setBackgroundResource", info.btnBackground);
            }
            if (info.notificationBackground > 0) {
                remoteViews.setInt(R.id.scene_notifi_root, "setBackgroundResource", info.notificationBackground);
            }
        }
        return remoteViews;
    }


    /**
     * Adds a local icon file path and a circle-crop flag to style 01's fields; as a subclass, it
     * also passes style 01's type check.
     */
    public static class InfoShowSceneNotificationStyle04 extends SceneNotificationStyle01.InfoShowSceneNotificationStyle01{
        public String iconFilePath;
        public boolean isMakeIconCircle;

    }
}

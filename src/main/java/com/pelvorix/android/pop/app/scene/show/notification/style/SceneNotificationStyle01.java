/*
 * Builds the RemoteViews for notification style 01: title, description, button text and an icon
 * bitmap. It can also color part of the title and override colors, visibility and backgrounds.
 * isReady adds an info type check and non-empty title, msg and btn to the superclass checks.
 * createRemoteViews returns null when no bitmap is given, and it applies resource ids only when
 * they are positive.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

/**
 * 样式01
 * 发出一条通知时候显示的样式
 */
public class SceneNotificationStyle01 extends SceneNotificationStyle {
    public SceneNotificationStyle01(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    public boolean isReady() {
        if (!super.isReady()) {
            return false;
        }
        // InfoShowSceneNotificationStyle04 extends this info type, so its instances pass this
        // check too.
        if (!(notification instanceof InfoShowSceneNotificationStyle01)) {
            return false;
        }
        if(TextUtils.isEmpty(notification.title)
                || TextUtils.isEmpty(notification.msg)
                || TextUtils.isEmpty(notification.btn)){
            AppLog.logWarn("========title、msg、btn为空");
            return false;
        }
        return true;
    }

    @Override
    protected RemoteViews createRemoteViews(Bitmap iconBitmap) {
        if(iconBitmap == null){
            return null;
        }
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_notification_style_01);
        remoteViews.setTextViewText(R.id.scene_notifi_txt_title, notification.title);
        remoteViews.setTextViewText(R.id.scene_notifi_txt_desc, notification.msg);
        remoteViews.setTextViewText(R.id.scene_notifi_btn, notification.btn);
        remoteViews.setImageViewBitmap(R.id.scene_notifi_img, iconBitmap);

        if (notification instanceof InfoShowSceneNotificationStyle01){
            InfoShowSceneNotificationStyle01 info1 = (InfoShowSceneNotificationStyle01) notification;
            // Colors title characters from start (inclusive) to end (exclusive) when both are set
            // and ordered; for example, title "Free 1.2 GB now" with start 5 and end 11 colors
            // "1.2 GB". A range past the title's length makes setSpan throw, and the catch keeps
            // the plain title set above.
            if (info1.fileSizeColor > 0 && info1.start != -1 && info1.end != -1 && info1.start < info1.end) {
                try {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(((InfoShowSceneNotificationStyle01) notification).title);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(info1.fileSizeColor));
                    spannableStringBuilder.setSpan(foregroundColorSpan, info1.start, info1.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    remoteViews.setTextViewText(R.id.scene_notifi_txt_title, spannableStringBuilder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // These color overrides resolve against the application's resources, while the span
            // color above uses the passed context.
            Resources resources = FexApplication.getInstance().getResources();
            if (info1.titleColor > 0) {
                remoteViews.setInt(R.id.scene_notifi_txt_title,"setTextColor", resources.getColor(info1.titleColor));
            }
            if (info1.msgColor > 0) {
                remoteViews.setInt(R.id.scene_notifi_txt_desc,"setTextColor", resources.getColor(info1.msgColor));
            }
            // View.VISIBLE is 0, so only INVISIBLE (4) or GONE (8) get through; zero leaves the
            // layout's visibility.
            if (info1.msgVisible > 0) {
                remoteViews.setInt(R.id.scene_notifi_txt_desc, "setVisibility", info1.msgVisible);
            }
            if (info1.btnVisible > 0) {
                remoteViews.setInt(R.id.scene_notifi_btn, "setVisibility", info1.btnVisible);
            }
            // Background overrides are resource ids passed to setBackgroundResource.
            if (info1.btnBackground > 0) {
                remoteViews.setInt(R.id.scene_notifi_btn, "setBackgroundResource", info1.btnBackground);
            }
            if (info1.notificationBackground > 0) {
                remoteViews.setInt(R.id.scene_notifi_root, "setBackgroundResource", info1.notificationBackground);
            }
        }
        return remoteViews;
    }

    /**
     * Optional overrides for style 01; the color and background fields are resource ids and the
     * visibility fields are View constants, each ignored when not positive. start and end bound
     * the colored title range, and -1 in either one skips it.
     */
    public static class InfoShowSceneNotificationStyle01 extends InfoShowSceneNotification{
        public int start;
        public int end;
        public int fileSizeColor;// 文件大小颜色
        public int titleColor;//标题颜色
        public int msgColor;//消息颜色
        public int btnVisible;//按钮显示
        public int msgVisible;//信息显示
        public int notificationBackground;//通知背景
        public int btnBackground;//按钮背景
    }
}

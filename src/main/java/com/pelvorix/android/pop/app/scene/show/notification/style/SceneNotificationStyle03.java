/*
 * Builds the RemoteViews for notification style 03: a background, description text with an
 * optional colored range, a button with its own background, the icon bitmap and a small icon
 * toggled by isShowEsIcon. isReady demands this info subtype, a non-empty msg and btn, and
 * non-zero bgColor, msgColor and btnIcon, because createRemoteViews applies those three
 * unconditionally. isDailyReportNotiStyle swaps in a different layout that is driven with the same
 * view ids.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

/**
 * 样式03
 * 通知栏出现样式显示
 */
public class SceneNotificationStyle03 extends SceneNotificationStyle {

    public SceneNotificationStyle03(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    public boolean isReady() {
        if (!super.isReady()) {
            return false;
        }
        if (!(notification instanceof InfoShowSceneNotificationStyle03)) {
            return false;
        }
        InfoShowSceneNotificationStyle03 info = (InfoShowSceneNotificationStyle03) notification;
        // Title is not among the checks, and createRemoteViews never sets a title view.
        if(TextUtils.isEmpty(info.msg)
                || TextUtils.isEmpty(info.btn)
                ||info.bgColor == 0
                ||info.msgColor == 0
                ||info.btnIcon == 0){
            AppLog.logWarn("========title、msg、btn、bgColor、msgColor、btnIcon为空");
            return false;
        }
        return true;
    }

    @Override
    protected RemoteViews createRemoteViews(Bitmap iconBitmap) {
        if(iconBitmap == null){
            return null;
        }
        // Unchecked cast backed by the type check in isReady.
        InfoShowSceneNotificationStyle03 info = (InfoShowSceneNotificationStyle03) notification;
        final RemoteViews remoteViews;
        if(info.isDailyReportNotiStyle){
            remoteViews = new RemoteViews(context.getPackageName(),R.layout.scene_notification_daily_report_style);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_notification_style_03);
        }
        // bgColor is passed to setBackgroundResource, so it is a resource id rather than a color
        // value.
        remoteViews.setInt(R.id.scene_notifi_root, "setBackgroundResource", info.bgColor);
        remoteViews.setTextColor(R.id.scene_notifi_txt_desc, context.getResources().getColor(info.msgColor));

        // Same range rule as style 01 but applied to msg; for example, msg "3 files found" with
        // start 0 and end 1 colors "3". Otherwise the plain msg is set.
        if (info.spanColor > 0 && info.start != -1 && info.end != -1 && info.start < info.end) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(notification.msg);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(info.spanColor));
            spannableStringBuilder.setSpan(foregroundColorSpan, info.start, info.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            remoteViews.setTextViewText(R.id.scene_notifi_txt_desc, spannableStringBuilder);
        } else {
            remoteViews.setTextViewText(R.id.scene_notifi_txt_desc, notification.msg);
        }
        remoteViews.setTextViewText(R.id.scene_notifi_btn, notification.btn);

        remoteViews.setImageViewBitmap(R.id.scene_notifi_img, iconBitmap);
        remoteViews.setInt(R.id.scene_notifi_btn, "setBackgroundResource", info.btnIcon);

        // Always set, so the small icon view is hidden unless isShowEsIcon is true.
        remoteViews.setInt(R.id.scene_notifi_img_icon, "setVisibility", info.isShowEsIcon ? View.VISIBLE : View.GONE);

        return remoteViews;
    }


    /**
     * bgColor, msgColor and btnIcon are required resource ids; spanColor, start and end are
     * optional, and -1 in start or end skips the span.
     */
    public static class InfoShowSceneNotificationStyle03 extends InfoShowSceneNotification {
        public int bgColor;
        public int msgColor;
        public int btnIcon;

        public int spanColor; // 关键词颜色
        public int start;//字体开始位置
        public int end;//字体结束位置
        public boolean isShowEsIcon;// 是否显示ES小图标
        public boolean isDailyReportNotiStyle;
    }

}

/*
 * Finds which apps from a fixed list are installed, shows a dialog with one button per found app,
 * and sends a text or image share intent to the chosen one. getShareTargets asks the package
 * manager for activities that handle a plain-text ACTION_SEND and keeps those whose package
 * appears in MessageBoxConstants.SHARE_APPS. That list is what showShareDialog takes. Button
 * labels and icons come from the same SHARE_APPS entries, read through the FexApplication context.
 * Both launch paths copy the send intent, pin it to the target's package and activity class and
 * start it, and an empty share text is replaced by a default message built from the app name and
 * getShareUrl.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.FileUriUtil;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    /**
     * The result follows the order of SHARE_APPS, not the query order, and the break keeps at most
     * one activity per listed package. For example, if SHARE_APPS lists A then B and the query
     * returns B1, A1, B2, the result is [A1, B1]. An empty or null query result gives an empty
     * list, never null.
     */
    public static List<ResolveInfo> getShareTargets(Context context) {
        List<ResolveInfo> installedShareApps = queryShareActivities(context, "");
        ArrayList<ResolveInfo> supportApp = new ArrayList();
        if (installedShareApps == null || installedShareApps.isEmpty()) {
            return supportApp;
        }
        for (MessageBoxConstants.ShareAppInfo shareTarget : MessageBoxConstants.SHARE_APPS) {
            for (ResolveInfo info : installedShareApps) {
                // Entries without an activityInfo are skipped rather than failing on the package
                // name.
                if (info != null && info.activityInfo != null) {
                    String packageName = info.activityInfo.packageName;
                    if (shareTarget.packageName.equals(packageName)) {
                        supportApp.add(info);
                        break;
                    }
                }
            }
        }
        return supportApp;
    }

    /**
     * The empty content makes createShareIntent put in the default text, and activity resolution
     * uses only the intent's action and type, not its extras.
     */
    private static List<ResolveInfo> queryShareActivities(Context context, String shareContent) {
        Intent shareIntent = createShareIntent(context, shareContent);
        return context.getPackageManager().queryIntentActivities(shareIntent, 0);
    }

    private static Intent createShareIntent(Context context, String shareContent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Null or empty content is replaced by the about_share_content string, formatted with the
        // app name and the share URL.
        if(TextUtils.isEmpty(shareContent)) {
            shareContent = context.getString(R.string.about_share_content, new Object[]{context.getString(R.string.app_name), getShareUrl()});
        }
        
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
        return intent;
    }

    /**
     * The target must have a non-null activityInfo, or reading its names throws
     * NullPointerException.
     */
    public static void startShareTarget(Context context, String shareContent, ResolveInfo target) {
        Intent shareIntent = createShareIntent(context, shareContent);

        ActivityInfo ai = target.activityInfo;
        String packageName = ai.packageName;
        String className = ai.name;

        // An empty package or class name makes the method return without launching anything.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return;
        }

        Intent startShareAppIntent = new Intent(shareIntent);
        // The explicit component sends the intent straight to that activity, with no system
        // chooser.
        startShareAppIntent.setComponent(new ComponentName(packageName, className));

        // Any exception from startActivity, such as when the activity can no longer be found, is
        // swallowed.
        try {
            context.startActivity(startShareAppIntent);
        } catch (Exception e) {
            
        }

    }

    /**
     * Only lists of exactly two or three targets fill the slots; for any other size the dialog is
     * shown with the layout as inflated. Only the left button passes imageUri on, and the middle
     * and right buttons call startShareTarget with the text. Each button dismisses the dialog
     * after launching.
     */
    public static void showShareDialog(final Context context, final String shareContent, final Uri imageUri, List<ResolveInfo> installedShareApps) {
    	BaseDialog dlg = new BaseDialog(context);
    	dlg.setTitle(R.string.net_speed_map_share_text);
    	View contentView = LayoutInflater.from(context).inflate(R.layout.message_box_social_network_share_dialog, null);
    	final TextView leftName = (TextView) contentView.findViewById(R.id.left_name);
    	View middleLayout = contentView.findViewById(R.id.middle_layout);
    	final TextView middleName = (TextView) contentView.findViewById(R.id.middle_name);
    	final TextView rightName = (TextView) contentView.findViewById(R.id.right_name);
    	// Two targets use the left and right slots, three fill all slots
    	if(installedShareApps.size() == 2) {
    	    // With two targets the middle slot is hidden, so entries 0 and 1 go to the left and
    	    // right buttons.
    	    middleLayout.setVisibility(View.GONE);
    	    final ResolveInfo first = installedShareApps.get(0);
    	    // The icon is set as the top compound drawable, above the label. A package missing
    	    // from SHARE_APPS gets no icon and an empty label.
    	    leftName.setCompoundDrawablesWithIntrinsicBounds(null, getAppIcon(first.activityInfo.packageName), null, null);
            leftName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(imageUri != null) {
                        // Unlike startShareTarget, shareImageTo does not catch exceptions from
                        // startActivity, so one would leave this click handler before dismiss
                        // runs.
                        ShareUtils.shareImageTo(context, shareContent, imageUri, first);
                    } else {
                        ShareUtils.startShareTarget(context, shareContent, first);
                    }
                    dlg.dismiss();
                }
            });
            leftName.setText(getAppName(first.activityInfo.packageName));
            final ResolveInfo second = installedShareApps.get(1);
            rightName.setCompoundDrawablesWithIntrinsicBounds(null, getAppIcon(second.activityInfo.packageName), null , null);
            rightName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.startShareTarget(context, shareContent, second);
                    dlg.dismiss();
                }
            });
            rightName.setText(getAppName(second.activityInfo.packageName));
    	} else if(installedShareApps.size() == 3) {
    	    // With three targets, entries 0, 1 and 2 map in order to the left, middle and right
    	    // buttons.
    	    final ResolveInfo first = installedShareApps.get(0);
    	    leftName.setCompoundDrawablesWithIntrinsicBounds(null, getAppIcon(first.activityInfo.packageName), null, null);
            leftName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(imageUri != null) {
                        ShareUtils.shareImageTo(context, shareContent, imageUri, first);
                    } else {
                        ShareUtils.startShareTarget(context, shareContent, first);
                    }
                    dlg.dismiss();
                }
            });
            leftName.setText(getAppName(first.activityInfo.packageName));
            final ResolveInfo second = installedShareApps.get(1);
            middleName.setCompoundDrawablesWithIntrinsicBounds(null, getAppIcon(second.activityInfo.packageName), null , null);
            middleName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.startShareTarget(context, shareContent, second);
                    dlg.dismiss();
                }
            });
            middleName.setText(getAppName(second.activityInfo.packageName));
            final ResolveInfo third = installedShareApps.get(2);
            rightName.setCompoundDrawablesWithIntrinsicBounds(null, getAppIcon(third.activityInfo.packageName), null, null);
            rightName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.startShareTarget(context, shareContent, third);
                    dlg.dismiss();
                }
            });
            rightName.setText(getAppName(third.activityInfo.packageName));
    	}
    	// The content view is attached only after every slot has been set up, and then the dialog
    	// is shown.
    	dlg.setContentView(contentView);
        dlg.show();
    }

    /**
     * Looks up the label by package in SHARE_APPS and returns an empty string for a package not
     * listed. It reads resources through the application context, so no caller context is needed.
     */
    public static String getAppName(String packageName) {
        for (MessageBoxConstants.ShareAppInfo shareTarget : MessageBoxConstants.SHARE_APPS) {
            if(shareTarget.packageName.equals(packageName)) {
                return FexApplication.getInstance().getApplicationContext().getResources().getString(shareTarget.nameRes);
            }
        }
        return "";
    }
    
    /**
     * Uses the same lookup as getAppName for the icon and returns null for a package not listed,
     * which leaves the button without a drawable.
     */
    public static Drawable getAppIcon(String packageName) {
        for (MessageBoxConstants.ShareAppInfo shareTarget : MessageBoxConstants.SHARE_APPS) {
            if(shareTarget.packageName.equals(packageName)) {
                return FexApplication.getInstance().getApplicationContext().getResources().getDrawable(shareTarget.iconRes);
            }
        }
        return null;
    }
    
    public static void shareImageTo(Context context, String shareContent, Uri imageUri, ResolveInfo target) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        if(TextUtils.isEmpty(shareContent)) {
            shareContent = context.getString(R.string.about_share_content, new Object[]{context.getString(R.string.app_name), getShareUrl()});
        }
        
        // File URIs are converted to a shareable URI with read permission granted
        if("file".equals(imageUri.getScheme())) {
            // The file URI's path is turned back into a File for FileUriUtil, and URIs with any
            // other scheme, such as content, pass through unchanged.
            imageUri = FileUriUtil.getFileUri(context, new File(imageUri.getPath()));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);

        ActivityInfo ai = target.activityInfo;
        String packageName = ai.packageName;
        String className = ai.name;

        // The intent is built before this guard, but an empty package or class name still returns
        // before anything is launched.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return;
        }

        Intent startShareAppIntent = new Intent(shareIntent);
        startShareAppIntent.setComponent(new ComponentName(packageName, className));

        // An exception from startActivity propagates to the caller.
        context.startActivity(startShareAppIntent);
    }

    /**
     * Fixed link placed into the default share text by createShareIntent and shareImageTo.
     */
    public static String getShareUrl() {
        return "http://url.share.example/app/share_feature_gp";
    }
}

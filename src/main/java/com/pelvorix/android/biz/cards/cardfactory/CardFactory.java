/*
 * Turns card JSON into typed CmsCard objects and supplies the pieces the card list needs to show
 * them. createCard picks a card class from the type string and returns null for cards that fail to
 * parse or are disabled. createCardStyle and getCardLayoutRes map style strings to a renderer and
 * a layout resource. filterCards then trims a card list to what may be shown and hands
 * "tip"/"topic" cards to RateLikeLoader. The remaining static helpers fill a card view's title,
 * summary, icon and button and wire click listeners. Each listener reports area 1 for the whole
 * card or 2 for the button or content. A per-style "shown today" date is kept in FeatureSettings.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.messagebox.info.TextCardInfo;
import com.pelvorix.android.pop.app.messagebox.info.AppCardInfo;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.util.AppLog;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.file.android.filemanaget.R;

import app.analysis.PremiumManager;
import app.analysis.LockManager;
import app.analysis.ImageLoadListener;
import app.analysis.ImageLoading;
import app.analysis.AdCard;
import app.analysis.UnlockCard;
import app.analysis.CmsCard;
import app.analysis.FunctionCard;
import app.analysis.PermissionCard;
import app.analysis.RateCard;
import app.analysis.RecommendCard;
import app.analysis.ShareCard;
import app.analysis.UpdateCard;
import app.analysis.LockedFunctionCard;
import app.analysis.CardRenderer;
import app.analysis.AdUnlockRenderer;
import app.analysis.FunctionRenderer;
import app.analysis.PermissionRenderer;
import app.analysis.RateRenderer;
import app.analysis.RecommendRenderer;
import app.analysis.ShareRenderer;
import app.analysis.TipStyle;
import app.analysis.TopicStyle;
import app.analysis.WhatsNewStyle;
import app.analysis.WidgetStyle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 卡片工厂类
 *
 */
public class CardFactory {

    /**
     * Style codes known to normalizeStyle. Every entry except "default" has its own case in
     * getCardLayoutRes, and "default" falls to that method's default branch.
     */
    public static final String[] styleNames = {"s011", "s012", "s02", "s03", "s04", "s05", "s06", "s07", "s08", "s10", "s11", "default"};
    /**
     * Card type keys. createCard has a branch for all of them except "upgrade" and "search", for
     * which it returns null.
     */
    public static final String[] cardTypeNames = {"ad", "share", "adunlock", "permission", "tip", "topic", "upgrade", "rate", "search", "recommend", "function", "widget", "subscribe", "whatsnew"};
    /**
     * FeatureSettings key prefix, followed directly by the style code. For example, style "s07"
     * gives "SP_KEY_CARD_RATE_CLICKs07". The stored value is a "yyyy-MM-dd" date.
     */
    private static String rateClickKeyPrefix = "SP_KEY_CARD_RATE_CLICK";

    /**
     * 构建一个卡片
     */
    public static CmsCard createCard(String pageKey, String type, JSONObject cardJson) {
        // Each branch builds the card class for its type and passes it through requireValid, so a
        // card whose JSON did not parse comes back as null. "function", "subscribe" and "widget"
        // are also dropped when disabled, and "whatsnew" is dropped unless it describes a newer
        // version. Comparing with the literal first means a null type simply falls through to the
        // final null.
        if ("ad".equals(type))         {
            return requireValid(new AdCard(pageKey, cardJson));
        } else if ("adunlock".equals(type))         {
            return requireValid(new UnlockCard(pageKey, cardJson));
        } else if ("function".equals(type))         {
            // "function" and "subscribe" both become a FunctionCard; they differ only in which
            // renderer createCardStyle picks for them.
            FunctionCard functionCard = new FunctionCard(pageKey, cardJson);
            if (!functionCard.isEnabled()) {
                return null;
            }
            return requireValid(functionCard);
        } else if ("permission".equals(type))         {
            return requireValid(new PermissionCard(pageKey, cardJson));
        } else if ("rate".equals(type))         {
            return requireValid(new RateCard(pageKey, cardJson));
        } else if ("recommend".equals(type))         {
            return requireValid(new RecommendCard(pageKey, cardJson));
        } else if ("share".equals(type))         {
            return requireValid(new ShareCard(pageKey, cardJson));
        } else if ("tip".equals(type))         {
            return requireValid(new TextCardInfo(pageKey, cardJson));
        } else if ("topic".equals(type))         {
            return requireValid(new AppCardInfo(pageKey, cardJson));
        } else if ("widget".equals(type)) {
            // The enabled check runs before the parse check, so a disabled widget is rejected even
            // if its JSON parsed.
            LockedFunctionCard widgetCard = new LockedFunctionCard(pageKey, cardJson);
            if (!widgetCard.isEnabled()) return null;
            return requireValid(widgetCard);
        } else if ("subscribe".equals(type)) {
            FunctionCard functionCard = new FunctionCard(pageKey, cardJson);
            if (!functionCard.isEnabled()) {
                return null;
            }
            return requireValid(functionCard);
        } else if ("whatsnew".equals(type)) {
            UpdateCard updateCard = new UpdateCard(pageKey, cardJson);
            if (!updateCard.isNewerVersion()){
                return null;
            }
            return requireValid(updateCard);
        }
        // Reached for any type with no branch, including null.
        return null;
    }

    /**
     * 生成卡片样式
     */
    public static CardRenderer createCardStyle(String style){
        // The style string is read as underscore-separated segments: the second names the card
        // type and the third the style name. For example, "card_tip_s02" splits into [card, tip,
        // s02], giving a TipStyle renderer for "s02". With fewer segments the missing parts become
        // "". A null style throws here.
        String[] strings = style.split("_");
        String type = strings.length > 1 ? strings[1] : "";// /ad/tip
        String name = strings.length > 2 ? strings[2] : "";// /s01
        CardRenderer cardRenderer = null;
        // A type of "" or "ad" has no case, so the method returns null and the caller must handle
        // a missing renderer.
        switch (type){
            case "rate":
                cardRenderer = new RateRenderer(name);
                break;
            case "share":
                cardRenderer = new ShareRenderer(name);
                break;
            case "adunlock":
                cardRenderer = new AdUnlockRenderer(name);
                break;
            case "permission":
                cardRenderer = new PermissionRenderer(name);
                break;
            case "tip":
                cardRenderer = new TipStyle(name);
                break;
            case "topic":
                cardRenderer = new TopicStyle(name);
                break;
            case "function":
            case "subscribe":
                cardRenderer = new FunctionRenderer(name);
                break;
            case "recommend":
                cardRenderer = new RecommendRenderer(name);
                break;
            case "widget":
                cardRenderer = new WidgetStyle(name);
                break;
            case "whatsnew":
                // This renderer takes no style name, so the third segment is ignored for
                // "whatsnew".
                cardRenderer = new WhatsNewStyle();
                break;
            default:
                break;
        }
        return cardRenderer;
    }

    /**
     * Maps a style code to its card layout; "default" and any unknown or partly matched code, such
     * as "s01", get the default layout after a log line. Switching on a String throws
     * NullPointerException for null, so callers must pass a non-null code, e.g. the output of
     * normalizeStyle.
     */
    public static int getCardLayoutRes(String cardStyle){
        int cardLayoutId;
        switch (cardStyle){
            case "s011":
                cardLayoutId = R.layout.card_style_01_ad1;
                break;
            case "s012":
                cardLayoutId = R.layout.card_style_01_ad2;
                break;
            case "s02":
                cardLayoutId = R.layout.card_style_02;
                break;
            case "s03":
                cardLayoutId = R.layout.card_style_03;
                break;
            case "s04":
                cardLayoutId = R.layout.card_style_04;
                break;
            case "s05":
                cardLayoutId = R.layout.card_style_05;
                break;
            case "s06":
                cardLayoutId = R.layout.card_style_06;
                break;
            case "s07":
                cardLayoutId = R.layout.card_style_07;
                break;
            case "s08":
                cardLayoutId = R.layout.card_style_08;
                break;
            case "s10":
                cardLayoutId = R.layout.card_style_10;
                break;
            case "s11":
                cardLayoutId = R.layout.card_style_11;
                break;
            default:
                AppLog.logError("text", "默认样式");
                cardLayoutId = R.layout.card_style_default;
                break;
        }
        return cardLayoutId;
    }

    /**
     * Keeps a card only when its JSON was parsed; the card itself must not be null.
     */
    private static CmsCard requireValid(CmsCard card) {
        return card.isParsed() ? card : null;
    }

    /**
     * Tests whether any known style contains the given text as a substring, not whether it equals
     * one. "s99" matches nothing and becomes "default". "s01" is kept as "s01" because "s011"
     * contains it, and "" is kept because every entry contains it. Both then resolve to the
     * default layout in getCardLayoutRes. A null style throws in contains.
     */
    public static String normalizeStyle(String style) {
        boolean isSupport = false;
        for (String m : styleNames) {
            if (m.contains(style)) {
                isSupport = true;
                break;
            }
        }
        if (!isSupport) {
            style = "default";
        }
        return style;
    }

    /**
     * Both dates mean midnight local time on that day, so an end of "2038.1.1" expires at the very
     * start of 1 January 2038. If either parse throws, its value stays 0. A failed start parse
     * leaves both at 0, and a failed end parse leaves the end at 0. Either way now > 0 makes the
     * method return true, so malformed dates always count as outside the range.
     */
    public static boolean isOutsideDateRange(String startDateStr, String endDateStr) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        long startDate = 0;
        long endDate = 0;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(df.parse(startDateStr));
            startDate = cal.getTimeInMillis();
            cal.setTime(df.parse(endDateStr));
            endDate = cal.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long now = System.currentTimeMillis();
        return now < startDate || now > endDate;
    }

    /**
     * Throws NullPointerException for a null string.
     */
    public static int hashKey(String s) {
        return s.hashCode();
    }

    /**
     * Without a lock id the key is just the type. With one, all three parts are joined, e.g.
     * buildKey(42, "adunlock", "lock_nomedia") gives "42_adunlock_lock_nomedia".
     */
    public static String buildKey(int hashKey, String type, String lockId) {
        return TextUtils.isEmpty(lockId) ? type : (hashKey + "_" + type + "_" + lockId);
    }

    /**
     * 外部筛选下，至于显示的数据类型
     */
    public static List<CmsCard> filterCards(String pageKey, List<CmsCard> list, boolean isOpenRate, CardDataListener listener) {
        // A null or empty list is returned as is, not replaced by a new empty list.
        if (list == null || list.size() == 0) return list;
        List<CmsCard> cards = new ArrayList<>();
        List<CmsCard> rateCards = new ArrayList<>();
        for (CmsCard card : list) {
            // For premium users, cards not visible to the user are skipped before any other check.
            if (!card.isVisibleToUser() && PremiumManager.getInstance().isPremium()) {
                continue;
            }
            // The shown flag is reset on each card that passes the premium check, even when the
            // type check below then drops it.
            card.setShown(false);
            String type = card.getType();
            // && binds tighter than ||, so this drops a card in three cases. Every "ad" card is
            // dropped. "adunlock" and "recommend" cards are dropped for premium users. An
            // "adunlock" card is dropped whenever isUnlockReady is false. getType must not return
            // null, or equals throws.
            if (type.equals("ad")
                    || ((type.equals("adunlock") || type.equals("recommend"))) && PremiumManager.getInstance().isPremium() || (type.equals("adunlock") && !isUnlockReady(card))) {
                continue;
            }
            // "tip" and "topic" cards are both queued for rating data and still added to the
            // result below, because there is no continue here.
            if (type.equals("tip") || type.equals("topic")) {
                rateCards.add(card);
            }
            if (type.equals("widget") && card instanceof LockedFunctionCard) {
                if (! ((LockedFunctionCard)card).isEnabled()) continue;
            }
            cards.add(card);
        }

        if (rateCards.size() != 0) {
            // Runs after the loop so the loader receives all tip/topic cards in a single call, and
            // the listener is told when their data arrives.
            RateLikeLoader.loadRateList(rateCards, listener);
        }
        return cards;
    }

    /**
     * Strips existing commas, then inserts one before the last two characters. "12345" becomes
     * "123,45" and "1,234" becomes "12,34". Text of two characters or fewer is returned without
     * commas, e.g. "1,2" becomes "12". A null argument throws.
     */
    public static String formatWithComma(String text) {
        String txt = text.replace(",", "");
        if (!TextUtils.isEmpty(txt) && txt.length() > 2) {
            txt = txt.substring(0, txt.length() - 2) + "," + txt.substring(txt.length() - 2);
        }
        return txt;
    }

    /**
     * True only for an UnlockCard whose lock LockManager currently reports as locked. Any other
     * CmsCard with type "adunlock" is therefore filtered out.
     */
    private static boolean isUnlockReady(CmsCard card) {
        if (!(card instanceof UnlockCard)) {
            return false;
        }
        UnlockCard unlockCard = (UnlockCard)card;
        return LockManager.getInstance().isLocked(unlockCard.getLockId());
    }

    /**
     * The same four page keys that the built-in configuration uses.
     */
    public static boolean isSupportedPage(String pageKey) {
        return "home_page_feed".equals(pageKey) || "lib_log".equals(pageKey)
                || "analysis".equals(pageKey) || "clean_result".equals(pageKey);
    }

    /**
     * Does nothing if the view has no title child or title is null; an empty string still clears
     * the text.
     */
    public static void setTitle(View parent, String title) {
        TextView titleText = (TextView) parent.findViewById(R.id.title);
        if (title != null && titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * The color is applied only together with a title. A color string Color.parseColor rejects is
     * logged and the text keeps its current color, while the title is still set.
     */
    public static void setTitleWithColor(View parent, String title, String titleColor) {
        TextView titleText = (TextView) parent.findViewById(R.id.title);
        if (title != null && titleText != null) {
            titleText.setText(title);
            if (!TextUtils.isEmpty(titleColor)) {
                try {
                    int color = Color.parseColor(titleColor);
                    titleText.setTextColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setExtendedTitle(View parent, String title_extended) {
        TextView titleExtended = (TextView) parent.findViewById(R.id.title_extended);
        if (title_extended != null && titleExtended != null) {
            titleExtended.setText(title_extended);
        }
    }

    public static void setSummary(View parent, String summary) {
        TextView summaryView = (TextView)parent.findViewById(R.id.summary);
        if (summaryView == null || summary == null) return;
        summaryView.setText(summary);
    }

    public static void setIcon(View parent, String iconUrl) {
        ImageView iconImg = (ImageView) parent.findViewById(R.id.icon);
        if (iconImg == null || iconUrl == null) return;
        // Shows the default function image until the download finishes, and also when it fails.
        ImageLoading.displayImageSized(new ImageViewAware(iconImg), iconUrl, R.drawable.card_functionimg_default, 3, null);
    }

    // 由于适配高宽比，需要在图片显示结束后，动态处理高度
    public static void loadIconAndResize(View parent, String iconUrl, final RecyclerView.Adapter adapter) {
        // The listener calls the library's default handling first, then resizes using the view the
        // image was loaded into.
        final ImageView iconImg = (ImageView) parent.findViewById(R.id.icon);
        if (iconImg == null || iconUrl == null) return;
        ImageLoading.displayImageSized(new ImageViewAware(iconImg), iconUrl, R.drawable.card_functionimg_default, 3, new ImageLoadListener() {
            @Override
            public void onImageLoaded(String imageUri, View view, Bitmap loadedBitmap) {
                super.onImageLoaded(imageUri, view, loadedBitmap);
                resizeToBitmap(view, loadedBitmap, adapter);
            }
        });
    }

    /**
     * Scales the image height to the available width: a 600x300 bitmap in a 1080-pixel-wide view
     * gets height 300 * 1080 / 600 = 540. When the view has not been measured, the adapter's
     * measured width stands in if it is a CardAdapter; otherwise the width stays 0 and the height
     * becomes 0. A bitmap width of 0 throws on the integer division. The cast below requires the
     * child to sit in a RelativeLayout.
     */
    private static void resizeToBitmap(View child, Bitmap bitmap, RecyclerView.Adapter adapter) {
        ViewGroup parent = (ViewGroup) child.getParent();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int realWidth = child.getMeasuredWidth();
        if (realWidth == 0 && adapter instanceof CardAdapter) {
            realWidth = ((CardAdapter)adapter).getMeasuredWidth();
        }
        int realHeight = h * realWidth / w;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = realHeight;
        } else {
            layoutParams = new RelativeLayout.LayoutParams(realWidth, realHeight);
        }
        // FIT_XY stretches the bitmap into the computed box, which already has the bitmap's aspect
        // ratio, so nothing is distorted.
        if (child instanceof ImageView) {
            ((ImageView)child).setScaleType(ImageView.ScaleType.FIT_XY);
        }
        child.setLayoutParams(layoutParams);

        // The parent's width is used only when it has no layout params yet.
        int realWidth2 = parent.getMeasuredWidth();
        if (realWidth2 == 0 && adapter instanceof CardAdapter) {
            realWidth2 = ((CardAdapter) adapter).getMeasuredWidth();
        }
        ViewGroup.LayoutParams layoutParams2 = parent.getLayoutParams();
        if (layoutParams2 != null) {
            // The parent gets the same height as the image so the container wraps it exactly.
            layoutParams2.height = realHeight;
        } else {
            layoutParams2 = new ViewGroup.LayoutParams(realWidth2, realHeight);
        }
        parent.setLayoutParams(layoutParams2);
    }

    public static void bindButton(View parent, final CmsCard card, final CardClickListener listener, final String buttonText, final String style) {
        View btn = parent.findViewById(R.id.btn);
        // The listener is attached only when both a listener and a btn view exist. Button is a
        // TextView subclass, so the text is set whenever buttonText is non-null.
        if (listener != null && btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardClick(v, card, 2, style);
                }
            });
            if (btn instanceof Button && buttonText != null) {
                ((Button)btn).setText(buttonText);
            }
            if (btn instanceof TextView && buttonText != null) {
                ((TextView)btn).setText(buttonText);
            }
            // In the s07/s08/s11 styles a missing or empty label makes the button INVISIBLE, which
            // keeps its space in the layout.
            if (isButtonHiddenStyle(style)) {
                int visible = TextUtils.isEmpty(buttonText) ? View.INVISIBLE : View.VISIBLE;
                btn.setVisibility(visible);
            }
        }
        // Runs even when no button was bound; bindContentClick checks the listener itself.
        bindContentClick(parent, card, listener, style);
    }

    /**
     * recommendCard must not be null, because its button text is read before any other check. The
     * btn child must be a Button, or the cast throws.
     */
    public static void bindAdButton(Context context, View parent, final CmsCard card, RecommendCard recommendCard, final CardClickListener listener, final String style) {
        Button btn = (Button) parent.findViewById(R.id.btn);
        String buttonText = recommendCard.getButton();
        if (listener != null && btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardClick(v, card, 2, style);
                }
            });
            // Unlike bindButton, an empty label here hides the button with GONE for every style,
            // so it takes no space.
            int visible = TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE;
            btn.setVisibility(visible);

            if (btn instanceof Button && buttonText != null) {
                btn.setText(buttonText);
            }
            String themeColorStr = recommendCard.getButtonColor();
            String textColorStr = recommendCard.getButtonTitleColor();
            if (!TextUtils.isEmpty(themeColorStr)) {
                // The height is changed before the color is parsed, so an unparsable theme color
                // still resizes the button but leaves its background as it was.
                btn.setHeight(context.getResources().getDimensionPixelSize(R.dimen.dp_40));
                try {
                    int themeColor = Color.parseColor(themeColorStr);
                    ShapeDrawable shapeDrawable = createRoundedBackground(context, themeColor);
                    btn.setBackgroundDrawable(shapeDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(textColorStr)) {
                try {
                    int textColor = Color.parseColor(textColorStr);
                    btn.setTextColor(textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        bindContentClick(parent, card, listener, style);
    }

    /**
     * Only in styles s03, s04 and s05 does tapping the content area report area 2, the same as the
     * button.
     */
    private static void bindContentClick(View parent, final CmsCard card, final CardClickListener listener, final String style) {
        if ("s04".equals(style) || "s05".equals(style) || "s03".equals(style)) {
            View content = parent.findViewById(R.id.content_layout);
            if (listener != null && content != null) {
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCardClick(v, card, 2, style);
                    }
                });
            }
        }
    }

    /**
     * Reports area 1 for any style. A View holds a single click listener, so whichever of this
     * method and bindContentClick runs last decides what a content tap reports in s03/s04/s05.
     */
    public static void bindCardClick(View parent, final CmsCard card, final CardClickListener listener, final String style) {
        View content = parent.findViewById(R.id.content_layout);
        if (listener != null && content != null) {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardClick(v, card, 1, style);
                }
            });
        }
    }

    /**
     * Styles whose button is hidden when it has no label; see bindButton.
     */
    public static boolean isButtonHiddenStyle(String style) {
        return "s07".equals(style) || "s08".equals(style) || "s11".equals(style);
    }

    public static void setTextView(TextView textView, String text) {
        textView.setText(text);
    }

    public static void applyPraisedIcon(Activity activity, TextView dot) {
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the icon would have zero size.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_praised);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        dot.setCompoundDrawables(drawable, null, null, null);
        dot.setTextColor(activity.getResources().getColor(R.color.c_1971e9));
    }

    /**
     * The default "" never equals a formatted date, so this is false until markShownToday runs.
     * The date is in local time, so the answer resets at local midnight.
     */
    public static boolean isShownToday(String cardStyle) {
        String praisedDate = FeatureSettings.getInstance().getString(rateClickKeyPrefix + cardStyle, "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        return praisedDate.equals(date);
    }

    /**
     * Overwrites any earlier date for this style with today's.
     */
    public static void markShownToday(String cardStyle) {
        FeatureSettings.getInstance().putString(rateClickKeyPrefix + cardStyle, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /**
     * Applies only to style s07. On large screens the width is capped at minWidth; on other
     * screens it is raised to at least minWidth. The image is then half as tall as that width.
     * With realWidth 1080 and minWidth 720, a normal screen keeps 1080 and gets height 540, while
     * a large screen uses 720 and gets height 360. The icon must already have layout params.
     */
    public static void adjustImageHeight(ImageView icon, int realWidth, int minWidth, String style){
        if ("s07".equals(style)) {
            if (DeviceUtils.isLargeScreen(FexApplication.getAppContext())){
                if (realWidth > minWidth){
                    realWidth = minWidth;
                }
            }else {
                if (realWidth <= minWidth){
                    realWidth = minWidth;
                }
            }
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            layoutParams.height = realWidth / 2;
            icon.setMaxHeight(layoutParams.height);
            icon.setLayoutParams(layoutParams);
            icon.setAdjustViewBounds(true);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public static ShapeDrawable createRoundedBackground(Context context, int themeColor) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
        // Eight values, an x and y radius for each of the four corners, give every corner the same
        // rounding.
        float[] outerR = new float[]{radius, radius, radius, radius,
                radius, radius, radius, radius};
        // With no inset rectangle the shape is a solid filled rounded rectangle.
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rr);
        shapeDrawable.getPaint().setColor(themeColor);
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    public static void setNewBadgeVisible(View parent, boolean isVisible) {
        View newDotView = parent.findViewById(R.id.tv_red_new);
        if (newDotView != null) {
            // GONE removes the badge from the layout instead of leaving an empty gap.
            newDotView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}

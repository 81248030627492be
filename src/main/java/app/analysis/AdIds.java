/*
 * Holds the string names of the remote configs as constants. A numbered adSlot field holds each
 * name, and a second field with a readable name points at the same constant. A few configs that
 * have no numbered slot are named directly. The class only holds constants and cannot be
 * instantiated.
 */
package app.analysis;

/**
 * Names of the remote config slots. Each value is the name the config server knows the config by;
 * it also keys the loader in MessageBoxRegistry and the stored copy in RemoteConfigLoader. The
 * named ids are aliases of the numbered slots their loaders use.
 */
public final class AdIds {

    /**
     * The slot numbers are not continuous: 4, 13 to 17 and 23 have no constant here.
     */
    public static final String adSlot1 = "message_box";
    public static final String adSlot2 = "card_list";
    public static final String adSlot3 = "new_file_notify";
    public static final String adSlot5 = "app_config";
    public static final String adSlot6 = "feature_config";
    public static final String adSlot7 = "notification_scenes";
    public static final String adSlot8 = "guide_open_dialog";
    public static final String adSlot9 = "fs_scenes";
    public static final String adSlot10 = "guide_use_notification";
    public static final String adSlot11 = "daily_scenes";
    public static final String adSlot12 = "third_app";
    public static final String adSlot18 = "recommend_loader";
    public static final String adSlot19 = "recommend_manager";
    public static final String adSlot20 = "sampling_data_switch";
    public static final String adSlot21 = "sku";
    public static final String adSlot22 = "open_screen_ad";
    public static final String adSlot24 = "recall";
    public static final String adSlot25 = "inapp";
    public static final String adSlot26 = "promo";

    /**
     * Each alias is the very constant of its slot, so changing a slot's string changes the config
     * name for both fields at once.
     */
    public static final String messageBox = adSlot1;
    public static final String cardList = adSlot2;
    public static final String newFileNotify = adSlot3;
    public static final String appRemoteConfig = adSlot5;
    public static final String featureConfig = adSlot6;
    public static final String notificationScenes = adSlot7;
    public static final String guideOpenDialog = adSlot8;
    public static final String fsScenes = adSlot9;
    public static final String guideNotification = adSlot10;
    public static final String dailyScenes = adSlot11;
    public static final String thirdApp = adSlot12;
    public static final String recommendLoader = adSlot18;
    public static final String recommendManager = adSlot19;
    public static final String samplingDataSwitch = adSlot20;
    /**
     * An alias name does not always match its config name. premiumSku reads "sku" and
     * premiumSplash reads "inapp", so look up the string before matching it against a server key.
     */
    public static final String premiumSku = adSlot21;
    public static final String openScreenAd = adSlot22;
    public static final String recall = adSlot24;
    public static final String premiumSplash = adSlot25;
    public static final String promo = adSlot26;

    /**
     * These names have no numbered slot, and their string values are used as they stand.
     */
    public static final String cmsAdConfig = "cms_ad_config";
    public static final String sensitiveNotificationBar = "sensitive_notification_bar_config";
    /**
     * This is the same config as sensitiveNotificationBar, not a second one, so both names load
     * and store one entry.
     */
    public static final String sensitiveNotificationStyle = sensitiveNotificationBar;
    public static final String commonConfig = "common_config";
    public static final String floatingWindow = "floating_window";
    public static final String amazonChannel = "amazon_channel_config";
    public static final String classify = "classify";
    public static final String popup = "popup";

    /**
     * The private constructor keeps this a holder of constants that is never instantiated.
     */
    private AdIds() {
    }
}

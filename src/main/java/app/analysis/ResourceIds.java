/*
 * Integer resource identifiers for attributes, styles and styleable attribute sets, grouped in
 * nested holder classes. Each styleable array lists attribute ids, and its index constants give
 * each attribute's position in that array. This is the form used when reading a TypedArray
 * obtained with that array.
 */
package app.analysis;

public final class ResourceIds {

    /**
     * Many of these ids reappear inside the StyleableIds arrays, so changing one here without the
     * matching array entry would make the two disagree.
     */
    public static final class AttrIds {
        public static final int keylines = 2130968854;
        public static final int statusBarBackground = 2130969040;
        public static final int layout_anchor = 2130968858;
        public static final int layout_anchorGravity = 2130968859;
        public static final int layout_behavior = 2130968860;
        public static final int layout_dodgeInsetEdges = 2130968904;
        public static final int layout_insetEdge = 2130968913;
        public static final int layout_keyline = 2130968914;
        public static final int font = 2130968799;
        public static final int fontProviderAuthority = 2130968801;
        public static final int fontProviderCerts = 2130968802;
        public static final int fontProviderFetchStrategy = 2130968803;
        public static final int fontProviderFetchTimeout = 2130968804;
        public static final int fontProviderPackage = 2130968805;
        public static final int fontProviderQuery = 2130968806;
        public static final int fontStyle = 2130968807;
        public static final int fontWeight = 2130968808;
        public static final int coordinatorLayoutStyle = 2130968733;
    }

    /**
     * Style ids that are referenced by name; nothing in this class derives or reuses them.
     */
    public static final class StyleIds {
        public static final int TextAppearance_Compat_Notification = 2131886387;
        public static final int TextAppearance_Compat_Notification_Info = 2131886388;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886390;
        public static final int TextAppearance_Compat_Notification_Time = 2131886393;
        public static final int TextAppearance_Compat_Notification_Title = 2131886395;
        public static final int Widget_Support_CoordinatorLayout = 2131886546;
        public static final int Widget_Compat_NotificationActionContainer = 2131886530;
        public static final int Widget_Compat_NotificationActionText = 2131886531;
    }

    public static final class StyleableIds {
        /**
         * Index 0 holds the keylines value and index 1 the statusBarBackground value, matching the
         * two index constants below.
         */
        public static final int[] CoordinatorLayout = new int[]{2130968854, 2130969040};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        /**
         * Seven entries. The first has no AttrIds constant, and the rest are layout_anchor through
         * layout_keyline at indices 1 to 6; for example, layout_behavior at index 3 is 2130968860.
         */
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130968858, 2130968859, 2130968860, 2130968904, 2130968913, 2130968914};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
         * Six font provider attribute ids, from fontProviderAuthority at index 0 to
         * fontProviderQuery at index 5, in the order of the constants below.
         */
        public static final int[] FontFamily = new int[]{2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * The last three entries equal AttrIds font, fontStyle and fontWeight at indices 3 to 5;
         * the first three have no AttrIds constant here.
         */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968799, 2130968807, 2130968808};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}

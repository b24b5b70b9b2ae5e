/*
 * Declares integer constants in three nested classes and builds int arrays from them; nothing runs
 * beyond static field initialization. xYSXaYyx_2 and xMmIXIXi_3 hold single values. MixmYyxy_2
 * builds its arrays mostly from xMmIXIXi_3's names and pairs each array with index constants that
 * name positions in it. Its FontFamily and FontFamilyFont arrays hold the same numbers that the
 * android.support.xMmIXIXi package writes as literals.
 */
package android.support.xYSXaYyx;

public final class xMmIXIXi_2 {
    public static final class xYSXaYyx_2 {
        public static final int TextAppearance_Compat_Notification = 2131624180;
        public static final int TextAppearance_Compat_Notification_Info = 2131624181;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624183;
        public static final int TextAppearance_Compat_Notification_Time = 2131624186;
        public static final int TextAppearance_Compat_Notification_Title = 2131624188;
        public static final int Widget_Compat_NotificationActionContainer = 2131624306;
        public static final int Widget_Compat_NotificationActionText = 2131624307;
        public static final int Widget_Support_CoordinatorLayout = 2131624319;
    }
    /**
     * Each value here is a compile-time constant, so the array initializers in MixmYyxy_2 copy the
     * numbers in directly and do not depend on this class being initialized first.
     */
    public static final class xMmIXIXi_3 {
        public static final int coordinatorLayoutStyle = 2130903150;
        public static final int font = 2130903193;
        public static final int fontProviderAuthority = 2130903195;
        public static final int fontProviderCerts = 2130903196;
        public static final int fontProviderFetchStrategy = 2130903197;
        public static final int fontProviderFetchTimeout = 2130903198;
        public static final int fontProviderPackage = 2130903199;
        public static final int fontProviderQuery = 2130903200;
        public static final int fontStyle = 2130903201;
        public static final int fontWeight = 2130903202;
        public static final int keylines = 2130903229;
        public static final int layout_anchor = 2130903232;
        public static final int layout_anchorGravity = 2130903233;
        public static final int layout_behavior = 2130903234;
        public static final int layout_dodgeInsetEdges = 2130903237;
        public static final int layout_insetEdge = 2130903238;
        public static final int layout_keyline = 2130903239;
        public static final int statusBarBackground = 2130903327;
    }

    public static final class MixmYyxy_2 {

        /**
         * These seven indexes refer to CoordinatorLayout_Layout, declared further down. Index 0 is
         * the literal 16842931, the one element not taken from xMmIXIXi_3.
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
         * Two elements, so only indexes 0 and 1 are valid, matching CoordinatorLayout_keylines and
         * CoordinatorLayout_statusBarBackground.
         */
        public static final int[] CoordinatorLayout = new int[]{xMmIXIXi_3.keylines, xMmIXIXi_3.statusBarBackground};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        /**
         * Every array in this class is in ascending numeric order, and its index constants are
         * numbered to that order, so inserting an element shifts the index of every element after
         * it.
         */
        public final static int[] CoordinatorLayout_Layout = new int[]{16842931, xMmIXIXi_3.layout_anchor, xMmIXIXi_3.layout_anchorGravity, xMmIXIXi_3.layout_behavior, xMmIXIXi_3.layout_dodgeInsetEdges, xMmIXIXi_3.layout_insetEdge, xMmIXIXi_3.layout_keyline};
        public static final int[] FontFamily = new int[]{xMmIXIXi_3.fontProviderAuthority, xMmIXIXi_3.fontProviderCerts, xMmIXIXi_3.fontProviderFetchStrategy, xMmIXIXi_3.fontProviderFetchTimeout, xMmIXIXi_3.fontProviderPackage, xMmIXIXi_3.fontProviderQuery};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, xMmIXIXi_3.font, xMmIXIXi_3.fontStyle, xMmIXIXi_3.fontWeight};
        public static final int FontFamilyFont_android_font = 0;
        /**
         * fontWeight is index 1 and fontStyle index 2, which matches the ascending order of
         * 16844083 and 16844095 rather than the order of the names.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }



}

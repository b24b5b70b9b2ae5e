/*
 * Holds only integer constants, grouped in two nested classes, with no logic. Each int array in
 * xYSXaYyx_2 comes with index constants that give a position in that array. Its literals equal the
 * constants of the same name in the other file's xMmIXIXi_3 class, for example 2130903195 as
 * fontProviderAuthority.
 */
package android.support.xMmIXIXi;

public final class xMmIXIXi_2 {
    public static final class xYSXaYyx_2 {
        /**
         * The six FontFamily_ index constants below refer to this element order, so
         * FontFamily[FontFamily_fontProviderQuery] is FontFamily[5], the last literal. Reordering
         * the array without renumbering them makes lookups land on the wrong entry.
         */
        public static final int[] FontFamily = new int[]{2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903200};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903193, 2130903201, 2130903202};
        public static final int FontFamilyFont_android_font = 0;
        /**
         * These index constants do not follow the order of the names: fontWeight is 1 and
         * fontStyle is 2, so FontFamilyFont[1] is 16844083 and FontFamilyFont[2] is 16844095.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    /**
     * The names are listed in alphabetical order, and the values rise in the same order, from
     * 2131230734 to 2131230949.
     */
    public static final class xMmIXIXi_3 {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230750;
        public static final int blocking = 2131230753;
        public static final int chronometer = 2131230764;
        public static final int forever = 2131230799;
        public static final int icon = 2131230808;
        public static final int icon_group = 2131230809;
        public static final int info = 2131230813;
        public static final int italic = 2131230814;
        public static final int line1 = 2131230824;
        public static final int line3 = 2131230825;
        public static final int normal = 2131230872;
        public static final int notification_background = 2131230873;
        public static final int notification_main_column = 2131230874;
        public static final int notification_main_column_container = 2131230875;
        public static final int right_icon = 2131230887;
        public static final int right_side = 2131230888;
        public static final int tag_transition_group = 2131230940;
        public static final int text = 2131230941;
        public static final int text2 = 2131230942;
        public static final int time = 2131230948;
        public static final int title = 2131230949;
    }

}

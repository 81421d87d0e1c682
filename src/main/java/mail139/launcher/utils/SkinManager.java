/*
 * Groups static look-up tables for the app's screens: the launch ad's feed address, folder
 * colours, a bundle of main-screen colours and drawables for each skin, province names, and
 * carrier names. Each table is filled by a static initializer when its nested class is first used.
 * The maps are plain HashMaps that are shared without locking and read by key.
 */
package mail139.launcher.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import mail139.launcher.R;

/**
 * Settings of the app's looks and its launch ad.
 */
public final class SkinManager {
    private SkinManager() {
    }

    /**
     * adUrl is a non-final static, so it can be replaced at run time and every later reader sees
     * the new address.
     */
    public static final class Config {
        /** The launch ad's feed (JSON with the web_160 / web_159 slots). */
        public static String adUrl = "https://assets.example/adsvr/launch";
    }

    /** The colours a folder can be marked with, by the server's colour index. */
    public static final class FolderColors {
        /**
         * This is indexed directly by the colour index, so valid indices run from 0 to 7. Any
         * other index throws ArrayIndexOutOfBoundsException.
         */
        public static final int[] colors = {0xFF4A90E2, 0xFFE94B3C, 0xFFF5A623, 0xFF7ED321, 0xFF9013FE, 0xFF50E3C2,
                0xFFB8B8B8, 0xFFD0021B};

        /** The main screen's looks by the account's skin: bar, bar icons, bottom navigation, side menu. */
        public static final Map<String, Bundle> skins = new HashMap<>();

        static {
            // Skin names are case-sensitive keys. A skin that is not listed makes get return null.
            skins.put("Blue", skin(0xFF1565C0, 0xFFFFFFFF, 0xFFBBDEFB));
            skins.put("Pale", skin(0xFFF5F5F5, 0xFF212121, 0xFF757575));
        }

        /**
         * Only the bar colour, the bar text colour and the folder summary colour differ between
         * skins. The drawables and the navigation text colour are the same resource ids for every
         * skin. Every colour here is an ARGB value except navigation_text_color, which holds a
         * colour resource id that still has to be resolved.
         */
        private static Bundle skin(int barColor, int barTextColor, int summaryTextColor) {
            Bundle skin = new Bundle();
            skin.putInt("actionbar_bg_color", barColor);
            skin.putInt("actionbar_text_color", barTextColor);
            skin.putInt("actionbar_ar_img", R.drawable.ic_action_ar);
            skin.putInt("actionbar_scan_img", R.drawable.ic_action_scan);
            skin.putInt("navigation_mail_img", R.drawable.ic_navigation_mail);
            skin.putInt("navigation_carlendar_img", R.drawable.ic_navigation_calendar);
            skin.putInt("navigation_contack_img", R.drawable.ic_navigation_contact);
            skin.putInt("navigation_me_img", R.drawable.ic_navigation_me);
            skin.putInt("navigation_text_color", R.color.navigation_text_color);
            skin.putInt("folder_summary_text_color", summaryTextColor);
            return skin;
        }
    }

    /** Province names by the account's province code. */
    public static final class ProvinceCodes {
        /**
         * Lookups box the int key, so get(code) works. A code that is not listed gives null.
         */
        public static final Map<Integer, String> provinceNames = new HashMap<>();

        static {
            provinceNames.put(100, "北京");
            provinceNames.put(200, "广东");
            provinceNames.put(210, "上海");
            provinceNames.put(220, "天津");
            provinceNames.put(230, "重庆");
            provinceNames.put(240, "辽宁");
            provinceNames.put(250, "江苏");
            provinceNames.put(270, "湖北");
            provinceNames.put(280, "四川");
            provinceNames.put(290, "陕西");
            provinceNames.put(311, "河北");
            provinceNames.put(351, "山西");
            provinceNames.put(371, "河南");
            provinceNames.put(431, "吉林");
            provinceNames.put(451, "黑龙江");
            provinceNames.put(471, "内蒙古");
            provinceNames.put(531, "山东");
            provinceNames.put(551, "安徽");
            provinceNames.put(571, "浙江");
            provinceNames.put(591, "福建");
            provinceNames.put(731, "湖南");
            provinceNames.put(771, "广西");
            provinceNames.put(791, "江西");
            provinceNames.put(851, "贵州");
            provinceNames.put(871, "云南");
            provinceNames.put(891, "西藏");
            provinceNames.put(898, "海南");
            provinceNames.put(931, "甘肃");
            provinceNames.put(951, "宁夏");
            provinceNames.put(971, "青海");
            provinceNames.put(991, "新疆");
        }
    }

    /** The carrier of the account's number, by its attribute type. */
    public static final class AttrTypeNames {
        /**
         * 0, 1 and 2 are the only attribute types mapped. Any other type gives null.
         */
        public static final Map<Integer, String> names = new HashMap<>();

        static {
            names.put(0, "移动");
            names.put(1, "联通");
            names.put(2, "电信");
        }
    }
}

package app.user.util;

import android.text.TextUtils;

/**
 * Normalises a country calling code to the "+<digits>" form the account API takes:
 * "86", "+86", "0086" and " 86 " all become "+86".
 */
public class AreaCodeFormatter {

    public static String formatAreaCode(String areaCode) {
        if (TextUtils.isEmpty(areaCode)) {
            return areaCode;
        }
        String digits = areaCode.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        return "+" + digits;
    }
}

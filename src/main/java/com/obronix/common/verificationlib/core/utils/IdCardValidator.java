package com.obronix.common.verificationlib.core.utils;

import java.util.Calendar;

/**
 * Checks a mainland resident ID number (GB 11643): 17 digits, whose birth date (digits 7-14) must be a
 * real past date, and the 18th character (0-9 or X) must be the ISO 7064 MOD 11-2 check character of the first 17.
 */
public final class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    private IdCardValidator() {
    }

    public static boolean isValid(String idNumber) {
        if (idNumber == null || !idNumber.matches("\\d{17}[0-9X]")) {
            return false;
        }
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        birth.clear();
        birth.set(Integer.parseInt(idNumber.substring(6, 10)), Integer.parseInt(idNumber.substring(10, 12)) - 1,
                Integer.parseInt(idNumber.substring(12, 14)));
        try {
            if (birth.after(Calendar.getInstance())) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS.charAt(sum % 11) == idNumber.charAt(17);
    }
}

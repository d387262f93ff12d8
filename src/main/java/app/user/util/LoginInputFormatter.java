package app.user.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Puts login input in the form the account API takes: the phone with its country code, the email
 * trimmed and in lower case, and the password encoded (never sent as typed).
 */
public class LoginInputFormatter {

    /** "+86" + "138 0000 0000" gives "+8613800000000"; the area code is normalised here too. */
    public static String formatPhone(String areaCode, String phone) {
        return AreaCodeFormatter.formatAreaCode(areaCode) + phone.replaceAll("[^0-9]", "");
    }

    public static String formatEmail(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /** The MD5 of the password's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String encodePassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Email passwords are encoded as phone ones: both go to the same password endpoints. */
    public static String formatPassword(String password) {
        return encodePassword(password);
    }
}

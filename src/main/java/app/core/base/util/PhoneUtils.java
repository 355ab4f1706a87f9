package app.core.base.util;

import java.util.regex.Pattern;

/** Checks a mainland mobile number: 11 digits starting with 13 to 19. */
public class PhoneUtils {
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean isPhoneNumber(String phone) {
        // Matches the whole string, so spaces or a country prefix fail; null gives false.
        return phone != null && PHONE.matcher(phone).matches();
    }
}

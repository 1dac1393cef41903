/*
 * Checks user input for sign-up, profile and payment card forms; each method returns normally on
 * valid input and throws an InvalidData error otherwise. An error carries either a message read
 * from string resources through the application context held by AppDelegate, or a numeric code or
 * InvalidData constant. Some checks depend on app state: the birth date check uses the minimum age
 * from the current ObvoMex client in AppSession, and the gender check uses the genders string
 * array.
 */
package com.obvomex.ObvoMex.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.InvalidData;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

public class Validator {

    /**
     * Resolves resource ids through AppDelegate's context, so these messages follow the app's
     * current locale.
     */
    private static String getString(int id) {
        return AppDelegate.getInstance().getContext().getString(id);
    }

    public static final void validateURL(final CharSequence target) {
        if (!Patterns.WEB_URL.matcher(target).matches()) {
            throw InvalidData.createError(InvalidData.ERROR_URL);
        }
    }

    /**
     * Accepts only strings that parse as an int above zero; "0", "-5", "abc", values beyond int
     * range and null all reach the throw.
     */
    public static final void validateID(CharSequence target) {
        try {
            if (Integer.parseInt(target.toString()) > 0) return;
        } catch (NumberFormatException | NullPointerException e) {
            // Just throw invalid error
        }
        throw InvalidData.createError(InvalidData.ERROR_ID);
    }

    public static void validateNotificationToken(CharSequence target) {
        // Valid length is 1 to 200 characters.
        if (target == null || target.length() <= 0 || target.length() > 200) {
            throw InvalidData.createError(InvalidData.ERROR_NOTIFI_TOKEN);
        }
    }

    public static void validateLocation(String location) {
        if (StringUtils.isBlank(location)) {
            throw InvalidData.createError(getString(R.string.error_message_invalid_location));
        }

    }

    public static void validateBirthDate(String birthDate) {
        DateTime dt;
        try {
            // Birth dates must be month/day/four-digit year, e.g. "03/07/1990"; a parse failure of
            // any kind is reported as an invalid birth date.
            dt = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
        } catch (Exception e) {
            throw InvalidData.createError(getString(R.string.error_message_invalid_birth_date));
        }
        // The age check runs only when a client is loaded. yearsBetween counts whole years, so
        // someone one day short of a birthday is still counted at the younger age.
        if (AppSession.getInstance().getObvoMexClient() != null && Years.yearsBetween(dt, DateTime.now())
                .getYears() < AppSession.getInstance().getObvoMexClient().getUser_min_age()) {
            String msg = "You must be " + AppSession.getInstance().getObvoMexClient().getUser_min_age()
                    + " years or older to sign up";
            throw InvalidData.createError(msg);
        }

    }

    public static void validateGender(String gender) {
        if (StringUtils.isBlank(gender)) {
            throw InvalidData.createError(getString(R.string.error_message_invalid_gender));
        }
        String[] availableGenders = AppDelegate.getInstance().getContext().getResources().getStringArray(R.array.genders);

        boolean found = false;
        for (String availableGender : availableGenders) {
            // The comparison ignores case, so "female" would match an entry "Female".
            if (availableGender.toLowerCase().equals(gender.toLowerCase())) {
                found = true;
                break;
            }
        }

        if (!found) {
            throw InvalidData.createError(getString(R.string.error_message_invalid_gender));
        }
    }

    public static final void validateEmail(final CharSequence target) {
        if (target == null || target.length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            throw InvalidData.createError(getString(R.string.error_message_invalid_email));
        }
    }

    public static final void validatePassword(final CharSequence target) {
        // Accepts lengths 4 through 24 inclusive.
        if (target == null || target.length() < 4 || target.length() >= 25) {
            throw InvalidData.createError(getString(R.string.error_message_invalid_password));
        }
    }

    public static void validateSwagType(int target) {
        // Valid swag types are 0 to 3; any other value gives error code 50.
        if (target < 0 || target > 3) {
            throw InvalidData.createError(50);
        }
    }

    public static final void validateName(final CharSequence target) {
        if (target == null || target.length() <= 0 || target.length() > 10000) {
            throw InvalidData.createError(InvalidData.ERROR_NAME);
        }
    }

    public static final void validateUsername(final CharSequence target) {
        // Usernames are 1 to 30 word characters: letters, digits or underscores.
        if (target == null || target.length() <= 0 || target.length() > 30 || !target.toString().matches("^\\w+$")) {
            throw InvalidData.createError(getString(R.string.error_message_invalid_username));
        }
    }

    public static final void validatePhone(final CharSequence target) {
        // Empty or null phone numbers pass; only a non-empty value must match the phone pattern.
        if (!TextUtils.isEmpty(target) && !Patterns.PHONE.matcher(target).matches()) {
            throw InvalidData.createError(InvalidData.ERROR_PHONE);
        }
    }

    public static final void validateLanguage(final CharSequence target) {
        // Requires exactly two lowercase ASCII letters, such as "en".
        if (target == null || target.length() != 2 || !target.toString().matches("[a-z]*")) {
            throw InvalidData.createError(InvalidData.ERROR_LANGUAGE);
        }
    }

    public static final void validateTimezone(final CharSequence target) {
        // Unlike the phone check, an empty timezone is rejected; otherwise the value must equal
        // one of the ids known to java.util.TimeZone, such as "America/New_York".
        if (!TextUtils.isEmpty(target)) {
            final String[] ids = TimeZone.getAvailableIDs();
            for (int i = 0; i < ids.length; i++) {
                if (target.equals(ids[i])) {
                    return;
                }
            }
        }
        throw InvalidData.createError(InvalidData.ERROR_TIMEZONE);
    }

    /**
     * Luhn checksum: starting from the rightmost digit, every second digit is doubled, and a
     * two-digit result is reduced by n % 10 + 1, which equals its digit sum. For "59", 9 stays 9
     * and 5 doubles to 10, which becomes 1; the sum is 10, which is divisible by 10, so it passes.
     * Empty input or any non-digit character ends with error 140.
     */
    public static void validateCardNumber(final CharSequence target) {
        if (target.length() > 0) {
            try {
                String ccNumber = target.toString();
                int sum = 0;
                boolean alternate = false;
                for (int i = ccNumber.length() - 1; i >= 0; i--) {
                    int n = Integer.parseInt(ccNumber.substring(i, i + 1));
                    if (alternate) {
                        n *= 2;
                        if (n > 9) {
                            n = (n % 10) + 1;
                        }
                    }
                    sum += n;
                    alternate = !alternate;
                }
                if (sum % 10 == 00) {
                    return;
                }
            } catch (NullPointerException | NumberFormatException e) {
                // Just throw invalid error
            }
        }
        throw InvalidData.createError(140);
    }

    /**
     * Throws error 130 for a year earlier than the current one or later than 2038, or for a month
     * above 12.
     */
    public static void validateCardDate(final int month, final int year) {
        final Calendar calendare = Calendar.getInstance();
        final int lastYear = calendare.get(Calendar.YEAR);
        final int lastMonth = calendare.get(Calendar.MONTH);
        // the month only matters when the card expires this year
        if ((lastYear == year && lastMonth > month) || month > 12 || lastYear > year || year > 2038) {
            throw InvalidData.createError(130);
        }
    }

    public static void validateCardCvv(final CharSequence target) {
        // Requires exactly three digits.
        if (target == null || target.length() != 3 || !target.toString().matches("[0-9]*")) {
            throw InvalidData.createError(120);
        }
    }

    public static void validateCardOwner(final CharSequence target) {
        // Owner names must be 1 to 24 characters of letters, spaces, periods, commas, apostrophes
        // and hyphens.
        if (target == null || target.length() >= 25 || !target.toString().matches("^[a-z A-Z.,',-]+$")) {
            throw InvalidData.createError(150);
        }
    }

    public static void validateCardType(final CharSequence target) {
        // Letters only and under 25 characters; because the pattern uses *, an empty string
        // passes.
        if (target == null || target.length() >= 25 || !target.toString().matches("[a-zA-Z]*")) {
            throw InvalidData.createError(160);
        }
    }

    public static void validatBio(final CharSequence target) {
        // Bio length must be 1 to 200 characters.
        if (target == null || target.length() <= 0 || target.length() > 200) {
            throw InvalidData.createError(InvalidData.ERROR_BIO);
        }
    }

}

/*
 * Static helpers shared by the screens: a coloured toast, an online check passed through to
 * SplashActivity, progress dialogs, and the gender and country lists.
 */
package activity.esoft.kali.com.salon.utils;

import activity.esoft.kali.com.salon.SplashActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * A long toast whose view is the message in white on the given colour resource.
     */
    public static void showCustomToast(Activity activity, String message, int colorRes) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundResource(colorRes);
        // setPadding takes pixels, not dp.
        text.setPadding(24, 16, 24, 16);
        toast.setView(text);
        toast.show();
    }

    public static boolean isOnline(Context ctx) {
        return SplashActivity.isOnline(ctx);
    }

    public static ProgressDialog showCalendarDialog(Context ctx) {
        return showProgress(ctx, "Loading Salon details...");
    }

    public static ProgressDialog showCameraDialog(Context ctx, String message) {
        return showProgress(ctx, message);
    }

    /**
     * The dialog is shown before it is returned, so dismissing it is up to the caller.
     */
    private static ProgressDialog showProgress(Context ctx, String message) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    public static List<String> getAllGender() {
        // A new list on each call, so a caller may change it without affecting other callers.
        List<String> genders = new ArrayList<>();
        Collections.addAll(genders, "Male", "Female", "Other");
        return genders;
    }

    /**
     * Display names of all ISO countries, sorted alphabetically.
     */
    public static List<String> getAllCountryList() {
        List<String> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Locale("", code).getDisplayCountry());
        }
        Collections.sort(countries);
        return countries;
    }
}

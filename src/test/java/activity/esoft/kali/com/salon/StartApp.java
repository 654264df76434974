/*
 * Walks the app's screens as a device start would. It builds the activity named by the launcher
 * intent, prints its class name, action bar titles and visible texts, then follows the next intent
 * that screen starts. The splash advances on its own, the intro's and sign-in's buttons are
 * pressed, and the first other screen ends the walk. Each step waits through waitUntil, so a
 * screen that starts nothing within 30 s fails the run.
 */
package activity.esoft.kali.com.salon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a device would (README): the launcher intent, then each screen that opens,
 * printing the activity and the texts it shows. Not a test; run it on its own with -Dtest=StartApp.
 */
public class StartApp extends SalonTestBase {

    @Test
    public void start() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is saved here so it can be put back once the sign-in screen is
        // reached.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No internet here: the splash's picture feed is left offline; the database is local.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent next = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        while (next != null) {
            // Builds the activity class named by the intent's component and starts it with that
            // same intent.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
            print(screen);
            if (screen instanceof SplashActivity) {
                System.out.println("  (waiting 4 s)");
            } else if (screen instanceof SalonIntro) {
                press(screen, R.id.introNext);
            } else if (screen instanceof MainActivity) {
                // The network is restored before skipping, so screens from here on see the network
                // the machine started with.
                shadowOf(cm).setActiveNetworkInfo(network);
                press(screen, R.id.skipButton);
            } else {
                // Any other screen, such as the home screen, ends the walk after it has been
                // printed.
                return;
            }
            final Activity current = screen;
            final Intent[] started = new Intent[1];
            // The intent is captured inside the lambda so it is not lost between the poll and its
            // use.
            waitUntil(() -> (started[0] = shadowOf(current).getNextStartedActivity()) != null);
            next = started[0];
        }
    }

    private static void press(Activity screen, int id) {
        // Casting to TextView also covers Button, since Button is a TextView subclass.
        TextView button = (TextView) screen.findViewById(id);
        System.out.println("  pressing \"" + button.getText() + "\"");
        button.performClick();
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // Only AppCompatActivity screens that have an action bar print titles; the subtitle is
        // added only when it is set.
        if (screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null) {
            android.support.v7.app.ActionBar bar = ((AppCompatActivity) screen).getSupportActionBar();
            System.out.println("  action bar: " + bar.getTitle() + (bar.getSubtitle() != null ? " / " + bar.getSubtitle() : ""));
        }
        printTexts(screen.findViewById(android.R.id.content));
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets; with neither, nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

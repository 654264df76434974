/*
 * Checks SplashActivity's routing with the device set offline. On the first launch it opens
 * SalonIntro after about four seconds and records IsIntroShown in the default preferences; on
 * later launches it opens MainActivity instead. It also checks that the intro's button opens
 * MainActivity without setting that flag.
 */
package activity.esoft.kali.com.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends SalonTestBase {

    @Before
    public void offline() {
        // This machine has no internet: the picture feed is not asked for.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Asserts that nothing is started right after setup, then polls the main looper until the
     * splash starts something (at most 30 s), and checks that the splash finishes itself.
     */
    private static Intent nextAfterFourSeconds(Activity splash) throws Exception {
        assertNull(shadowOf(splash).getNextStartedActivity());
        final Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent that was found, since
        // getNextStartedActivity takes it off the queue.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        return next[0];
    }

    @Test
    public void firstLaunchShowsTheIntroOnceThenSignIn() throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = nextAfterFourSeconds(splash);
        // 3900 leaves 100 ms of slack under the four-second delay.
        assertTrue(System.currentTimeMillis() - start >= 3900);
        assertEquals(SalonIntro.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs().getBoolean("IsIntroShown", false));
        // With no network the default picture stays visible and the picture layout is hidden.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lmpicdefault).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.bingpiclay).getVisibility());

        // The flag from the first launch persists in preferences, so the second launch skips the
        // intro.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(MainActivity.class.getName(), nextAfterFourSeconds(again).getComponent().getClassName());
    }

    @Test
    public void introButtonOpensSignIn() {
        SalonIntro intro = Robolectric.buildActivity(SalonIntro.class).setup().get();
        intro.findViewById(R.id.introNext).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The flag stays false, so it is set by the splash, not by the intro.
        assertFalse(prefs().getBoolean("IsIntroShown", false));
    }
}

/*
 * Drives MainActivity's sign-in screen and checks what it leaves behind: the activity started
 * next, the user values in the default SharedPreferences, the FirebaseAuth current user and the
 * records under salon_users. Each test builds a new MainActivity after the base class has reset
 * the database and signed out. It then fills the email and password fields, clicks a button, and
 * idles or waits for the asynchronous writes.
 */
package activity.esoft.kali.com.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import activity.esoft.kali.com.salon.vos.User;

public class SignInTest extends SalonTestBase {

    @Test
    public void skipSignsInAnonymouslyAndOpensHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.skipButton).performClick();
        idle();
        // getNextStartedActivity returns the intent the activity started, so the check shows Home
        // was opened without running it.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Anonymous User", prefs().getString("USER_PROVIDER", null));
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    @Test
    public void signInStoresTheUserAndCreatesItsRecord() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEmail)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.loginPassword)).setText("secret");
        activity.findViewById(R.id.signInButton).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann@example.com", prefs().getString("USER_EMAIL", null));
        // The expected name is the part of the email before the @.
        assertEquals("ann", prefs().getString("USER_NAME", null));
        // Only the presence of a photo value is checked; the default "" makes a missing key fail.
        assertFalse(prefs().getString("USER_PHOTO", "").isEmpty());
        // The user record is written asynchronously, so the test polls until exactly one child
        // exists.
        waitUntil(() -> count(read("salon_users").getChildren()) == 1);
        DataSnapshot record = read("salon_users").getChildren().iterator().next();
        assertEquals("ann@example.com", record.getValue(User.class).getEmail());
        // The record's child key under salon_users is what gets stored as USER_KEY.
        assertEquals(record.getKey(), prefs().getString("USER_KEY", null));
    }

    @Test
    public void signInKeepsTheKeyAndRoleOfAnExistingRecord() throws Exception {
        User user = new User();
        user.setEmail("ann@example.com");
        user.setOrganizer(true);
        user.setKey("k1");
        // A record with key k1 and the organizer flag set exists before sign-in, so sign-in has to
        // find it by email.
        FirebaseDatabase.getInstance().getReference("salon_users/k1").setValue(user);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEmail)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.loginPassword)).setText("secret");
        activity.findViewById(R.id.signInButton).performClick();
        // Waits for the key of the existing record rather than a new push key.
        waitUntil(() -> "k1".equals(prefs().getString("USER_KEY", null)));
        // USER_HOST mirrors the organizer flag of the record that was found.
        assertTrue(prefs().getBoolean("USER_HOST", false));
        // Still one child: no second record was created for the same email.
        assertEquals(1, count(read("salon_users").getChildren()));
    }

    @Test
    public void badInputShowsAToastAndSignsNobodyIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEmail)).setText("ann.example.com");
        ((EditText) activity.findViewById(R.id.loginPassword)).setText("secret");
        activity.findViewById(R.id.signInButton).performClick();
        idle();
        // The email has no @, so the valid-address toast is expected.
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.loginEmail)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.loginPassword)).setText("");
        activity.findViewById(R.id.signInButton).performClick();
        idle();
        // An empty password with a valid email gives the second message.
        assertEquals("Please enter your e-mail and password.", ShadowToast.getTextOfLatestToast());
        // After both bad attempts nobody is signed in and no activity was started.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSignedInUserGoesStraightHome() {
        // Signing in before the activity is built makes setup send the user straight to Home and
        // finish MainActivity.
        FirebaseAuth.getInstance().signInAnonymously();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

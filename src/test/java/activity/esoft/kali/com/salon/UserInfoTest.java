/*
 * Tests the User Info screen reached from HomeActivity's menu. openUserInfo signs in, writes the
 * preferences the sign-in screen would, builds Home and opens the screen; the tests then read its
 * views through the home field. Fixture data is written straight into salon_users and user_events
 * with putUser and putEvent before the screen opens. Assertions read back the views, default
 * preferences, shown toasts and database. Covered cases are the profile loaded from the user
 * record with live updates, Save updating or creating that record, the My Events list, logout,
 * anonymous registration and nobody signed in.
 */
package activity.esoft.kali.com.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

import activity.esoft.kali.com.salon.vos.User;
import activity.esoft.kali.com.salon.vos.UserEvent;

public class UserInfoTest extends SalonTestBase {

    /**
     * Set by openUserInfo. view, text, select and saveAndWaitForMessage all read from it, so
     * openUserInfo must run first in each test.
     */
    private HomeActivity home;

    /** Signs in as MainActivity does (null: anonymous, "": nobody), then opens User Info from Home's menu. */
    private void openUserInfo(String email) {
        // A null email takes the anonymous branch. An empty one writes nothing, which leaves
        // nobody signed in after the base class's sign-out.
        if (email == null) {
            FirebaseAuth.getInstance().signInAnonymously();
            prefs().edit().putString("USER_PROVIDER", "Anonymous User").commit();
        } else if (!email.isEmpty()) {
            // getResult is read at once, without waiting on the task, and the user's photo URL
            // becomes USER_PHOTO.
            String photo = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret")
                    .getResult().getUser().getPhotoUrl().toString();
            prefs().edit().putString("USER_EMAIL", email).putString("USER_NAME", "ann")
                    .putString("USER_PHOTO", photo).putString("USER_PROVIDER", "Email User").commit();
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Toasts shown while Home started are cleared, so welcomes and showedToast count only what
        // the User Info screen shows.
        ShadowToast.reset();
        shadowOf(home).clickMenuItem(R.id.menu_user);
        idle();
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static String putUser(String email, String phone, String gender, String location, boolean org) {
        User user = new User();
        // The key comes from push(), so the record's own key field equals its child name under
        // salon_users.
        user.setKey(ref("salon_users").push().getKey());
        user.setEmail(email);
        user.setPhoneNumber(phone);
        user.setGender(gender);
        user.setLocation(location);
        user.setOrganizer(org);
        // The returned key lets tests address this record later.
        ref("salon_users").child(user.getKey()).setValue(user);
        return user.getKey();
    }

    private static void putEvent(String key, String email, String name, int day) {
        UserEvent event = new UserEvent();
        event.setKey(key);
        event.setEmail(email);
        // eventsList is set to the same key as the event.
        event.setEventsList(key);
        event.setEventName(name);
        // GregorianCalendar months start at 0, so month 2 is March; a day of 5 gives 5 March 2024.
        event.setLastDate(new GregorianCalendar(2024, 2, day).getTime());
        ref("user_events").child(key).setValue(event);
    }

    private <T extends View> T view(int id) {
        // Unchecked cast to the caller's declared type. A wrong type fails with ClassCastException
        // where the result is assigned.
        return (T) home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int welcomes() {
        int n = 0;
        for (Toast toast : shadowOf((Application) context()).getShownToasts()) {
            // Counts only toasts whose view is a TextView with exactly this text.
            if ("Welcome back !!".equals(((TextView) toast.getView()).getText().toString())) n++;
        }
        return n;
    }

    private void select(int spinnerId, String item) {
        Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every matching position is selected, so the last match wins. With no match, the
            // selection is left as it was.
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
    }

    private void saveAndWaitForMessage() throws Exception {
        view(R.id.save).performClick();
        // Waits until the confirmation text appears anywhere in Home's window.
        waitUntil(() -> findText(home.getWindow().getDecorView(), "User detail updated...") != null);
    }

    @Test
    public void showsTheProfileFromPreferencesAndTheRecordOfThatEmail() throws Exception {
        // A second user's record makes sure the screen picks the record by email, not the first
        // child.
        putUser("bob@example.com", "999", "Male", "India", false);
        // The stored email is in mixed case; the screen is expected to match it to the lowercase
        // sign-in email.
        String key = putUser("ANN@Example.com", "555-1234", "Female", "France", true);
        openUserInfo("ann@example.com");
        waitUntil(() -> "555-1234".equals(text(R.id.contentmobile)));
        assertEquals("ann", text(R.id.userpagename));
        assertEquals("ann@example.com", text(R.id.userpageemail));
        assertEquals("Email User", text(R.id.userpagerole));
        assertEquals("Save", text(R.id.save));
        assertEquals("Female", ((Spinner) view(R.id.contentgender)).getSelectedItem());
        assertEquals("France", ((Spinner) view(R.id.contentcountry)).getSelectedItem());
        assertTrue(((CheckBox) view(R.id.isOrganizer)).isChecked());
        // Exactly one welcome toast after loading.
        assertEquals(1, welcomes());
        // Changing the record after loading must update the field live, without a second welcome
        // toast.
        ref("salon_users").child(key).child("phoneNumber").setValue("555-0000");
        idle();
        assertEquals("555-0000", text(R.id.contentmobile));
        assertEquals(1, welcomes());
    }

    @Test
    public void saveUpdatesTheUsersRecordAndPreferences() throws Exception {
        String key = putUser("ann@example.com", "111", "Female", "India", false);
        openUserInfo("ann@example.com");
        waitUntil(() -> "111".equals(text(R.id.contentmobile)));
        ((EditText) view(R.id.contentmobile)).setText("222");
        select(R.id.contentcountry, "Japan");
        // The click toggles the checkbox from the stored false to true.
        view(R.id.isOrganizer).performClick();
        saveAndWaitForMessage();
        DataSnapshot users = read("salon_users");
        // Still one child with the same key: Save updates the loaded record instead of adding a
        // new one.
        assertEquals(1, count(users.getChildren()));
        User saved = users.getChildren().iterator().next().getValue(User.class);
        assertEquals(key, saved.getKey());
        assertEquals("222", saved.getPhoneNumber());
        assertEquals("Japan", saved.getLocation());
        assertTrue(saved.getIsOrganizer());
        assertEquals("Female", saved.getGender());
        // The saved values are also mirrored into preferences.
        assertEquals("222", prefs().getString("USER_PHONE", null));
        assertEquals("Japan", prefs().getString("USER_LOCATION", null));
        assertTrue(prefs().getBoolean("USER_HOST", false));
    }

    @Test
    public void aLaterChangeToTheRecordIsNotOverwrittenBySave() throws Exception {
        String key = putUser("ann@example.com", "111", "Female", "India", false);
        openUserInfo("ann@example.com");
        waitUntil(() -> "111".equals(text(R.id.contentmobile)));
        ((EditText) view(R.id.contentmobile)).setText("222");
        saveAndWaitForMessage();
        // A write made after Save must stay; the screen must not put its own value back when its
        // listener sees the change.
        ref("salon_users").child(key).child("phoneNumber").setValue("333");
        idle();
        assertEquals("333", read("salon_users/" + key + "/phoneNumber").getValue(String.class));
    }

    @Test
    public void saveCreatesTheRecordWhenThereIsNone() throws Exception {
        // No record exists for this email before Save.
        openUserInfo("ann@example.com");
        ((EditText) view(R.id.contentmobile)).setText("777");
        select(R.id.contentcountry, "Kenya");
        view(R.id.isOrganizer).performClick();
        saveAndWaitForMessage();
        // USER_KEY is set asynchronously once the new record's key is known, so the test polls for
        // it.
        waitUntil(() -> prefs().getString("USER_KEY", null) != null);
        DataSnapshot users = read("salon_users");
        assertEquals(1, count(users.getChildren()));
        DataSnapshot record = users.getChildren().iterator().next();
        User saved = record.getValue(User.class);
        assertEquals(record.getKey(), prefs().getString("USER_KEY", null));
        assertEquals("ann@example.com", saved.getEmail());
        assertEquals("777", saved.getPhoneNumber());
        assertEquals("Kenya", saved.getLocation());
        assertTrue(saved.getIsOrganizer());
    }

    @Test
    public void myEventsListsThatUsersEventsAndATapOpensTheDetails() {
        // Upper-case letters in the stored email still match the signed-in email; the event of the
        // other email must not be listed.
        putEvent("e1", "ANN@example.com", "Colour Salon", 5);
        putEvent("e2", "bob@example.com", "Other Salon", 9);
        openUserInfo("ann@example.com");
        RecyclerView list = view(R.id.recycler_view_myevents);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("Colour Salon", ((TextView) card.findViewById(R.id.eventName)).getText().toString());
        // The day is shown with two digits, the month as a short name, and the year in full.
        assertEquals("05", ((TextView) card.findViewById(R.id.endDate)).getText().toString());
        assertEquals("Mar", ((TextView) card.findViewById(R.id.endMonth)).getText().toString());
        assertEquals("2024", ((TextView) card.findViewById(R.id.endYear)).getText().toString());
        card.performClick();
        idle();
        Object shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof EventDetailsFragment);
        // The tapped event's key reaches the details fragment as its SELECTED_EVENT_KEY argument.
        assertEquals("e1", ((EventDetailsFragment) shown).getArguments().getString("SELECTED_EVENT_KEY"));
    }

    @Test
    public void aRowReusedForAnEventWithoutALastDateShowsNoDate() {
        putEvent("e1", "ann@example.com", "Colour Salon", 5);
        putEvent("e2", "ann@example.com", "Open Salon", 7);
        // Removing e2's lastDate leaves the second row without a date.
        ref("user_events/e2/lastDate").setValue(null);
        openUserInfo("ann@example.com");
        RecyclerView list = view(R.id.recycler_view_myevents);
        // One holder is bound to row 0 and then reused for row 1, so date text left over from the
        // first event must be cleared. The three fields joined together must be "".
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, 0);
        list.getAdapter().bindViewHolder(h, 1);
        assertEquals("", ((TextView) h.itemView.findViewById(R.id.endDate)).getText().toString()
                + ((TextView) h.itemView.findViewById(R.id.endMonth)).getText() + ((TextView) h.itemView.findViewById(R.id.endYear)).getText());
    }

    @Test
    public void myEventsFollowsChangesWithoutRepeatingEntries() {
        putEvent("e1", "ann@example.com", "Colour Salon", 5);
        openUserInfo("ann@example.com");
        // An event added after the screen opened must appear once, and e1 must not be listed
        // again: 2 rows rather than 3.
        putEvent("e2", "ann@example.com", "Nature Salon", 7);
        idle();
        assertEquals(2, ((RecyclerView) view(R.id.recycler_view_myevents)).getAdapter().getItemCount());
    }

    @Test
    public void offlineMyEventsStaysEmptyWithAMessage() {
        putEvent("e1", "ann@example.com", "Colour Salon", 5);
        // The network is removed before the screen opens.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openUserInfo("ann@example.com");
        assertTrue(ShadowToast.showedToast("Failed to connect to network !"));
        assertEquals(0, ((RecyclerView) view(R.id.recycler_view_myevents)).getAdapter().getItemCount());
    }

    @Test
    public void logoutAsksFirstThenSignsOutAndOpensSignIn() {
        openUserInfo("ann@example.com");
        view(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the dialog keeps the user signed in and the preferences intact.
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("ann@example.com", prefs().getString("USER_EMAIL", null));
        view(R.id.logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Are you sure you want to logout?"));
        // Confirming signs out and opens sign-in.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSignedOutToMainActivity();
    }

    @Test
    public void anAnonymousUserRegistersInsteadOfSaving() {
        // An anonymous user sees Register on the save button, and pressing it signs out to
        // sign-in, as logout does.
        openUserInfo(null);
        Button register = view(R.id.save);
        assertEquals("Register", register.getText().toString());
        register.performClick();
        idle();
        assertSignedOutToMainActivity();
    }

    @Test
    public void withNobodySignedInTheScreenOpensSignIn() {
        // With nobody signed in, the screen sends the user to MainActivity and Home finishes.
        openUserInfo("");
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    private void assertSignedOutToMainActivity() {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Every preference entry must have been removed, not only the user ones.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}

/*
 * Drives EventDetailsFragment inside HomeActivity against Firebase records that the tests write
 * themselves. put stores one fixed event under a new push key and returns that key, and open shows
 * the fragment for a key. text, shown and clickFor read views and the intents their buttons start.
 * The acting user comes from default shared preferences set before open, and decides whether
 * attendance is recorded and whether the creator's date controls appear. Later writes made
 * straight to the database check that the screen follows live changes, and that once it is left
 * they do not bring it back.
 */
package activity.esoft.kali.com.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import activity.esoft.kali.com.salon.vos.Event;
import activity.esoft.kali.com.salon.vos.Participating;

public class EventDetailsTest extends SalonTestBase {

    private HomeActivity a;

    /**
     * Takes a 1-based month and converts it to Calendar's 0-based one, so day(2030, 1, 5) is 5
     * January 2030 at midnight, local time.
     */
    private static Date day(int y, int m, int d) {
        return new GregorianCalendar(y, m - 1, d).getTime();
    }

    private String put(boolean emailMode) {
        // push() makes a new key, which is also stored inside the event so that the record carries
        // its own key.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("event_details").push();
        Event ev = new Event("Alpha Salon", "Lens Club", day(2030, 1, 5), day(2030, 2, 10));
        ev.setJudgeDay(day(2030, 2, 20));
        ev.setResultDay(day(2030, 3, 1));
        ev.setEmailId("host@club.org");
        ev.setMobileNos("12345");
        ev.setUrl("www.club.org");
        ev.setCreaterEmailId("owner@club.org");
        // Sections mix cases: "nature" still shows its badge, while "Portrait" falls into the
        // other-sections text.
        ev.setSections(new ArrayList<>(Arrays.asList("COLOR", "nature", "Portrait")));
        // PSA has a badge; XYZ has none and ends up in the other-recognitions text.
        ev.setRecognizedBy(new ArrayList<>(Arrays.asList("PSA", "XYZ")));
        ev.setEmailMode(emailMode);
        ev.setKey(ref.getKey());
        ref.setValue(ev);
        return ref.getKey();
    }

    /**
     * The key goes into the arguments under SELECTED_EVENT_KEY and may be null; commitNow attaches
     * the fragment at once, so its views exist when the test reads them.
     */
    private void open(String key) {
        a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EventDetailsFragment f = new EventDetailsFragment();
        f.setArguments(new Bundle());
        f.getArguments().putString("SELECTED_EVENT_KEY", key);
        a.getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commitNow();
        idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Clicks a view and returns the intent it started, unwrapping a chooser to the intent inside
     * it.
     */
    private Intent clickFor(int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.hasExtra(Intent.EXTRA_INTENT) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    @Test
    public void showsTheFieldsDatesAndBadges() {
        open(put(false));
        assertEquals("Lens Club", text(R.id.hostedByClub));
        // Dates are shown as dd/MM/yyyy, so day(2030, 1, 5) reads "05/01/2030".
        assertEquals("05/01/2030", text(R.id.startDate));
        assertEquals("01/03/2030", text(R.id.resultDay));
        // The lower-case "nature" section still shows the nature badge, so section matching
        // ignores case.
        assertEquals(View.VISIBLE, shown(R.id.frameNature));
        assertEquals(View.GONE, shown(R.id.frameJourn));
        // Sections without a badge are listed with a trailing comma after each.
        assertEquals("Portrait,", text(R.id.otherSections));
        assertEquals(View.VISIBLE, shown(R.id.framePsa));
        assertEquals("XYZ,", text(R.id.otherRecognitions));
        // No USER_EMAIL is stored, so the viewer is not the creator and the start-date picker
        // stays hidden.
        assertEquals(View.GONE, shown(R.id.startDateButton));
    }

    @Test
    public void anEventWithoutJudgingAndResultDatesOpens() {
        String key = put(false);
        // Writing null removes the two fields, leaving the event as one stored without them.
        FirebaseDatabase.getInstance().getReference("event_details/" + key + "/judgeDay").setValue(null);
        FirebaseDatabase.getInstance().getReference("event_details/" + key + "/resultDay").setValue(null);
        open(key);
        assertEquals("Alpha Salon 05/01/2030 10/02/2030", text(R.id.eventName) + " " + text(R.id.startDate) + " " + text(R.id.lastDate));
        // Missing dates leave both fields empty instead of stopping the screen from opening.
        assertEquals("", text(R.id.judgeDay) + text(R.id.resultDay));
    }

    @Test
    public void contactButtonsStartTheirIntents() {
        open(put(false));
        assertEquals("host@club.org", clickFor(R.id.email).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("tel:12345", clickFor(R.id.callBigBtn).getDataString());
        // The calendar intent's begin time is the start date in milliseconds.
        assertEquals(day(2030, 1, 5).getTime(), clickFor(R.id.addCalendarBtn).getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("http://www.club.org", clickFor(R.id.openWebSiteBtn).getDataString());
        assertTrue(clickFor(R.id.sharebtn).getStringExtra(Intent.EXTRA_TEXT).contains("Lens Club. Last date of submission :10/02/2030."));
    }

    @Test
    public void pinTogglesTheKey() throws Exception {
        String key = put(false);
        open(key);
        a.findViewById(R.id.pinBtn).performClick();
        // The first click adds the key to the eventTagList set in default preferences.
        assertTrue(prefs().getStringSet("eventTagList", null).contains(key));
        a.findViewById(R.id.pinBtn).performClick();
        assertFalse(prefs().getStringSet("eventTagList", null).contains(key));
        assertFalse(a.findViewById(R.id.pinBtn).isSelected());
        // Reading the preferences file checks that the removal reached the disk, not just memory.
        File saved = new File(context().getDataDir(), "shared_prefs/" + context().getPackageName() + "_preferences.xml");
        assertFalse(new String(Files.readAllBytes(saved.toPath())).contains(key));
    }

    @Test
    public void attendingRecordsTheSignedInUser() throws Exception {
        // The stored e-mail is the one the participation record is written with.
        prefs().edit().putString("USER_EMAIL", "ann@example.com").putString("USER_PROVIDER", "Email User")
                .putString("USER_PHOTO", "android.resource://android/drawable/sym_def_app_icon").commit();
        String key = put(false);
        open(key);
        a.findViewById(R.id.buttonAttending).performClick();
        waitUntil(() -> shown(R.id.partici) == View.VISIBLE);
        // One participant gets the singular wording; a second one switches it to "Users are".
        assertEquals("1 User is participating !!", text(R.id.noOfParticipating));
        DataSnapshot all = read("user_participating");
        assertEquals(1, count(all.getChildren()));
        Participating p = all.getChildren().iterator().next().getValue(Participating.class);
        assertEquals("ann@example.com " + key + " ATTENDING", p.getEmail() + " " + p.getEventKey() + " " + p.getStatus());
        View button = a.findViewById(R.id.buttonAttending);
        // Once attendance is recorded, the button is disabled and shows the green border drawable.
        assertFalse(button.isEnabled());
        assertEquals(R.drawable.border_button_green, shadowOf(button.getBackground()).getCreatedFromResId());
        // A record written by another user shows up without reopening the screen, updating the
        // count and adding a second avatar.
        FirebaseDatabase.getInstance().getReference("user_participating").push()
                .setValue(new Participating("bob@example.com", key, "android.resource://android/drawable/sym_def_app_icon", "ATTENDING"));
        assertEquals("2 Users are participating !!", text(R.id.noOfParticipating));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.particiImageInner)).getChildCount());
    }

    @Test
    public void attendingIsWrittenOnceAndALaterChangeStays() throws Exception {
        prefs().edit().putString("USER_EMAIL", "ann@example.com").putString("USER_PHOTO", "android.resource://android/drawable/sym_def_app_icon").commit();
        open(put(false));
        a.findViewById(R.id.buttonAttending).performClick();
        waitUntil(() -> count(read("user_participating").getChildren()) == 1);
        String record = read("user_participating").getChildren().iterator().next().getKey();
        // A status changed from outside must stay as written, so the screen does not write the
        // record again when the data changes.
        FirebaseDatabase.getInstance().getReference("user_participating/" + record + "/status").setValue("NOT_ATTENDING");
        idle();
        assertEquals("NOT_ATTENDING", read("user_participating/" + record + "/status").getValue(String.class));
    }

    @Test
    public void leavingTheDetailsStopsItsUpdates() throws Exception {
        prefs().edit().putString("USER_EMAIL", "ann@example.com").putString("USER_PHOTO", "android.resource://android/drawable/sym_def_app_icon").commit();
        String key = put(false);
        open(key);
        a.findViewById(R.id.buttonAttending).performClick();
        waitUntil(() -> shown(R.id.partici) == View.VISIBLE);
        // Leaving through the menu replaces the details fragment.
        shadowOf(a).clickMenuItem(R.id.menu_events);
        idle();
        // A change to the event after leaving must not bring the details back; the container still
        // holds EventFragment.
        FirebaseDatabase.getInstance().getReference("event_details/" + key + "/comments").setValue("Entries open");
        idle();
        assertEquals(EventFragment.class, a.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    @Test
    public void anAnonymousUsersOpinionIsNotRecorded() {
        // This is the provider string MainActivity stores for Skip.
        prefs().edit().putString("USER_PROVIDER", "Anonymous User").commit();
        open(put(false));
        a.findViewById(R.id.buttonAttending).performClick();
        idle();
        // The message is looked for among the window's views rather than as a toast.
        assertNotNull(findText(a.getWindow().getDecorView(), "User opinion not recorded"));
        assertEquals(0, count(read("user_participating").getChildren()));
    }

    @Test
    public void theCreatorPicksADateAndUpdatesTheEvent() {
        // The stored e-mail differs from the creator's only in case, and still counts as the
        // creator, as the visible updatebtn shows.
        prefs().edit().putString("USER_EMAIL", "Owner@Club.org").commit();
        String key = put(false);
        open(key);
        assertEquals(View.VISIBLE, shown(R.id.updatebtn));
        a.findViewById(R.id.lastDateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so month 5 is June and the field reads 15/06/2031.
        picker.updateDate(2031, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/06/2031", text(R.id.lastDate));
        // Update asks for confirmation, and the dialog's positive button writes the new last date.
        a.findViewById(R.id.updatebtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Date stored = read("event_details/" + key).getValue(Event.class).getLastDate();
        assertEquals("15/06/2031", new SimpleDateFormat("dd/MM/yyyy").format(stored));
    }

    @Test
    public void anEmailModeEventHidesItsDetailRows() {
        open(put(true));
        // In e-mail mode the last date still shows, while the URL, mobile, judging and update rows
        // are gone.
        assertEquals("10/02/2030", text(R.id.lastDate));
        for (int id : new int[] {R.id.urllinear, R.id.mobilelinear, R.id.judgelinear, R.id.updatelay}) {
            assertEquals(View.GONE, shown(id));
        }
    }

    @Test
    public void noKeyShowsAToastAndTheButtonsDoNothing() {
        prefs().edit().putString("USER_PHOTO", "android.resource://android/drawable/sym_def_app_icon").commit();
        // A null key shows a toast instead of loading an event.
        open(null);
        assertEquals("No Salon event selected", ShadowToast.getTextOfLatestToast());
        // Attending, the e-mail card and call are clicked with no event loaded; none of them
        // starts an activity or writes a record.
        for (int id : new int[] {R.id.buttonAttending, R.id.emailBigCard, R.id.callBigBtn}) {
            a.findViewById(id).performClick();
        }
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, count(read("user_participating").getChildren()));
    }
}

/*
 * Seeds events into the realtime database under event_details, starts HomeActivity and reads its
 * two event lists by binding every adapter position into a fresh view holder. The lists are
 * expected sorted by last date, newest first, with a separate list for events ending today. The
 * screen also shows a subtitle count and a pin marker for keys stored in the eventTagList
 * preference, and it picks up database changes while the list screen is shown. Other tests cover
 * typed and spoken search, undated events, pull to refresh without a network, opening a card's
 * details, and a list that stops following changes once the user leaves it.
 */
package activity.esoft.kali.com.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import activity.esoft.kali.com.salon.vos.Event;

public class EventListTest extends SalonTestBase {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000; every offset below is a multiple of
     * it.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Pushes a new event whose last date is now plus lastFromNow, so a negative offset means it is
     * already over. Its start date is 30 days before that, and its judging and result days fall on
     * the last date. The push key is also stored on the event and returned, so tests can pin or
     * edit it. Example: lastFromNow = -5 * DAY gives an event that ended five days ago.
     */
    private static String put(String name, String club, long lastFromNow) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("event_details").push();
        Date last = new Date(System.currentTimeMillis() + lastFromNow);
        Event ev = new Event(name, club, new Date(last.getTime() - 30 * DAY), last);
        ev.setJudgeDay(last);
        ev.setResultDay(last);
        ev.setKey(ref.getKey());
        ref.setValue(ev);
        return ref.getKey();
    }

    /**
     * Runs the activity through setup (create, start, resume, visible) and then idle(), so each
     * test can read the lists as soon as this returns.
     */
    private static HomeActivity home() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Builds one new view holder per adapter position (view type 0) and binds it, so row contents
     * can be read without measuring or laying out the RecyclerView. The rows follow adapter order,
     * and an empty adapter gives an empty list.
     */
    private static List<View> rows(Activity a, int listId) {
        RecyclerView rv = (RecyclerView) a.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(h, i);
            rows.add(h.itemView);
        }
        return rows;
    }

    /**
     * Collects the eventName text of each row from rows(), in adapter order.
     */
    private static List<String> names(Activity a, int listId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(a, listId)) {
            names.add(((TextView) row.findViewById(R.id.eventName)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsAllNewestFirstTodaysApartTheCountAndThePin() {
        // Last dates of -5, +10 and 0 days give the expected order Beta (+10), Alpha (0), Gamma
        // (-5).
        put("Gamma Open", "Camera Guild", -5 * DAY);
        String beta = put("Beta Salon", "Photo Society", 10 * DAY);
        put("Alpha Salon", "Lens Club", 0);
        // A node holding only a club, with no name or dates; the expected count of 3 shows it is
        // left out of the lists and the count.
        FirebaseDatabase.getInstance().getReference("event_details/nameless/hostedByClub").setValue("No Name");
        // Pins Beta by storing its key in the eventTagList preference before the activity starts.
        prefs().edit().putStringSet("eventTagList", Collections.singleton(beta)).commit();
        HomeActivity a = home();
        assertEquals(Arrays.asList("Beta Salon", "Alpha Salon", "Gamma Open"), names(a, R.id.recycler_view_all));
        // Only Alpha, whose last date is today, goes into the today list.
        assertEquals(Arrays.asList("Alpha Salon"), names(a, R.id.recycler_view_today));
        assertEquals("3 Salon events", a.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, a.findViewById(R.id.nodatalayout).getVisibility());
        List<View> all = rows(a, R.id.recycler_view_all);
        // Row 0 is the pinned Beta, so its pin layout shows; row 1, Alpha, is not pinned.
        assertEquals(View.VISIBLE, all.get(0).findViewById(R.id.pinLyout).getVisibility());
        assertEquals(View.GONE, all.get(1).findViewById(R.id.pinLyout).getVisibility());
        // An event added after the screen is up must reach the list without a reload: Delta at +20
        // days goes to the top and the count becomes 4.
        put("Delta Salon", "Lens Club", 20 * DAY);
        assertEquals(Arrays.asList("Delta Salon", "Beta Salon", "Alpha Salon", "Gamma Open"), names(a, R.id.recycler_view_all));
        assertEquals("4 Salon events", a.getSupportActionBar().getSubtitle());
    }

    @Test
    public void showsTheEmptyViewWhenThereAreNoEvents() {
        HomeActivity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodatalayout).getVisibility());
    }

    @Test
    public void searchesByNameOrClubTypedOrSpoken() {
        put("Alpha Salon", "Lens Club", 2 * DAY);
        put("Beta Salon", "Photo Society", DAY);
        put("Gamma Open", "Alpha Guild", 3 * DAY);
        HomeActivity a = home();
        ViewGroup search = (ViewGroup) a.findViewById(R.id.searchView);
        EditText box = (EditText) search.getChildAt(0);
        // Matching ignores case and checks both name and club. Alpha Salon matches by name and
        // Gamma Open by its club Alpha Guild, with Gamma (+3 days) ahead of Alpha (+2).
        box.setText("aLPha");
        assertEquals(Arrays.asList("Gamma Open", "Alpha Salon"), names(a, R.id.recycler_view_all));
        box.setText("");
        assertEquals(Arrays.asList("Gamma Open", "Alpha Salon", "Beta Salon"), names(a, R.id.recycler_view_all));

        // The second child of the search view starts speech recognition.
        search.getChildAt(1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // Keeps only the low 16 bits, because the support library packs a fragment index above
        // them when a fragment starts the activity.
        assertEquals(4000, asked.requestCode & 0xffff);
        // Two candidates are returned, but only Beta is expected. So only the first, "SOCIETY", is
        // applied, matched case-insensitively to Beta's club, while "lens" would have matched
        // Alpha Salon.
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("SOCIETY", "lens")));
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, spoken);
        idle();
        assertEquals(Arrays.asList("Beta Salon"), names(a, R.id.recycler_view_all));
    }

    @Test
    public void eventsWithoutALastDateComeLastAndShowNoEnd() {
        put("Alpha Salon", "Lens Club", DAY);
        String undated = put("Undated Salon", "Lens Club", 0);
        // Deletes only the lastDate field of the middle event, leaving its other dates in place.
        FirebaseDatabase.getInstance().getReference("event_details/" + undated + "/lastDate").setValue(null);
        put("Beta Salon", "Photo Society", 2 * DAY);
        HomeActivity a = home();
        assertEquals(Arrays.asList("Beta Salon", "Alpha Salon", "Undated Salon"), names(a, R.id.recycler_view_all));
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view_all);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        // Binds a dated row first and then the undated one into the same holder. This checks that
        // binding hides the end date and arrow again instead of keeping what the previous row set.
        rv.getAdapter().bindViewHolder(h, 0);
        rv.getAdapter().bindViewHolder(h, 2);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.endLay).getVisibility());
        assertEquals(View.GONE, h.itemView.findViewById(R.id.arrow).getVisibility());
    }

    @Test
    public void pullToRefreshLoadsAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The original network info is saved above so it can be restored; with no active network,
        // loading shows the no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity a = home();
        assertEquals("Failed to connect to network !", ShadowToast.getTextOfLatestToast());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener can only be reached through the private mListener field, so it is
        // read by reflection and called directly instead of simulating a swipe.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // Refreshing while offline must not leave the spinner running.
        assertFalse(swipe.isRefreshing());
        put("Alpha Salon", "Lens Club", DAY);
        // Restores the connection; the event added in between only appears if this second refresh
        // loads again.
        shadowOf(cm).setActiveNetworkInfo(online);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        idle();
        assertEquals(Arrays.asList("Alpha Salon"), names(a, R.id.recycler_view_all));
        assertEquals("1 Salon events", a.getSupportActionBar().getSubtitle());
    }

    @Test
    public void aListThatWasLeftNoLongerFollowsChanges() {
        put("Alpha Salon", "Lens Club", DAY);
        HomeActivity a = home();
        // Switching to the data load screen leaves the list, so Beta added afterwards must not
        // change the count of 1.
        shadowOf(a).clickMenuItem(R.id.menu_data_load);
        idle();
        put("Beta Salon", "Photo Society", DAY);
        idle();
        assertEquals("1 Salon events", a.getSupportActionBar().getSubtitle());
    }

    @Test
    public void tappingACardOpensItsDetails() {
        String today = put("Alpha Salon", "Lens Club", 0);
        String later = put("Beta Salon", "Photo Society", DAY);
        HomeActivity a = home();
        // The all list is newest first, so row 0 is Beta (+1 day), not today's Alpha.
        rows(a, R.id.recycler_view_all).get(0).findViewById(R.id.myevent_cardview).performClick();
        idle();
        assertEquals(later, shownKey(a));
        // Pops the details screen off the back stack to return to the lists.
        a.getSupportFragmentManager().popBackStackImmediate();
        rows(a, R.id.recycler_view_today).get(0).findViewById(R.id.myevent_cardview).performClick();
        idle();
        assertEquals(today, shownKey(a));
    }

    /**
     * Asserts that the container now holds EventDetailsFragment and returns the event key it was
     * opened with.
     */
    private static String shownKey(HomeActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(EventDetailsFragment.class, f.getClass());
        return f.getArguments().getString("SELECTED_EVENT_KEY");
    }
}

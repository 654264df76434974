/*
 * Starts HomeActivity as an anonymous user and checks its screens. On launch it shows the events
 * fragment and title, and menu items replace the fragment in the container and change the action
 * bar title. A back press opens an exit dialog offering a grid of other apps instead of finishing.
 * Each step idles before asserting.
 */
package activity.esoft.kali.com.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends SalonTestBase {

    /**
     * Signs in anonymously and records the provider preference before the activity is built, so
     * both are already in place when it starts.
     */
    private HomeActivity home() {
        FirebaseAuth.getInstance().signInAnonymously();
        prefs().edit().putString("USER_PROVIDER", "Anonymous User").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /**
     * Whatever fragment the container holds at this moment, or null.
     */
    private static Object shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void opensOnEventsAndTheMenuSwitchesScreens() {
        HomeActivity home = home();
        assertTrue(shown(home) instanceof EventFragment);
        assertEquals("Salon Events", home.getSupportActionBar().getTitle());
        // Each menu item swaps both the fragment and the title; returning to events at the end
        // checks the switch works in both directions.
        shadowOf(home).clickMenuItem(R.id.menu_user);
        idle();
        assertTrue(shown(home) instanceof UserFragment);
        assertEquals("User Info", home.getSupportActionBar().getTitle());
        shadowOf(home).clickMenuItem(R.id.menu_data_load);
        idle();
        assertTrue(shown(home) instanceof DataLoadFragment);
        assertEquals("Data load", home.getSupportActionBar().getTitle());
        shadowOf(home).clickMenuItem(R.id.menu_events);
        idle();
        assertTrue(shown(home) instanceof EventFragment);
    }

    @Test
    public void backOpensTheExitDialogWithTheOtherApps() {
        HomeActivity home = home();
        // Back does not finish the activity; it shows a dialog instead.
        home.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Please try our other apps. Thanks !"));
        GridView grid = (GridView) findGrid(dialog);
        // Five apps are expected, each cell with its label in the listed order and a non-null
        // image.
        assertEquals(5, grid.getAdapter().getCount());
        String[] names = {"LayerMask", "MatCon", "Kali Mantra", "Sunday Suspense", "Happy to Disturb"};
        for (int i = 0; i < 5; i++) {
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString());
            assertNotNull(((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable());
        }

        // Tapping cell 3 must open that app's store page through an ACTION_VIEW intent.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=suspense.sunday.ari.com.sundaysuspense", store.getDataString());

        // The negative button closes the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }

    /**
     * Walks the dialog's view tree breadth-first from the decor view and returns the first
     * GridView found, or null when there is none.
     */
    private static GridView findGrid(Dialog dialog) {
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(dialog.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v instanceof GridView) return (GridView) v;
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }
}

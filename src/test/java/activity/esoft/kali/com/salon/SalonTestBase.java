/*
 * Base class for the app's Robolectric tests. Before each test it resets the database singleton,
 * signs out of FirebaseAuth and empties a temporary storage folder whose path is published in the
 * firebase.storage.root system property. Its static helpers give subclasses the application
 * context and its default SharedPreferences, ways to run pending main-looper work (idle,
 * waitUntil), a one-off read of database data, and a search of a view tree for a text. waitUntil
 * runs the main looper between checks, so tests use it after actions whose results arrive from
 * background work.
 */
package activity.esoft.kali.com.salon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Shared set-up of the app's tests: a fresh database, nobody signed in, an empty storage folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class SalonTestBase {

    /**
     * Created once per test JVM and kept between tests. Only its contents are removed, so the path
     * in the system property stays valid.
     */
    static File storageRoot;

    @Before
    public void freshServices() throws Exception {
        // setAccessible lets the write go through whatever the field's declared access is. The
        // first argument of set is null because the field is static.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseAuth.getInstance().signOut();
        // Only the first test creates the folder and sets the property; later tests reuse both.
        if (storageRoot == null) {
            storageRoot = Files.createTempDirectory("storage").toFile();
            System.setProperty("firebase.storage.root", storageRoot.getPath());
        }
        // Runs for every test, including the first, so each test starts with an empty folder.
        clear(storageRoot);
    }

    private static void clear(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a plain file or an unreadable folder, so the loop then walks
        // an empty array and the recursion stops.
        for (File f : files == null ? new File[0] : files) {
            clear(f);
            // Children are emptied before the delete, because File.delete fails on a folder that
            // still has entries. The root itself is never deleted.
            if (f != storageRoot) f.delete();
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post to it), at most 30 s. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 30000 ms after the call. The condition is still checked once more after
        // the deadline passes, before fail is called.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            // The short sleep gives background threads time to post their results before the next
            // idle.
            Thread.sleep(20);
        }
    }

    /** The data at a path now, as a value listener is given it. */
    static DataSnapshot read(String path) {
        final DataSnapshot[] got = new DataSnapshot[1];
        // Returns whatever snapshot the listener received before addValueEventListener returned,
        // or null if none had arrived by then.
        FirebaseDatabase.getInstance().getReference(path).orderByValue().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only the first snapshot is kept, so later updates to the path do not change what
                // a test has already read.
                if (got[0] == null) got[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return got[0];
    }

    /**
     * Walks the Iterable once; for example, a snapshot with three children gives 3.
     */
    static int count(Iterable<?> items) {
        int n = 0;
        for (Object ignored : items) n++;
        return n;
    }

    /** The first TextView under root whose text contains the given text, or null. */
    static TextView findText(View root, String text) {
        // Checks root before its children, so a matching parent TextView wins. Children are
        // searched depth-first in child order.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

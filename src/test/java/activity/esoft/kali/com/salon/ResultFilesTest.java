/*
 * Exercises the result files on the event details screen. A creator uploads PDF and Excel files
 * into storage with a database record, subject to a type check and a 3 MiB size limit, and every
 * viewer sees one event's files with matching icons. Other tests download a stored result into the
 * Salon folder with a notification, load the banner image, and have DownloadFileAsync fetch from a
 * local HTTP server. details() seeds event ev1, sets the signed-in email and shows
 * EventDetailsFragment, and the helpers then read rows, icons and notification titles.
 */
package activity.esoft.kali.com.salon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import activity.esoft.kali.com.salon.utils.DownloadFileAsync;
import activity.esoft.kali.com.salon.vos.Event;
import activity.esoft.kali.com.salon.vos.FileVo;

public class ResultFilesTest extends SalonTestBase {

    /**
     * Email used both as the event's creator and as the owner of seeded file entries.
     */
    private static final String CREATOR = "org@example.com";
    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes, the largest upload accepted.
     */
    private static final int MIB_3 = 3 * 1024 * 1024;
    /**
     * Set by details(), so tests can reach the activity's fragments and started intents.
     */
    private HomeActivity home;

    /**
     * Runs before each test: initializes the Facebook SDK with the app context and grants the
     * external storage write permission up front.
     */
    @Before
    public void startApp() {
        FacebookSdk.sdkInitialize(context());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes event ev1 with the given banner name and stores user as USER_EMAIL. It then starts
     * HomeActivity, replaces the container with EventDetailsFragment for ev1 and returns the
     * fragment's view after idling. Passing CREATOR makes the viewer the event's creator.
     */
    private View details(String user, String image) {
        Event event = new Event("Gala", "Club", new Date(), new Date());
        event.setKey("ev1");
        event.setJudgeDay(new Date());
        event.setResultDay(new Date());
        event.setCreaterEmailId(CREATOR);
        event.setImageUrl(image);
        FirebaseDatabase.getInstance().getReference("event_details").child("ev1").setValue(event);
        prefs().edit().putString("USER_EMAIL", user).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("SELECTED_EVENT_KEY", "ev1");
        EventDetailsFragment fragment = new EventDetailsFragment();
        fragment.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        idle();
        return fragment.getView();
    }

    /**
     * Creates dir if needed and writes content to name inside it, replacing any earlier file of
     * that name.
     */
    private static File file(File dir, String name, byte[] content) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), content);
        return f;
    }

    /**
     * A picker result pointing at a new external storage file of size zero bytes.
     */
    private static Intent picked(String name, int size) throws Exception {
        return new Intent().setData(Uri.fromFile(file(Environment.getExternalStorageDirectory(), name, new byte[size])));
    }

    /**
     * Pushes a file record under event_files for eventKey, owned by CREATOR and tied to the event
     * name Gala.
     */
    private static void entry(String eventKey, String name, String type) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("event_files").push();
        ref.setValue(new FileVo(eventKey, name, CREATOR, type, "Gala"));
    }

    /**
     * Measures the list at an exact 1000 px width with unbounded height and lays it out, so each
     * position gets a bound holder; without layout, findViewHolderForAdapterPosition finds
     * nothing.
     */
    private static View row(View details, int position) {
        RecyclerView list = (RecyclerView) details.findViewById(R.id.recycler_view_results);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String nameOf(View row) {
        return ((TextView) row.findViewById(R.id.fileName)).getText().toString();
    }

    /**
     * The drawable resource that the background of the row's type icon was created from.
     */
    private static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.fileType)).getBackground()).getCreatedFromResId();
    }

    /**
     * Title of the most recently posted notification, or null if none was posted.
     */
    private static String latestTitle() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void theCreatorUploadsAPdfAndItIsListed() throws Exception {
        // One record already exists, so the upload should land at position 1 and the count become
        // 2.
        entry("ev1", "0.pdf", "pdf");
        View view = details(CREATOR, null);
        view.findViewById(R.id.uploadPdf).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        File pdf = file(Environment.getExternalStorageDirectory(), "results.pdf", "%PDF results".getBytes());
        // Feeds the chosen PDF back as the chooser's result.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        waitUntil(() -> "pdf uploaded !!".equals(ShadowToast.getTextOfLatestToast()));
        File[] stored = new File(storageRoot, "resultFiles/pdf").listFiles();
        assertEquals(1, stored.length);
        // Stored files are renamed to digits plus the extension, while their content is copied
        // byte for byte.
        assertTrue(stored[0].getName().matches("\\d+\\.pdf"));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(stored[0].toPath()));
        DataSnapshot last = null;
        // The last child is taken as the new record, because push keys sort by creation time.
        for (DataSnapshot child : read("event_files").getChildren()) last = child;
        FileVo saved = last.getValue(FileVo.class);
        assertEquals("ev1", saved.getEventKey());
        assertEquals(stored[0].getName(), saved.getFilePath());
        assertEquals("pdf", saved.getType());
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.recycler_view_results)).getAdapter().getItemCount());
        assertEquals(stored[0].getName(), nameOf(row(view, 1)));
    }

    @Test
    public void uploadTakesOnlyTheRequestedTypeUpTo3MiB() throws Exception {
        View view = details(CREATOR, null);
        EventDetailsFragment fragment = (EventDetailsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // A .txt answering request 2930 is rejected with the format toast.
        fragment.onActivityResult(2930, Activity.RESULT_OK, picked("notes.txt", 10));
        assertEquals("Mismatch in file format or file not found !!", ShadowToast.getTextOfLatestToast());
        // One byte over 3 MiB is refused, while the exactly-3 MiB file below is accepted, so the
        // limit is inclusive.
        fragment.onActivityResult(2926, Activity.RESULT_OK, picked("big.xlsx", MIB_3 + 1));
        assertEquals("File cannot be greater than 3 Mb !!", ShadowToast.getTextOfLatestToast());
        fragment.onActivityResult(2926, Activity.RESULT_OK, picked("full.xlsx", MIB_3));
        waitUntil(() -> "xlsx uploaded !!".equals(ShadowToast.getTextOfLatestToast()));
        File[] stored = new File(storageRoot, "resultFiles/xlsx").listFiles();
        assertEquals(1, stored.length);
        assertEquals(MIB_3, stored[0].length());
        // The xlsx goes only into its own folder, and exactly one record is written.
        assertFalse(new File(storageRoot, "resultFiles/pdf").exists());
        assertEquals(1, count(read("event_files").getChildren()));
        // The creator sees the upload card.
        assertEquals(View.VISIBLE, view.findViewById(R.id.uploadPdfCard).getVisibility());
    }

    @Test
    public void everybodySeesTheEventsResultsWithTheirIcons() {
        entry("ev1", "a.pdf", "pdf");
        // A record for another event must not show, which leaves two rows.
        entry("other", "c.pdf", "pdf");
        entry("ev1", "b.xlsx", "xlsx");
        View view = details("guest@example.com", null);
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.recycler_view_results)).getAdapter().getItemCount());
        assertEquals("a.pdf", nameOf(row(view, 0)));
        assertEquals(R.drawable.ic_pdf, iconOf(row(view, 0)));
        assertEquals("b.xlsx", nameOf(row(view, 1)));
        assertEquals(R.drawable.ic_xl, iconOf(row(view, 1)));
        // A viewer who is not the creator gets no upload card.
        assertEquals(View.GONE, view.findViewById(R.id.uploadPdfCard).getVisibility());
    }

    @Test
    public void theRowIconDownloadsTheResultIntoSalon() throws Exception {
        // Puts the result under resultFiles/pdf in storage, using the name the record refers to.
        file(new File(storageRoot, "resultFiles/pdf"), "r.pdf", "result".getBytes());
        entry("ev1", "r.pdf", "pdf");
        View view = details("guest@example.com", null);
        row(view, 0).findViewById(R.id.downloadRes).performClick();
        idle();
        File[] got = new File(Environment.getExternalStorageDirectory(), "Salon").listFiles();
        assertEquals(1, got.length);
        // The copy is named after the event, followed by "_result_", digits and the extension.
        assertTrue(got[0].getName().matches("Gala_result_\\d+\\.pdf"));
        assertArrayEquals("result".getBytes(), Files.readAllBytes(got[0].toPath()));
        assertEquals("Download Successful", latestTitle());
    }

    @Test
    public void aMissingResultPostsAnError() {
        // No stored file exists for this record, so the download must fail.
        entry("ev1", "gone.pdf", "pdf");
        View view = details("guest@example.com", null);
        row(view, 0).findViewById(R.id.downloadRes).performClick();
        idle();
        assertEquals("Error downloading", latestTitle());
    }

    @Test
    public void aBannerNameIsLoadedFromStorage() throws Exception {
        // Uses a real PNG from the app's resources so the image loader can decode it.
        file(new File(storageRoot, "bannerImages/images"), "banner.png",
                Files.readAllBytes(Paths.get("src/main/res/drawable/ic_pdf.png")));
        View view = details("guest@example.com", "banner.png");
        ImageView header = (ImageView) view.findViewById(R.id.headerImg);
        // Each poll advances the paused main looper by 250 ms until the header shows a drawable.
        waitUntil(() -> {
            // Picasso's dispatcher batches its results on the (paused) clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return header.getDrawable() != null;
        });
        assertEquals(View.GONE, view.findViewById(R.id.loadImgProgress).getVisibility());
    }

    @Test
    public void downloadFileAsyncSavesIntoSalonResultsOrReportsAnError() throws Exception {
        byte[] body = "results".getBytes();
        // Binding port 0 lets the system choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/r.pdf", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The download lands in Salon_Results under the public Downloads folder, named event
            // name, underscore, file name.
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloads.mkdirs();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            new DownloadFileAsync(context(), base + "/r.pdf", "r.pdf", "Gala").execute();
            waitUntil(() -> "Download completed".equals(latestTitle()));
            assertArrayEquals(body, Files.readAllBytes(new File(downloads, "Salon_Results/Gala_r.pdf").toPath()));
            // No handler is registered for /missing.pdf, so the server answers with an error
            // status and an error notification is expected.
            new DownloadFileAsync(context(), base + "/missing.pdf", "m.pdf", "Gala").execute();
            waitUntil(() -> "Error downloading".equals(latestTitle()));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}

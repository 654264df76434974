/*
 * Runs HomeActivity's Data load screen under Robolectric and checks the Firebase records it
 * writes. Each test starts with openDataLoad, while allow and grantStorage decide who may pick a
 * file, and events reads back the stored event records keyed by name. The tests cover the sample
 * download, the e-mail to the data admin, who may press Select, importing the sample workbook, the
 * 21-cell row rule, and inputs that must load nothing.
 */
package activity.esoft.kali.com.salon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import activity.esoft.kali.com.salon.simplefilechooser.ui.FileChooserActivity;
import activity.esoft.kali.com.salon.vos.Event;
import activity.esoft.kali.com.salon.vos.UserEvent;

public class DataLoadTest extends SalonTestBase {

    /**
     * Every imported event and user_events link is credited to this address rather than to the
     * signed-in user, as thePickedSampleBecomesEvents checks.
     */
    static final String ADMIN = "data.admin@mail.example";
    /**
     * Day-only format, used both to parse expected dates and to strip the time from today's date.
     */
    final SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
    HomeActivity activity;

    /** Signs in (when an e-mail is given), starts HomeActivity and opens Data load from its menu. */
    Fragment openDataLoad(String email) {
        // With a null e-mail no sign-in call is made, so any session that already exists stays in
        // place.
        if (email != null) FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "pw");
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fragment is reached through the menu, the same path a user takes.
        shadowOf(activity).clickMenuItem(R.id.menu_data_load);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void allow(String email) {
        // Writing to the fixed child "a" means each call replaces the previously allowed address
        // rather than adding another.
        FirebaseDatabase.getInstance().getReference("data_load_access").child("a").setValue(email);
    }

    void grantStorage() {
        // Tests call this after openDataLoad, which works because Select checks the permissions
        // when it is clicked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    Map<String, Event> events() {
        Map<String, Event> byName = new HashMap<>();
        // Each stored event keeps its own push key in its key field, and the assert fails if the
        // two differ; a later event with the same name replaces an earlier one in the map.
        for (DataSnapshot s : read("event_details").getChildren()) {
            Event e = s.getValue(Event.class);
            assertEquals(s.getKey(), e.getKey());
            byName.put(e.getEventName(), e);
        }
        return byName;
    }

    @Test
    public void downloadSampleCopiesTheWorkbook() throws Exception {
        // No sign-in is done, so downloading the sample needs no allowed user.
        openDataLoad(null);
        activity.findViewById(R.id.buttonDownlaodSample).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "Salon/excel/salondata.xlsx");
        // The bytes of R.raw.salondata are the reference the copied file is compared against.
        InputStream raw = context().getResources().openRawResource(R.raw.salondata);
        byte[] expected = new byte[raw.available()];
        raw.read(expected);
        assertArrayEquals(expected, Files.readAllBytes(copy.toPath()));
        assertEquals("Sample excel downloaded in Salon folder of external directory.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailButtonStartsAChooserToTheDataAdmin() {
        openDataLoad(null);
        activity.findViewById(R.id.button_email).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent, which is read from EXTRA_INTENT; its
        // EXTRA_EMAIL must hold ADMIN and nothing else.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{ADMIN}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void selectOpensTheChooserForAListedUser() {
        allow("ann@example.com");
        openDataLoad("ann@example.com");
        grantStorage();
        // With the user listed and storage granted, Select is enabled and starts
        // FileChooserActivity.
        assertTrue(activity.findViewById(R.id.button_select).isEnabled());
        activity.findViewById(R.id.button_select).performClick();
        assertEquals(FileChooserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectNeedsAListedEmailInAnyCaseAndThePermission() {
        allow("ann@example.com");
        // bob is not the listed address, so Select stays disabled.
        openDataLoad("bob@example.com");
        assertFalse(activity.findViewById(R.id.button_select).isEnabled());
        FirebaseAuth.getInstance().signOut();
        // After signOut no user is signed in, and Select is disabled as well.
        openDataLoad(null);
        assertFalse(activity.findViewById(R.id.button_select).isEnabled());
        // The listed address in a different case enables Select, so the comparison ignores case.
        openDataLoad("ANN@Example.COM");
        assertTrue(activity.findViewById(R.id.button_select).isEnabled());
        // Storage was never granted in this test, so the click shows the toast and requests
        // permission instead of opening the chooser.
        activity.findViewById(R.id.button_select).performClick();
        assertEquals("Please grant permission to add files.", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void thePickedSampleBecomesEvents() throws Exception {
        allow("ann@example.com");
        openDataLoad("ann@example.com");
        grantStorage();
        // Downloading first puts the sample at the path that the chooser result then names.
        activity.findViewById(R.id.buttonDownlaodSample).performClick();
        activity.findViewById(R.id.button_select).performClick();
        File sample = new File(Environment.getExternalStorageDirectory(), "Salon/excel/salondata.xlsx");
        // receiveResult answers the started chooser intent, so the request code is whichever one
        // the fragment used.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("FILE_SELECTED", sample.getAbsolutePath()));
        // The test waits for two user_events entries, one per sample event, before reading
        // anything.
        waitUntil(() -> count(read("user_events").getChildren()) == 2);
        // Only the file name is shown, not the full path.
        assertEquals("salondata.xlsx", ((TextView) activity.findViewById(R.id.fileName)).getText().toString());
        Map<String, Event> events = events();
        assertEquals(2, events.size());
        Event e = events.get("Spring Light Salon 2030");
        assertEquals("Riverside Camera Club", e.getHostedByClub());
        assertEquals(Arrays.asList("FIAP", "PSA", "Riverside Photo Union"), e.getRecognizedBy());
        assertEquals(Arrays.asList("COLOR", "NATURE", "Portrait"), e.getSections());
        assertEquals(5, e.getTotalAwards());
        assertEquals(day.parse("30/04/2030"), e.getLastDate());
        assertEquals(day.parse("10/05/2030"), e.getJudgeDay());
        assertEquals(day.parse("25/05/2030"), e.getResultDay());
        // Formatting and then parsing with dd/MM/yyyy drops the time, so the stored start date is
        // the import day at midnight.
        assertEquals(day.parse(day.format(new Date())), e.getStartDate());
        // The creator is ADMIN, not ann, who ran the import.
        assertEquals(ADMIN, e.getCreaterEmailId());
        for (DataSnapshot s : read("user_events").getChildren()) {
            UserEvent u = s.getValue(UserEvent.class);
            assertEquals(ADMIN, u.getEmail());
            // Each link's eventsList is the key of the event with the same name.
            assertEquals(events.get(u.getEventName()).getKey(), u.getEventsList());
        }
        // One toast per loaded event, each naming its event.
        assertTrue(ShadowToast.showedToast("Events successfully loaded - Spring Light Salon 2030"));
        assertTrue(ShadowToast.showedToast("Events successfully loaded - Monochrome Masters 2030"));
    }

    @Test
    public void onlyRowsWithTwentyOneCellsAreLoaded() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet();
        String[] names = {"header", "Kept", "Short", "Long"};
        // Sizes 21, 21, 20 and 22: rows 0 and 1 have exactly 21 cells, but row 0 is the header, so
        // only "Kept" should load.
        int[] sizes = {21, 21, 20, 22};
        for (int r = 0; r < names.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < sizes[r]; c++) row.createCell(c).setCellValue(c == 0 ? names[r] : "x");
            // Every row has at least 20 cells, so cell 9 exists and gets a number instead of "x".
            row.getCell(9).setCellValue(3);
        }
        Row kept = sheet.getRow(1);
        kept.getCell(11).setCellValue("PSA");
        CellStyle dateStyle = wb.createCellStyle();
        // Cell 17 holds a real date with a date format, and the import reads it back as
        // 30/04/2030.
        dateStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("d/m/yy"));
        kept.getCell(17).setCellValue(day.parse("30/04/2030"));
        kept.getCell(17).setCellStyle(dateStyle);
        File book = new File(Environment.getExternalStorageDirectory(), "rows.xlsx");
        try (FileOutputStream out = new FileOutputStream(book)) {
            wb.write(out);
        }
        // onActivityResult is called directly with request code 4, so neither allow nor
        // grantStorage is needed to reach the import.
        openDataLoad("ann@example.com").onActivityResult(4, Activity.RESULT_OK,
                new Intent().putExtra("FILE_SELECTED", book.getAbsolutePath()));
        // A single user_events entry means the import finished with one event.
        waitUntil(() -> count(read("user_events").getChildren()) == 1);
        Map<String, Event> events = events();
        // Only "Kept" survives: the header row is skipped despite its 21 cells, and the 20- and
        // 22-cell rows are dropped.
        assertEquals(Arrays.asList("Kept"), new ArrayList<>(events.keySet()));
        // Cell 11 feeds recognizedBy, so a single name gives a one-element list.
        assertEquals(Arrays.asList("PSA"), events.get("Kept").getRecognizedBy());
        assertEquals(day.parse("30/04/2030"), events.get("Kept").getLastDate());
    }

    @Test
    public void badPathsLoadNothing() throws Exception {
        Fragment fragment = openDataLoad("ann@example.com");
        // A cancelled result with no Intent writes nothing.
        fragment.onActivityResult(4, Activity.RESULT_CANCELED, null);
        // A path without an extension is rejected with its own toast.
        fragment.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", "/sdcard/salondata"));
        assertEquals("File extension not showing !!", ShadowToast.getTextOfLatestToast());
        File notABook = new File(Environment.getExternalStorageDirectory(), "notes.xlsx");
        // The .xlsx name passes the extension check, but the content is not a workbook, so the
        // parse fails and the toast starts with the error prefix.
        Files.write(notABook.toPath(), "not a workbook".getBytes());
        fragment.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", notABook.getPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading excel data :: "));
        idle();
        // None of the three attempts stored an event.
        assertEquals(0, count(read("event_details").getChildren()));
    }
}

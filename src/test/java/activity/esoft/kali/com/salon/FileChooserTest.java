/*
 * Creates files and a folder in external storage, opens FileChooserActivity and walks its list by
 * tapping displayed names. It checks the listing order, the ".." entry that leads back up and the
 * current path label. Picking a file must return its absolute path with RESULT_OK and finish the
 * activity.
 */
package activity.esoft.kali.com.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import activity.esoft.kali.com.salon.simplefilechooser.ui.FileChooserActivity;

public class FileChooserTest extends SalonTestBase {

    FileChooserActivity activity;

    /**
     * Reads the label of every adapter item through toString, in list order.
     */
    static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i).toString());
        return names;
    }

    /**
     * Clicks the item whose label equals name, passing the position as the id too; a name that is
     * not shown gives position -1.
     */
    void tap(String name) {
        ListView list = (ListView) activity.findViewById(R.id.fileList);
        int position = shown(list).indexOf(name);
        list.performItemClick(null, position, position);
    }

    /**
     * Makes the parent folders and an empty file under external storage, returning the file.
     */
    File storage(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void opensFoldersAndReturnsTheTappedFile() throws Exception {
        File book = storage("Salon/excel/salondata.xlsx");
        storage("a.txt");
        new File(Environment.getExternalStorageDirectory(), "zeta").mkdir();
        activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.fileList);
        // Folders come before files and carry a trailing slash, and the root has no ".." entry.
        assertEquals(Arrays.asList("Salon/", "zeta/", "a.txt"), shown(list));
        tap("Salon/");
        assertEquals(Arrays.asList("..", "excel/"), shown(list));
        // The path label shows the opened folder, the Salon directory two levels above the
        // workbook.
        assertEquals(book.getParentFile().getParent(), ((TextView) activity.findViewById(R.id.currentPath)).getText().toString());
        tap("..");
        assertEquals(Arrays.asList("Salon/", "zeta/", "a.txt"), shown(list));
        tap("Salon/");
        tap("excel/");
        tap("salondata.xlsx");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(book.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("FILE_SELECTED"));
        assertTrue(activity.isFinishing());
    }
}

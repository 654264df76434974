/*
 * Lets the user walk the external storage tree and pick one file for the calling activity.
 * onCreate wires a list to an adapter and opens the storage root. showFolder refills the adapter
 * and the parallel entries list together, and the click handler looks up the tapped row's File by
 * position to either descend or finish with a result. Navigation never goes above the root,
 * because ".." is added only for folders other than the root.
 */
package activity.esoft.kali.com.salon.simplefilechooser.ui;

import activity.esoft.kali.com.salon.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses folders from the external storage root. A tap on a folder opens it, a tap on a file
 * returns its absolute path as FILE_SELECTED.
 */
public class FileChooserActivity extends AppCompatActivity {

    /**
     * Set once in onCreate; showFolder compares against it to decide whether to show a ".." row.
     */
    private File root;
    /**
     * Row i of the adapter always stands for entries.get(i); showFolder keeps this true by adding
     * to both in the same order.
     */
    private List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView currentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);
        currentPath = (TextView) findViewById(R.id.currentPath);
        ListView fileList = (ListView) findViewById(R.id.fileList);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    showFolder(file);
                } else {
                    // Only a plain file ends the activity; ".." and folder rows are directories
                    // and keep browsing.
                    setResult(RESULT_OK, new Intent().putExtra("FILE_SELECTED", file.getAbsolutePath()));
                    finish();
                }
            }
        });
        root = Environment.getExternalStorageDirectory();
        showFolder(root);
    }

    /**
     * Lists ".." (below the root only), then the folders, then the files, each sorted by name.
     */
    private void showFolder(File folder) {
        currentPath.setText(folder.getAbsolutePath());
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // listFiles returns null for a folder that cannot be read, which gives an empty listing
        // that still offers ".." to go back.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                (child.isDirectory() ? folders : files).add(child);
            }
        }
        // File's natural order compares paths, and on Android that comparison is case-sensitive,
        // so "Zoo" sorts before "apps".
        Collections.sort(folders);
        Collections.sort(files);
        // Both lists are cleared together so that the position mapping starts over for the new
        // folder.
        entries.clear();
        adapter.clear();
        if (!folder.equals(root)) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        for (File child : folders) {
            entries.add(child);
            adapter.add(child.getName() + "/");
        }
        for (File child : files) {
            entries.add(child);
            adapter.add(child.getName());
        }
    }
}

/*
 * Uploads a local file to Firebase Storage under resultFiles/<type>/<timestamp>.<ext> and, after a
 * successful upload, records it in the event_files database list. doInBackground only starts the
 * upload through uploadFile and returns at once. The Storage task finishes later, and its failure
 * or success listener posts a toast on the activity's UI thread. The success listener passes the
 * fileName field to createNewDbEntryForFile, so that field must still hold the name assigned when
 * the upload started.
 */
package activity.esoft.kali.com.salon.utils;

import activity.esoft.kali.com.salon.R;
import activity.esoft.kali.com.salon.vos.FileVo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Calendar;

public class UploadResults extends AsyncTask<String, Void, String> {

    String key;
    boolean found = false;
    /**
     * Stays empty until uploadFile assigns it; the same value is later stored as the file path in
     * the database entry.
     */
    String fileName = "";
    String type;
    String eventKey;
    Context context;
    StorageReference storage;
    UploadTask uploadTask;
    String eventEmail;
    String eventName;
    Uri file;
    Activity activity;

    public UploadResults(Activity activity,Context context, Uri file, String type, String eventKey, String eventEmail, String eventName) {
        this.type = type;
        this.eventKey = eventKey;
        this.context = context;
        this.file = file;
        this.activity=activity;
        this.eventEmail = eventEmail;
        this.eventName = eventName;
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Returns as soon as the upload is started, so reaching onPostExecute does not mean the
        // upload has finished.
        uploadFile(file,type);
        return "Executed";
    }



    @Override
    protected void onPostExecute(String result) {
    }

    private void uploadFile(Uri file,String type) {
        storage = FirebaseStorage.getInstance().getReference();
        // Create a storage reference from our app
        StorageReference storageRef = storage.child("resultFiles");

        // The current time in milliseconds becomes the file name, e.g. 1234 with type "pdf" gives
        // "1234.pdf".
        long millisStart = Calendar.getInstance().getTimeInMillis();
        // Only xlsx and pdf, in any letter case, get a name. For any other type fileName stays
        // empty and the reference is built as "<type>/" with no file name.
        if(type.equalsIgnoreCase("xlsx")) {
            fileName = millisStart + ".xlsx";
        }else if(type.equalsIgnoreCase("pdf")) {
            fileName = millisStart + ".pdf";
        }
        // Create a reference to "type/filename"
        StorageReference fileRef = storageRef.child(type+"/"+fileName);
        // putFile starts the upload asynchronously, and the listeners below attach to the returned
        // task.
        uploadTask = fileRef.putFile(file);

// Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runOnUiThread keeps the toast on the UI thread whichever thread delivers
                        // the callback.
                        Utils.showCustomToast(activity, "Failed to upload " + type, R.color.colorPrimary);
                    }
                });
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The database row is written only after the upload succeeds, and before the
                // success toast.
                createNewDbEntryForFile(eventKey,fileName);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showCustomToast(activity, type + " uploaded !!", R.color.colorPrimary);
                    }
                });
            }
        });
    }

    /**
     * Stores a FileVo under a push-generated key in event_files and also copies that key into the
     * record. filePath receives only the generated file name, not the full storage path.
     */
    private void createNewDbEntryForFile(String eventKey, String filePath) {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("event_files");
        key = mDatabase.push().getKey();
        FileVo file = new FileVo(eventKey,filePath,eventEmail,type,eventName);
        file.setKey(key);
        mDatabase.child(key).setValue(file, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

            }
        });

    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

}

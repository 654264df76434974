/*
 * Adds one UserEvent record to the user_events database list, linking a user's email to an event
 * key, event name and date. doInBackground issues the write and returns without waiting for it to
 * finish. Nothing checks for an existing record, so each run with a non-empty email and event key
 * adds another entry.
 */
package activity.esoft.kali.com.salon.utils;

import activity.esoft.kali.com.salon.vos.UserEvent;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;

public class UserEventsUpdaterTask extends AsyncTask<String, Void, String> {

    String key;
    String email;
    String eventKey;
    String eventName;
    Context context;
    Date lastDate;

    public UserEventsUpdaterTask(Context context,String email,String eventKey, String eventName,Date eventDate) {
        this.email = email;
        this.eventKey = eventKey;
        this.context = context;
        this.eventName = eventName;
        this.lastDate = eventDate;
    }


    @Override
    protected void onPreExecute() {
    }


    @Override
    protected String doInBackground(String... params) {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("user_events");
        // Both email and event key must be non-null and non-empty. Otherwise nothing is written,
        // and the task still returns "Executed".
        if(email!=null && !"".equalsIgnoreCase(email)&& eventKey!=null && !"".equalsIgnoreCase(eventKey)) {
            // push() creates a fresh unique child key, which is also stored in the record's own
            // key field.
            key = mDatabase.push().getKey();
            UserEvent userEvent=new UserEvent();
            userEvent.setKey(key);
            userEvent.setEventsList(eventKey);
            userEvent.setEmail(email);
            userEvent.setEventName(eventName);
            userEvent.setLastDate(lastDate);
            mDatabase.child(key).setValue(userEvent, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                }
            });

        }
        return "Executed";
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

}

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
        if(email!=null && !"".equalsIgnoreCase(email)&& eventKey!=null && !"".equalsIgnoreCase(eventKey)) {
            key = mDatabase.push().getKey();
            UserEvent user=new UserEvent();
            user.setKey(key);
            user.setEventsList(eventKey);
            user.setEmail(email);
            user.setEventName(eventName);
            user.setLastDate(lastDate);
            mDatabase.child(key).setValue(user, new DatabaseReference.CompletionListener() {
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

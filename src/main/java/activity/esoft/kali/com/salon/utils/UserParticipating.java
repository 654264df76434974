/*
 * Records a user's participation status for an event in the user_participating list, updating the
 * matching row or creating a new one. doInBackground registers a value listener on the whole list
 * and returns. Firebase then delivers snapshots to onDataChange, which scans every child for a
 * case-insensitive match on both email and event key. On a match, the status is overwritten if it
 * differs and the listener removes itself; with no match, a new Participating row is pushed. found
 * is a field that is never reset, so once a match is seen, later callbacks never create rows.
 */
package activity.esoft.kali.com.salon.utils;

import activity.esoft.kali.com.salon.vos.Participating;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class UserParticipating extends AsyncTask<String, Void, String> {

    String key;
    boolean found = false;
    String email;
    String eventKey;
    String status;
    Context context;
    String profilePic;

    public UserParticipating(Context context,String email,String eventKey, String profilePic,String status) {
        this.email = email;
        this.eventKey = eventKey;
        this.context = context;
        this.status = status;
        this.profilePic = profilePic;
    }


    @Override
    protected void onPreExecute() {
    }


    @Override
    protected String doInBackground(String... params) {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("user_participating");
        if(email!=null && !"".equalsIgnoreCase(email)&& eventKey!=null && !"".equalsIgnoreCase(eventKey)) {
            // orderByValue does not filter anything; each snapshot holds every participation row,
            // and the matching is done in code below.
            Query usrRef = mDatabase.orderByValue();

            ValueEventListener checkListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                        Participating dbUser = noteDataSnapshot.getValue(Participating.class);
                        if (dbUser != null && dbUser.getEmail()!=null && dbUser.getEmail().equalsIgnoreCase(email))
                        {
                            if(dbUser.getEventKey()!=null && dbUser.getEventKey().equalsIgnoreCase(eventKey)) {
                                found = true;
                                // The status is written only when the stored value is non-null and
                                // differs ignoring case; a null stored status is left unchanged.
                                if(dbUser.getStatus()!=null && !dbUser.getStatus().equalsIgnoreCase(status)) {
                                    mDatabase.child(noteDataSnapshot.getKey()).child("status").setValue(status);
                                }
                                // The record is found and set: this task is done listening.
                                usrRef.removeEventListener(this);
                                // Stops at the first matching row, so any duplicates for the same
                                // email and event are left untouched.
                                break;
                            }
                        }
                    }
                    // With no match the listener stays attached, so a later snapshot that contains
                    // the newly pushed row takes the match branch and removes it.
                    if(!found)
                    {
                        //create one event participation
                        key = mDatabase.push().getKey();
                        Participating participating=new Participating(email,eventKey,profilePic,status);
                        participating.setKey(key);
                        mDatabase.child(key).setValue(participating, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                            }
                        });
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // addValueEventListener keeps firing after the first snapshot, which is why the
            // handler removes itself once a match is found.
            usrRef.addValueEventListener(checkListener);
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

/*
 * Finds or creates the salon_users record for a user's email and caches its key and organizer flag
 * in the default SharedPreferences as USER_KEY and USER_HOST. doInBackground attaches a value
 * listener to the whole list and returns, and onDataChange scans the rows for a case-insensitive
 * email match. On a match, the listener is removed and the cache is filled. If isFromUserPage is
 * set, the caller's organizer flag, location and phone number also overwrite the stored values and
 * are cached. With no match, the user is pushed as a new row and cached once the write succeeds.
 * The optional progress dialog is dismissed in each of these outcomes and on cancellation.
 */
package activity.esoft.kali.com.salon.utils;

import activity.esoft.kali.com.salon.vos.User;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class UserSaveTask extends AsyncTask<String, Void, String> {

    String key;
    boolean found = false;
    /**
     * Decides whether the caller's user data overrides the stored record (true), or the stored
     * record supplies the cached organizer flag (false).
     */
    boolean isFromUserPage = false;
    User user;
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    ProgressDialog dialog;
    /**
     * Only the six-argument constructor sets showMsg and rootview, so the Snackbar on a match
     * appears only through that constructor.
     */
    boolean showMsg=false;
    View rootview;

    /**
     * With this constructor the dialog stays null and isFromUserPage stays false, so a match only
     * caches the stored key and organizer flag.
     */
    public UserSaveTask(Context context, User user) {
        this.user = user;
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    public UserSaveTask(Context context, User user, ProgressDialog dialog, boolean isFromUserPage) {
        this.user = user;
        this.isFromUserPage = isFromUserPage;
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        this.dialog = dialog;
    }

    public UserSaveTask(Context context, User user, ProgressDialog dialog, boolean isFromUserPage,boolean showMsg,View rootview) {
        this.user = user;
        this.isFromUserPage = isFromUserPage;
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        this.dialog = dialog;
        this.showMsg = showMsg;
        this.rootview = rootview;
    }


    @Override
    protected void onPreExecute() {
    }


    @Override
    protected String doInBackground(String... params) {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("salon_users");
        // Only non-empty emails are looked up. A null email passes this check too, because
        // "".equalsIgnoreCase(null) is false.
        if(user!=null && !"".equalsIgnoreCase(user.getEmail())) {
            // orderByValue applies no filter; the email comparison below runs over every stored
            // user.
            Query usrRef = mDatabase.orderByValue();

            ValueEventListener checkListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                        User dbUser = noteDataSnapshot.getValue(User.class);
                        if (dbUser != null && dbUser.getEmail()!=null && dbUser.getEmail().equalsIgnoreCase(user.getEmail()))
                        {
                            found = true;
                            // The user is found: this task is done listening.
                            usrRef.removeEventListener(this);
                            editor.putString("USER_KEY", dbUser.getKey());
                            // From the user page, the caller's organizer flag is cached because it
                            // is written to the database just below; otherwise the stored flag is
                            // kept.
                            editor.putBoolean("USER_HOST", isFromUserPage ? user.getIsOrganizer() : dbUser.getIsOrganizer());
                            editor.apply();
                            if(isFromUserPage)
                            {
                                // Each of these three fields is written with its own setValue on
                                // the matched key, so other stored fields keep their values.
                                DatabaseReference ref= FirebaseDatabase.getInstance().getReference("salon_users");
                                ref.child(dbUser.getKey()).child("isOrganizer").setValue(user.getIsOrganizer());
                                ref.child(dbUser.getKey()).child("location").setValue(user.getLocation());
                                ref.child(dbUser.getKey()).child("phoneNumber").setValue(user.getPhoneNumber());

                                if (editor != null) {
                                    editor.putString("USER_PHONE", user.getPhoneNumber());
                                    editor.putString("USER_LOCATION", user.getLocation());
                                    editor.apply();
                                }
                            }
                            if(dialog!=null) {
                                dialog.dismiss();
                            }
                            if(showMsg)
                            {
                                Snackbar.make(rootview, "User detail updated...", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                            // Stops at the first matching email, so later duplicates are ignored.
                            break;
                        }
                    }
                    // With no match the listener stays attached, so a later snapshot that contains
                    // the new row takes the match branch and removes it.
                    if(!found)
                    {
                        //create the user entry
                        key = mDatabase.push().getKey();
                        user.setKey(key);
                        mDatabase.child(key).setValue(user, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // On failure only a toast is shown and the preferences stay
                                // unchanged; on success the new key and the caller's organizer
                                // flag are cached.
                                if (databaseError != null) {
                                    Toast.makeText(context, "Data could not be saved. "
                                            + databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                } else {
                                    System.out.println("Data saved successfully.");
                                    if (editor != null) {
                                        editor.putString("USER_KEY", key);
                                        editor.putBoolean("USER_HOST", user.getIsOrganizer());
                                        editor.apply();
                                    }
                                }
                                if(dialog!=null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Dismissing here ensures the dialog doesn't stay open when the read is
                    // cancelled.
                    if(dialog!=null) {
                        dialog.dismiss();
                    }
                }
            };
            // Returns right after registering the listener; results arrive later in onDataChange,
            // so onPostExecute does not mean the save has finished.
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

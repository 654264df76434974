/*
 * Signs the user in with Firebase Auth and sends them on to HomeActivity, which replaces this
 * screen. onCreate skips the form when Firebase already holds a current user. Otherwise Sign in
 * runs signIn, which checks the fields, signs in with e-mail and password, saves the profile to
 * default shared preferences and hands a User to UserSaveTask. Skip signs in anonymously and saves
 * only the provider. Both sign-in paths report errors through showFailure and end in openHome.
 */
package activity.esoft.kali.com.salon;

import activity.esoft.kali.com.salon.utils.UserSaveTask;
import activity.esoft.kali.com.salon.utils.Utils;
import activity.esoft.kali.com.salon.vos.User;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Sign-in screen: e-mail and password, or Skip for an anonymous session. A user who is signed in
 * already goes straight to HomeActivity.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate before any listener is attached, so the button handlers and signIn can rely
     * on it.
     */
    private FirebaseAuth auth;
    private EditText loginEmail;
    private EditText loginPassword;
    /** A failed sign-in shows the service's reason. */
    private final OnFailureListener showFailure = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            Utils.showCustomToast(MainActivity.this, e.getMessage(), R.color.colorPrimary);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other screens read FacebookSdk.getApplicationContext(), so the SDK is set up first.
        FacebookSdk.sdkInitialize(getApplicationContext());
        auth = FirebaseAuth.getInstance();
        // A session survives restarts, so a returning user never sees the form; the return skips
        // setContentView and the view lookups on a screen that is already finishing.
        if (auth.getCurrentUser() != null) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_main);
        loginEmail = (EditText) findViewById(R.id.loginEmail);
        loginPassword = (EditText) findViewById(R.id.loginPassword);
        Button signInButton = (Button) findViewById(R.id.signInButton);
        Button skipButton = (Button) findViewById(R.id.skipButton);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth.signInAnonymously().addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // Later screens read this provider string to tell anonymous users apart;
                        // the event details screen, for one, declines to record their attendance.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                        editor.putString("USER_PROVIDER", "Anonymous User");
                        // commit() writes synchronously, so the value is stored before
                        // HomeActivity starts.
                        editor.commit();
                        openHome();
                    }
                }).addOnFailureListener(showFailure);
            }
        });
    }

    private void signIn() {
        // The e-mail is trimmed but the password is not, so spaces around a password count as part
        // of it.
        String email = loginEmail.getText().toString().trim();
        String password = loginPassword.getText().toString();
        if ("".equals(email) || "".equals(password)) {
            Utils.showCustomToast(this, "Please enter your e-mail and password.", R.color.colorPrimary);
            return;
        }
        if (!email.contains("@")) {
            Utils.showCustomToast(this, "Please enter a valid e-mail address.", R.color.colorPrimary);
            return;
        }
        auth.signInWithEmailAndPassword(email, password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                FirebaseUser firebaseUser = authResult.getUser();
                String userEmail = firebaseUser.getEmail();
                // No provider gives a display name here, so the part before "@" stands in.
                String name = userEmail.substring(0, userEmail.indexOf("@"));
                // A missing photo URL becomes the empty string, so on this path USER_PHOTO and
                // profilepic are never null.
                String photo = firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : "";

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putString("USER_EMAIL", userEmail);
                editor.putString("USER_NAME", name);
                editor.putString("USER_PHOTO", photo);
                editor.putString("USER_PROVIDER", "Email User");
                // Preferences are written before the User is built and saved, so HomeActivity's
                // screens find USER_EMAIL, USER_NAME, USER_PHOTO and USER_PROVIDER as soon as they
                // start.
                editor.commit();

                User user = new User();
                user.setEmail(userEmail);
                user.setName(name);
                user.setProvider("Email User");
                user.setProfilepic(photo);
                // The same values go to UserSaveTask, and openHome is called as soon as execute
                // returns.
                new UserSaveTask(MainActivity.this, user).execute("");
                openHome();
            }
        }).addOnFailureListener(showFailure);
    }

    /**
     * finish() takes this screen off the task, so Back in HomeActivity cannot return to the
     * sign-in form.
     */
    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}

/*
 * Shows and edits the signed-in user's profile: it reads the cached profile from default
 * SharedPreferences, fills the header and form, and lists the user's events from the Firebase
 * "user_events" node. onCreateView sends signed-out users to MainActivity; otherwise it wires the
 * buttons and form widgets, calls userInformation to load cached values into the views and the
 * shared localUser, then calls loadData with the email that userInformation stored. For users
 * whose provider is not "Anonymous User", userInformation also starts UserLoadTask, which listens
 * on "salon_users" and overwrites form fields from the matching record. Saving writes the form to
 * preferences and localUser and hands localUser to UserSaveTask, while anonymous users get a
 * Register button that signs out instead. onDestroyView detaches both database listeners.
 */
package activity.esoft.kali.com.salon;

import activity.esoft.kali.com.salon.extras.FontChangeCrawler;
import activity.esoft.kali.com.salon.tools.UserEventAdapter;
import activity.esoft.kali.com.salon.utils.UserSaveTask;
import activity.esoft.kali.com.salon.utils.Utils;
import activity.esoft.kali.com.salon.vos.User;
import activity.esoft.kali.com.salon.vos.UserEvent;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.liveo.navigationliveo.NavigationLiveo;
import br.liveo.ui.RoundedImageView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UserFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link UserFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserFragment extends Fragment implements TextWatcher{
    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * One editor is taken from preferences in onCreateView and reused: the Save handler queues
     * profile values on it, and logout and Register call clear() on it to wipe every stored key.
     */
    SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * Set to true by UserLoadTask's listener once a "salon_users" record with the user's email
     * arrives.
     */
    boolean found=false;
    private DatePickerDialog fromDatePickerDialog;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private Button logout;
    private UserEventAdapter mAdapter;
    /**
     * Kept as fields so onDestroyView can detach exactly these listener objects from "user_events"
     * and "salon_users".
     */
    private ValueEventListener eventsListener, userListener;
    /**
     * Static, so the values are shared by every instance; tintSystemBars blends from toolbarColor
     * and then stores its target color into both fields.
     */
    static int statusBarColor = Color.parseColor("#3F51B5");
    static int toolbarColor = Color.parseColor("#03A9F4");
    private FirebaseAuth auth;
    private ImageView userpagecover;
    private RoundedImageView userpageprofile;
    private TextView userpagename;
    private TextView userpagerole;
    private TextView userpageemail;
    private EditText contentnameE;
    private TextInputLayout layout_contentnameE;
    private EditText contentemail;
    private TextInputLayout layout_contentemail;
    private EditText contentmobile;
    private TextInputLayout layout_contentmobile;
    private CheckBox isOrganizer;
    private Spinner contentgender;
    Button save;
    private Spinner contentcountry;
    private RecyclerView recyclerViewMyEvents;
    /**
     * Holds the most recent "salon_users" record whose email matched; each data change can replace
     * it.
     */
    User dbRetrievedUser;
    /**
     * Created by showProgress(true) and passed on to UserSaveTask by the Save handler;
     * showProgress(false) dismisses whichever dialog was created last.
     */
    ProgressDialog dialog;
    /**
     * Set to true just before UserLoadTask starts, and cleared after the first "Welcome back"
     * toast, so later database changes do not repeat the toast.
     */
    boolean isWelcome=false;
    View rootview;
    //Temp user
    User localUser= new User();
    /**
     * Replaced by a new list in loadData, and refilled on each "user_events" change before being
     * passed to the adapter.
     */
    ArrayList<UserEvent> eventList = new ArrayList<>();
    /**
     * Default value until userInformation copies USER_EMAIL from preferences; loadData and the
     * event filter both compare against it.
     */
    String userEmail="user@email.com";
    /**
     * Pattern used by setDate to parse a date string before loading it into a DatePicker.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd/mm/yyyy");
    public UserFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserFragment.
     */
    public static UserFragment newInstance(String param1, String param2) {
        // Stores the two strings in the arguments Bundle so the fragment can read them back in
        // onCreate, including after the system recreates it.
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, so both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Passing true builds and shows a new dialog on each call, replacing the dialog field; passing
     * false only dismisses the dialog currently held, and does nothing when none was created.
     */
    private void showProgress(boolean status) {
        if(status){
            dialog =new ProgressDialog(getActivity());
            dialog.setMessage("Saving User Info... Please wait");
            dialog.show();
        }else{
            if(dialog!=null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Inflates the layout and checks the Firebase session; for a signed-in user it binds views and
     * handlers, loads cached data through userInformation, and starts the event listener. The
     * order matters: userInformation needs the form widgets bound first, and loadData needs the
     * email that userInformation stores.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((NavigationLiveo)getActivity()).getSupportActionBar().setTitle("User Info");
        // Inflate the layout for this fragment
         rootview = inflater.inflate(R.layout.fragment_user, container, false);
        auth = FirebaseAuth.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        // With no signed-in user, no views are bound and no listeners are registered; the inflated
        // but unwired root view is still returned while MainActivity opens and the host activity
        // finishes.
        if (auth.getCurrentUser() == null) {
            //you are not logged in
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }else {
            userpagecover = (ImageView)rootview.findViewById(R.id.userpagecover);
            userpageprofile = (RoundedImageView)rootview.findViewById(R.id.userpageprofile);
            userpagename=(TextView)rootview.findViewById(R.id.userpagename);
            userpagerole =(TextView)rootview.findViewById(R.id.userpagerole);
            userpageemail=(TextView)rootview.findViewById(R.id.userpageemail);
            recyclerViewMyEvents=(RecyclerView)rootview.findViewById(R.id.recycler_view_myevents);
            save=(Button)rootview.findViewById(R.id.save);
            save.setEnabled(true);
            logout=(Button)rootview.findViewById(R.id.logout);
            isOrganizer=(CheckBox)rootview.findViewById(R.id.isOrganizer);
            // Read once and captured by the click handlers below; it decides whether the bottom
            // button saves the profile or acts as Register, and whether logout also signs out of
            // Facebook.
            final String provider = preferences.getString("USER_PROVIDER", "Anonymous User");
            // Toggling the checkbox counts as an edit, like the text watchers and spinner
            // listeners, and re-enables the save button.
            isOrganizer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save.setEnabled(true);
                }
            });
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Logout")
                                .setMessage("Are you sure you want to logout?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    // On confirmation, signs out of Firebase, wipes all stored
                                    // preferences, also logs out of Facebook only when the stored
                                    // provider is "Facebook User", and then restarts at
                                    // MainActivity.
                                    public void onClick(DialogInterface dialog, int which) {
                                        auth = FirebaseAuth.getInstance();
                                        if (auth != null) {
                                            auth.signOut();
                                            // commit() writes synchronously, so the preferences
                                            // are already empty when MainActivity starts and reads
                                            // them.
                                            editor.clear().commit();
                                            if (provider != null && !"".equalsIgnoreCase(provider) && "Facebook User".equalsIgnoreCase(provider)) {
                                                LoginManager.getInstance().logOut();
                                            }
                                            startActivity(new Intent(getActivity(), MainActivity.class));
                                            getActivity().finish();
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Do nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                }
            });
            // Anonymous users cannot save a profile: the button becomes "Register" and runs the
            // same sign-out path as logout, without a confirmation dialog, so the user lands on
            // MainActivity to sign in properly.
            if(provider!=null&&provider.equalsIgnoreCase("Anonymous User")){
                save.setText("Register");
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        auth = FirebaseAuth.getInstance();
                        if (auth != null) {
                            auth.signOut();
                            editor.clear().commit();
                            if (provider != null && !"".equalsIgnoreCase(provider) && "Facebook User".equalsIgnoreCase(provider)) {
                                LoginManager.getInstance().logOut();
                            }
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }
                    }
                });
            }else{
                save.setText("Save");
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the progress dialog before any value is gathered, so the dialog
                        // field holds this new dialog when it is handed to UserSaveTask below.
                        showProgress(true);
                        // The block runs when either spinner has a non-empty selection, and then
                        // copies both spinners' selections into localUser and the preferences
                        // editor.
                        if((contentgender!=null&& contentgender.getSelectedItem()!=null&&!"".equalsIgnoreCase(contentgender.getSelectedItem().toString()))||(contentcountry!=null&& contentcountry.getSelectedItem()!=null&&!"".equalsIgnoreCase(contentcountry.getSelectedItem().toString()))){
                            localUser.setGender( contentgender.getSelectedItem().toString());
                            localUser.setLocation( contentcountry.getSelectedItem().toString());
                            editor.putString("USER_LOCATION", contentcountry.getSelectedItem().toString());
                            editor.putString("USER_GENDER", contentgender.getSelectedItem().toString());
                        }
                        // An empty name field leaves both localUser's name and the stored
                        // USER_NAME unchanged.
                        if((contentnameE!=null&&!"".equalsIgnoreCase(contentnameE.getText().toString()))){
                            localUser.setName( contentnameE.getText().toString());
                            editor.putString("USER_NAME", contentnameE.getText().toString());
                        }
                        // Both branches store the checkbox state, so USER_HOST always ends up
                        // matching the checkbox.
                        if(isOrganizer.isChecked()){
                            editor.putBoolean("USER_HOST", isOrganizer.isChecked());
                        }else{
                            editor.putBoolean("USER_HOST", isOrganizer.isChecked());
                        }
                        localUser.setOrganizer(isOrganizer.isChecked() );
                        // The phone is stored even when the field is empty, which replaces any
                        // earlier value with an empty string.
                        editor.putString("USER_PHONE", contentmobile.getText().toString());
                        localUser.setPhoneNumber(contentmobile.getText().toString() );
                        // apply() starts an asynchronous write of the queued values and commit()
                        // then writes synchronously, so the preferences hold the new values before
                        // UserSaveTask starts.
                        editor.apply();
                        editor.commit();
                        // The progress dialog opened above is handed to UserSaveTask together with
                        // the root view; this handler never dismisses the dialog itself.
                        UserSaveTask task= new UserSaveTask(getContext(),localUser,dialog,true,true,rootview);
                        task.execute("");
                    }

                });
            }
            //Name
            contentnameE = (EditText) rootview.findViewById(R.id.contentname);
            // Each text field registers the fragment as its TextWatcher, so any edit reaches
            // afterTextChanged and re-enables save.
            layout_contentnameE = (TextInputLayout) rootview.findViewById(R.id.layout_contentname);
            contentnameE.addTextChangedListener(this);
            //Email
            contentemail = (EditText) rootview.findViewById(R.id.contentemail);
            layout_contentemail = (TextInputLayout) rootview.findViewById(R.id.layout_contentemail);
            contentemail.addTextChangedListener(this);
            //Contact
            contentmobile = (EditText) rootview.findViewById(R.id.contentmobile);
            layout_contentmobile = (TextInputLayout) rootview.findViewById(R.id.layout_contentmobile);
            contentmobile.addTextChangedListener(this);
            //Gender
            contentgender = (Spinner) rootview.findViewById(R.id.contentgender);
            // The gender list comes from Utils; getIndex later matches stored values against these
            // entries, ignoring case.
            ArrayAdapter<String> genderAdap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, Utils.getAllGender());
            genderAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            contentgender.setAdapter(genderAdap);
            // The spinner can fire this listener when setSelection is called from code as well as
            // from the user, and each call re-enables save.
            contentgender.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                           save.setEnabled(true);
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }
                    });
            //Country
            contentcountry = (Spinner) rootview.findViewById(R.id.contentcountry);
            // The country list comes from Utils, and the stored USER_LOCATION is matched against
            // it in userInformation and UserLoadTask.
            ArrayAdapter<String> countryAdap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, Utils.getAllCountryList());
            countryAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            contentcountry.setAdapter(countryAdap);
            contentcountry.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            save.setEnabled(true);
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }
                    });
            //User Information
            userInformation();
            // The adapter starts with the initial empty list; loadData later replaces the field
            // with a new list, and the listener passes that list to the adapter through swap.
            mAdapter = new UserEventAdapter(eventList,getContext());
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerViewMyEvents.setLayoutManager(mLayoutManager);
            recyclerViewMyEvents.setAdapter(mAdapter);
            // userInformation has already replaced the default email with USER_EMAIL from
            // preferences, so events are looked up for the stored address.
            loadData(userEmail);
        }
        return rootview;
    }
    private void loadData(final String email) {
        // When offline, only a toast is shown and no listener is registered, so eventsListener
        // stays null and onDestroyView skips it.
        if(Utils.isOnline(getContext())){
            // A fresh list object is made here; the adapter keeps its earlier list until the first
            // swap.
            eventList = new ArrayList<>();
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("user_events");
            // The listener stays registered until the view is destroyed and fires again on each
            // change under "user_events". The whole node is read and filtered on the client by
            // email, ignoring case.
            eventsListener = databaseReference.orderByValue().addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each callback carries the whole node, so the list is emptied first to avoid
                    // duplicating events from earlier callbacks.
                    eventList.clear();
                    for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                        UserEvent userEvent = noteDataSnapshot.getValue(UserEvent.class);
                        // An event is kept only when its email equals both the email passed in and
                        // the current userEmail field, ignoring case; entries with a null email or
                        // that fail to map to UserEvent are skipped.
                        if(userEvent!=null && userEvent.getEmail() !=null && email.equalsIgnoreCase(userEvent.getEmail())) {
                            if(userEmail.equalsIgnoreCase(userEvent.getEmail())) {
                                eventList.add(userEvent);
                            }
                        }
                    }
                    // The adapter gets the filtered list on each change, including an empty list
                    // when nothing matches.
                    mAdapter.swap(eventList);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Reports a failed or refused read as a toast with the database error message;
                    // the list is left as it was.
                    Utils.showCustomToast(getActivity(), databaseError.getMessage(), R.color.colorPrimary);
                }
            });

        }else{
            Utils.showCustomToast(getActivity(),"Failed to connect to network !",R.color.colorPrimary);
        }
    }
    /**
     * Returns the position of the first item whose text equals myString, ignoring case, and 0 when
     * none does. For example, with items "Male", "Female", the value "female" gives 1, while
     * "Other" gives 0 and so selects the first item.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index=0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index=i;
                break;
            }
        }

        return index;
    }
    /**
     * Forwards the URI to the host activity; does nothing between onDetach and the next onAttach,
     * when mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails at attach time when the host activity does not implement
     * OnFragmentInteractionListener, rethrowing with a message that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Removes both database listeners so they stop updating views once those views are gone; the
     * removal uses the same paths and orderByValue ordering that were used to register them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (eventsListener != null) {
            FirebaseDatabase.getInstance().getReference("user_events").orderByValue().removeEventListener(eventsListener);
        }
        if (userListener != null) {
            FirebaseDatabase.getInstance().getReference("salon_users").orderByValue().removeEventListener(userListener);
        }
    }

    /**
     * Clearing the listener keeps the fragment from holding the detached activity and makes
     * onButtonPressed a no-op.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * Left empty; the TextWatcher interface requires it, and only afterTextChanged reacts to
     * edits.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Left empty for the same reason as beforeTextChanged.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Any change to the name, email or mobile field re-enables the save button.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        save.setEnabled(true);
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the URI it receives.
         */
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Copies the cached profile from preferences into the header views, the form and localUser,
     * and decides which fields stay editable. It ends by starting UserLoadTask for non-anonymous
     * users, so it must run after the form widgets are bound.
     */
    private void userInformation(){
        String userName="User";
        String userPhoto="";
        String userCover="";
        String userprovide="Anonymous User";
        String gender ="";String location="";String mobile="";
        boolean isOrg =false;
        // If preferences were never loaded, the defaults above are used, matching the defaults
        // passed to each getString.
        if (preferences != null) {
            userName =preferences.getString("USER_NAME", "User");
            userEmail= preferences.getString("USER_EMAIL", "user@email.com");
            userPhoto = preferences.getString("USER_PHOTO", "");
            userCover = preferences.getString("USER_COVER", "");
            userprovide = preferences.getString("USER_PROVIDER", "Anonymous User");
            gender = preferences.getString("USER_GENDER", "");
            location = preferences.getString("USER_LOCATION", "");
            isOrg = preferences.getBoolean("USER_HOST",false);
            mobile  = preferences.getString("USER_PHONE", "");
        }
        // Only ever checks the box; when USER_HOST is false the box keeps its inflated state.
        if(isOrg){
            isOrganizer.setChecked(true);
        }
        // The provider string is shown as the role line under the name and recorded on localUser.
        if(userprovide!=null && !"".equalsIgnoreCase(userprovide)){
            userpagerole.setText(userprovide);
            localUser.setProvider(userprovide);
        }
        // Only the untouched default value counts as "no name"
        if(userName ==null || "".equalsIgnoreCase(userName) || userName == "User" ){
            userpagename.setText("Photographer");
            contentnameE.setEnabled(true);
        }else{
            userpagename.setText(userName);
            contentnameE.setText(userName);
            contentnameE.setEnabled(false);
        }
        // The email field is disabled in both branches, and localUser only gets an email when the
        // stored value differs from the default.
        if(userEmail==null || "".equalsIgnoreCase(userEmail) || userEmail == "user@email.com" ){
            userpageemail.setText("user@email.com");
            contentemail.setText("user@email.com");
            contentemail.setEnabled(false);
        }else{
            userpageemail.setText(userEmail);
            contentemail.setText(userEmail);
            contentemail.setEnabled(false);
            localUser.setEmail(userEmail);
        }
        // A stored gender is selected and then locked, while a stored location is selected but the
        // country spinner stays editable.
        if(gender!=null && !"".equalsIgnoreCase(gender)){
            contentgender.setSelection(getIndex(contentgender,gender));
            contentgender.setEnabled(false);
            localUser.setGender(gender);
        }else{
            contentgender.setEnabled(true);
        }
        if(location!=null && !"".equalsIgnoreCase(location)){
            contentcountry.setSelection(getIndex(contentcountry,location));
            contentcountry.setEnabled(true);
            localUser.setLocation(location);
        }else{
            contentcountry.setEnabled(true);
        }

        //Set photo if available
        if(userPhoto==null || "".equalsIgnoreCase(userPhoto)){
            // No stored photo means the bundled placeholder avatar is shown.
            userpageprofile.setImageResource(R.drawable.man);
        }else{
            // The stored value is treated as a URI and loaded by Picasso straight into the rounded
            // view; an IllegalArgumentException is printed and the view is left as it was.
            try {
                localUser.setProfilepic(userPhoto);
                Uri imageUri = Uri.parse(userPhoto);
                if (imageUri != null) {
                    Picasso.with(getContext())
                            .load(imageUri)
                            .into(userpageprofile);
                } else {
                    userpageprofile.setImageResource(R.drawable.man);
                }
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }

        }
        // The cover is loaded through targetCover instead of straight into the view, so a failed
        // download falls back to the default header image.
        if(userCover==null || "".equalsIgnoreCase(userCover)){
            userpagecover.setImageResource(R.drawable.anonheaderbg);
        }else{
            try {
                localUser.setCoverpic(userCover);
                Uri imageUri = Uri.parse(userCover);
                if (imageUri != null) {
                    Picasso.with(getContext())
                            .load(imageUri)
                            .into(targetCover);
                } else {
                    userpagecover.setImageResource(R.drawable.anonheaderbg);
                }
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        // Only non-anonymous users are looked up in "salon_users"; isWelcome is set first so the
        // first match shows the welcome toast.
        if(userprovide!=null && !"Anonymous User".equalsIgnoreCase(userprovide)){
            isWelcome=true;
            UserLoadTask task = new UserLoadTask(getContext(),userEmail);
            task.execute("");
        }

    }
    /**
     * Parses dateInString with formatter and sets the picker's year, month and day from it, with
     * no change listener; an unparseable string is printed and leaves the picker unchanged.
     */
    private void setDate(String dateInString,DatePicker dpResult){
        Date date;
        try {
            Calendar mydate = new GregorianCalendar();
            date = formatter.parse(dateInString);
            mydate.setTime(date);
            dpResult.init(mydate.get(Calendar.YEAR), mydate.get(Calendar.MONTH), mydate.get(Calendar.DAY_OF_MONTH), null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stored in a field because Picasso holds Target objects only weakly; a local anonymous target
     * could be collected before the cover finishes loading.
     */
    private Target targetCover = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A loaded bitmap replaces the cover image.
            userpagecover.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure the default header background is shown.
            userpagecover.setImageResource(R.drawable.anonheaderbg);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Blends two colors together based on the provided ratio.
     * @param color1 first color
     * @param color2 second color
     * @param ratio 0 = full color1, 1 = full color2
     */
    private static int blendColors(int color1, int color2, float ratio) {

        // Each channel is a weighted average of the two colors. For example, blending toolbarColor
        // (red 3, green 169, blue 244) with black at ratio 0.5 gives red 1.5, green 84.5 and blue
        // 122, which truncate to (1, 84, 122).
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color2) * ratio) + (Color.red(color1) * inverseRatio);
        float g = (Color.green(color2) * ratio) + (Color.green(color1) * inverseRatio);
        float b = (Color.blue(color2) * ratio) + (Color.blue(color1) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
    /**
     * Runs after onCreateView, so getView() returns the inflated layout whose text views get the
     * thin Roboto font.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Change TextView font of the custom fragment layout
        FontChangeCrawler fontChanger =new FontChangeCrawler(getContext().getAssets(), "fonts/RobotoThin.ttf");
        fontChanger.replaceFonts((ViewGroup) this.getView());
        // Lets the fragment take part in the activity's options menu.
        this.setHasOptionsMenu(true);
    }
    /**
     * Animates the status bar and action bar from the stored toolbarColor toward toolbarToColor,
     * then updates the recents-screen entry with the app name, the given bitmap and toolbarColor.
     */
    private static void tintSystemBars(final int toolbarToColor, final ActionBar actionBar, final Window window, final Bitmap myBitmap ,final Activity activity) {
        //---------------Bar color setting -------------//
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {

                // Runs from 0 to 1 over the animation and is used as the blend ratio, so the bars
                // start at the stored color and end at the target.
                float position = animation.getAnimatedFraction();
                int blended = blendColors(toolbarColor, toolbarToColor, position);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Status bar coloring needs API level 21 or higher; on older devices only the
                    // action bar changes.
                    window.setStatusBarColor(blended);

                }
                ColorDrawable background = new ColorDrawable(blended);
                // A null action bar skips the background change while the status bar is still
                // tinted.
                if (actionBar != null)
                    actionBar.setBackgroundDrawable(background);

                statusBarColor=toolbarToColor;
                toolbarColor = toolbarToColor;
            }
        });
        // The color transition lasts 6000 ms.
        anim.setDuration(6000).start();

        //---------------change the recent bar color ------------//
        ActivityManager.TaskDescription taskDesc = null;
        // TaskDescription and setTaskDescription also need API level 21, so both are guarded; on
        // older devices taskDesc stays null and is never passed on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            taskDesc = new ActivityManager.TaskDescription("Salon", myBitmap, toolbarColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setTaskDescription(taskDesc);
        }
    }
    /**
     * Registers a persistent listener on "salon_users" for the given email and updates the form
     * from the matching record. The inner class reaches the fragment's views and fields, so
     * results go straight into them instead of through onPostExecute.
     */
    public class UserLoadTask  extends AsyncTask<String,Void,String> {
        Context context;
        String email;
        /**
         * The context is stored but not read by the shown code; the email decides which record is
         * used.
         */
        public UserLoadTask(Context context,String email) {
            this.context=context;
            this.email=email;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // doInBackground only registers the listener and returns at once; the updates happen
            // later in onDataChange, once for the current data and again on every change.
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("salon_users");
            // A null or empty email registers nothing, so userListener stays null and
            // onDestroyView skips it.
            if(email!=null && !"".equalsIgnoreCase(email)) {
                userListener = databaseReference.orderByValue().addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Scans every user record and stops at the first whose email equals the
                        // wanted one, ignoring case; records without an email are skipped.
                        for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                            User value = noteDataSnapshot.getValue(User.class);
                            if (value != null && value.getEmail() != null) {
                                if (value.getEmail().equalsIgnoreCase(email)) {
                                    found = true;
                                    dbRetrievedUser = value;
                                    // An empty gender in the record does not clear the spinner; it
                                    // only makes it editable.
                                    if (dbRetrievedUser.getGender() != null && !"".equalsIgnoreCase(dbRetrievedUser.getGender())) {
                                        contentgender.setSelection(getIndex(contentgender, dbRetrievedUser.getGender()));
                                    } else {
                                        contentgender.setEnabled(true);
                                    }
                                    if (dbRetrievedUser.getLocation() != null && !"".equalsIgnoreCase(dbRetrievedUser.getLocation())) {
                                        contentcountry.setSelection(getIndex(contentcountry, dbRetrievedUser.getLocation()));
                                    } else {
                                        contentcountry.setEnabled(true);
                                    }
                                    // The phone from the database replaces whatever the field
                                    // holds. The listener stays registered until the view is
                                    // destroyed, so this repeats on each change to "salon_users".
                                    contentmobile.setText(dbRetrievedUser.getPhoneNumber());
                                    // The organizer checkbox follows the database value,
                                    // overriding the USER_HOST value applied by userInformation.
                                    isOrganizer.setChecked(dbRetrievedUser.getIsOrganizer());
                                    // getActivity() is checked because the callback can arrive
                                    // after the fragment has left its activity.
                                    if (getActivity() != null && isWelcome) {
                                        Utils.showCustomToast(getActivity(), "Welcome back !!", R.color.colorPrimary);
                                        isWelcome = false;
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                });
            }
            // The returned string goes to onPostExecute, which does nothing with it.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

}

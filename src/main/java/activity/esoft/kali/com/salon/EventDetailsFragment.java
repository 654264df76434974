/*
 * Shows one salon event read from the Firebase "event_details" node under the key in the fragment
 * arguments, and lets the event's creator change its dates and write it back. onCreateView wires
 * the views and calls loadData, whose listener fills the screen and then starts FetchParticipating
 * on "user_participating" and loadResultsData on "event_files". The matched event is held in
 * globalEvent, which click handlers, date pickers and the update button all read, so most actions
 * wait for that first match. The three Firebase listeners live in fields and are removed in
 * onDestroyView. Picked result files return through onActivityResult and go to UploadResults after
 * a type and size check.
 */
package activity.esoft.kali.com.salon;

import activity.esoft.kali.com.salon.extras.FontChangeCrawler;
import activity.esoft.kali.com.salon.tools.ResultsFetchAdapter;
import activity.esoft.kali.com.salon.utils.RealPathUtil;
import activity.esoft.kali.com.salon.utils.UploadResults;
import activity.esoft.kali.com.salon.utils.UserParticipating;
import activity.esoft.kali.com.salon.utils.Utils;
import activity.esoft.kali.com.salon.vos.Event;
import activity.esoft.kali.com.salon.vos.FileVo;
import activity.esoft.kali.com.salon.vos.Participating;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.navigationliveo.NavigationLiveo;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import jp.wasabeef.richeditor.RichEditor;

/**
 * The host activity must be a NavigationLiveo, because onCreateView casts to it to set the title,
 * and it must also implement OnFragmentInteractionListener, or onAttach throws. Most view fields
 * are assigned in onCreateView, while some, such as the upload cards and resultsText, are only
 * looked up inside loadData when the signed-in user created the event. Until then those fields
 * stay null.
 */
public class EventDetailsFragment extends Fragment {
    private static final String TAG = "EventDetails";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes passed to requestPermissions by checkForPermissions. The write code goes with
     * the phone-state plus write request and the read code with the phone-state plus read request.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL = 11;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 12;
    /**
     * Request codes for the file chooser. onActivityResult maps 2926 to the extension "xlsx" and
     * 2930 to "pdf", and checkAndUploadFile then requires the picked path to end with that
     * extension.
     */
    private static final int PICKFILE_REQUEST_CODE_XL = 2926;
    private static final int PICKFILE_REQUEST_CODE_PDF = 2930;

    private static final int PLUS_ONE_REQUEST_CODE = 0;
    private final String PLUS_ONE_URL = "http://developer.android.com";
    /**
     * Text views filled by loadData's listener. In email mode only eventName, hostedByClub,
     * startDate and lastDate are set, and the sections around the rest are hidden.
     */
    private TextView eventName, hostedByClub, comments, startDate, lastDate, judgeDay, resultDay, medalsAndAwards, awardsText, otherSections, otherRecognitions,
            entryFee, discount, emailId, mobileNos, url, termsAndConditions, noOfParticipating;
    private WebView emailBody;
    Button email, pinBtn, sharebtn, updatebtn, buttonAttending, addCalendarBtn, openWebSiteBtn;
    CardView emailBigCard, callBigCard;
    ImageButton emailBigBtn,callBigBtn;
    LinearLayout commentslinear,  urllinear, mobilelinear, emaillinear,  termslinear,
            awardslinear, judgelinear, resultlinear, partici, particiImageInner;
    private String mParam1;
    private String mParam2;
    /**
     * Null until loadData's listener matches the selected key. The contact, calendar and browser
     * actions check it for null and return early. The date pickers change its dates in memory
     * only, and nothing is stored until the update button writes the whole object.
     */
    private Event globalEvent;
    /**
     * Kept so that each listener can be removed before a new one is added and again in
     * onDestroyView. Removal is done on the same path with the same orderByValue query used when
     * adding.
     */
    private ValueEventListener eventListener, resultsListener, participantsListener;
    private TextView subtextExtraForClub;
    private FrameLayout frameColor, frameJourn, frameNature, frameTravel, frameBw, frameCreative, frameFiap, framePsa,
            frameFip, frameIcs, frameISF, frameIup, frameGPU, frameRPS, framePSV;
    /**
     * The first three are read from default shared preferences in onCreateView and become empty
     * strings when a key is absent. The last two are copied from the matched event in its
     * non-email branch.
     */
    private String loggedInUserEmailId, loggedInUserProfilePic, loggedInUserProvide, globalMobNos, globalEmails;
    String userCreatedEmailId;
    private ProgressBar loadImgProgress;
    private Dialog progress;
    /**
     * Read from the arguments under the literal key "SELECTED_EVENT_KEY", not under ARG_PARAM1. A
     * null or empty value stops loading and shows a toast instead.
     */
    private String SELECTED_EVENT_KEY;
    private SlidingUpPanelLayout mLayout;
    private StorageReference mStorageRef;
    View view;
    private OnFragmentInteractionListener mListener;
    ProgressDialog updateProgDia;
     SharedPreferences prefs;
    /**
     * Set true when an event matches and reset right after FetchParticipating and loadResultsData
     * are started, so each matching callback starts them once.
     */
    private boolean fetch = false;
    /**
     * The framework needs a public no-argument constructor to re-create the fragment, so values
     * arrive through setArguments instead.
     */
    public EventDetailsFragment() {
    }

    /**
     * Stores the two values under "param1" and "param2". The event key that onCreateView reads is
     * stored under a different name, so a caller that wants an event loaded must also put
     * "SELECTED_EVENT_KEY" into the arguments.
     */
    public static EventDetailsFragment newInstance(String param1, String param2) {
        EventDetailsFragment fragment = new EventDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    ImageButton startDateButton, lastDateButton, judgeDateButton, resultDayButton, emailPop;

    /**
     * Formats the dates picked by the date buttons as two-digit day, two-digit month and
     * four-digit year, the same pattern dateFormat uses for loaded dates. The two fields therefore
     * show the same text form either way.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:MM");

    /**
     * One field shared by all four date buttons. Each click builds and shows a new dialog and
     * replaces the previous reference.
     */
    private DatePickerDialog fromDatePickerDialog;
    private ImageView headerImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Movement threshold in pixels, set in onCreateView to 20 density-independent pixels times the
     * screen density, so a density of 2.0 gives 40 pixels.
     */
    float MOVE_THRESHOLD_DP;
    /**
     * State shared by the successive touch events of one gesture on the email WebView: whether the
     * finger moved beyond the threshold, and where it went down.
     */
    final Boolean mMoveOccured[] = new Boolean[1];
    final float mDownPosX[] = new float[1];
    final float mDownPosY[] = new float[1];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        view = inflater.inflate(R.layout.fragment_event_details, container, false);
        ((NavigationLiveo) getActivity()).getSupportActionBar().setTitle("Salon Details ");
        // The view must be focusable and hold focus so that the key listener below receives the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // Back collapses the sliding panel when it is expanded or anchored and consumes the key.
        // In any other panel state the listener returns false, so back is handled by the activity
        // as usual.
        view.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                boolean handled = false;
                if( keyCode == KeyEvent.KEYCODE_BACK && mLayout != null &&
                        ( mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                                ||
                                mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED ) ) {

                    mLayout.setPanelState( SlidingUpPanelLayout.PanelState.COLLAPSED );

                    handled = true;
                }
                return handled;
            }
        } );

        // Hidden until the first layout pass, because circularRevealActivity needs the real width
        // and height and those are zero before layout.
        view.setVisibility(View.INVISIBLE);
        MOVE_THRESHOLD_DP = 20 * getContext().getResources().getDisplayMetrics().density;
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // The listener removes itself after its first call, so the reveal runs once even
            // though global layout fires again on later changes.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    circularRevealActivity();
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        // The signed-in user's email, provider and picture come from default shared preferences.
        // The email decides edit rights in loadData, and the picture decides whether attendance
        // can be recorded.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());


        loggedInUserEmailId = prefs.getString("USER_EMAIL", "");
        loggedInUserProvide = prefs.getString("USER_PROVIDER", "");
        loggedInUserProfilePic = prefs.getString("USER_PHOTO", "");
        // Root of Firebase Storage. downloadFromPath resolves banner names under
        // "bannerImages/images/" from it.
        mStorageRef = FirebaseStorage.getInstance().getReference();
        particiImageInner = (LinearLayout) view.findViewById(R.id.particiImageInner);
        partici = (LinearLayout) view.findViewById(R.id.partici);
        noOfParticipating = (TextView) view.findViewById(R.id.noOfParticipating);
        emailBigCard = (CardView) view.findViewById(R.id.emailBigCard);
        emailBigBtn = (ImageButton) view.findViewById(R.id.emailBigBtn);
        // The card and the button beside it both call contactEmail with globalEvent as read at
        // click time, so a click before the event loads returns at the null check.
        emailBigCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactEmail(v, globalEvent);
            }
        });
        emailBigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactEmail(v, globalEvent);
            }
        });
        // Same wiring as the email card, but calling contactPhone.
        callBigCard = (CardView) view.findViewById(R.id.callBigCard);
        callBigBtn = (ImageButton) view.findViewById(R.id.callBigBtn);
        callBigCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactPhone(v, globalEvent);
            }
        });

        callBigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactPhone(v, globalEvent);
            }
        });


        addCalendarBtn = (Button) view.findViewById(R.id.addCalendarBtn);

        // globalEvent is read when the button is clicked. createCalendarEntry does nothing while
        // it is still null.
        addCalendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCalendarEntry(globalEvent);
            }
        });

        openWebSiteBtn = (Button) view.findViewById(R.id.openWebSiteBtn);

        openWebSiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBrowser();
            }
        });

        // Containers that the email-mode branch of loadData hides. The normal branch never changes
        // their visibility.
        urllinear = (LinearLayout) view.findViewById(R.id.urllinear);
        mobilelinear = (LinearLayout) view.findViewById(R.id.mobilelinear);
        emaillinear = (LinearLayout) view.findViewById(R.id.emaillinear);
        termslinear = (LinearLayout) view.findViewById(R.id.termslinear);
        awardslinear = (LinearLayout) view.findViewById(R.id.awardslinear);
        judgelinear = (LinearLayout) view.findViewById(R.id.judgelinear);
        resultlinear = (LinearLayout) view.findViewById(R.id.resultlinear);
        commentslinear = (LinearLayout) view.findViewById(R.id.commentslinear);

        bannerframe = (FrameLayout) view.findViewById(R.id.bannerframe);
        updatelay = (LinearLayout) view.findViewById(R.id.updatelay);

        eventName = (TextView) view.findViewById(R.id.eventName);
        hostedByClub = (TextView) view.findViewById(R.id.hostedByClub);
        subtextExtraForClub = (TextView) view.findViewById(R.id.subtextExtraForClub);
        comments = (TextView) view.findViewById(R.id.comments);
        startDate = (TextView) view.findViewById(R.id.startDate);
        lastDate = (TextView) view.findViewById(R.id.lastDate);
        judgeDay = (TextView) view.findViewById(R.id.judgeDay);
        resultDay = (TextView) view.findViewById(R.id.resultDay);
        medalsAndAwards = (TextView) view.findViewById(R.id.medalsAndAwards);
        awardsText = (TextView) view.findViewById(R.id.awardsText);
        otherSections = (TextView) view.findViewById(R.id.otherSections);
        otherRecognitions = (TextView) view.findViewById(R.id.otherRecognitions);
        entryFee = (TextView) view.findViewById(R.id.entryFee);
        discount = (TextView) view.findViewById(R.id.discount);
        emailId = (TextView) view.findViewById(R.id.emailId);
        mobileNos = (TextView) view.findViewById(R.id.mobileNos);
        url = (TextView) view.findViewById(R.id.url);
        termsAndConditions = (TextView) view.findViewById(R.id.termsAndConditions);
        // Wide view port and both scroll bars let the HTML mail body be viewed at its own width
        // and scrolled inside the card.
        emailBody = (WebView) view.findViewById(R.id.emailBody);
        emailBody.getSettings().setUseWideViewPort(true);
        emailBody.setVerticalScrollBarEnabled(true);
        emailBody.setHorizontalScrollBarEnabled(true);
        emailBody.setEnabled(false);
        // Treats a gesture as a tap only when neither axis moved more than the threshold from the
        // down point. With a threshold of 40, going down at (100,100) and lifting at (130,105)
        // opens the dialog, while lifting at (145,100) moves 45 on the x axis and does not.
        // Returning false leaves every event to the WebView as well, so scrolling still works.
        emailBody.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mMoveOccured[0] = false;
                        mDownPosX[0] = event.getX();
                        mDownPosY[0] = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX() - mDownPosX[0]) > MOVE_THRESHOLD_DP
                                || Math.abs(event.getY() - mDownPosY[0]) > MOVE_THRESHOLD_DP) {
                            mMoveOccured[0] = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!mMoveOccured[0]) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.email_view, null);
                            dialogBuilder.setView(dialogView);
                            final RichEditor editText = (RichEditor) dialogView.findViewById(R.id.emailContentPop);
                            // eventFinalEmail holds the HTML body of the loaded event and is null
                            // until loadData has matched one.
                            editText.setHtml(eventFinalEmail);
                            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.setTitle("Salon Email");
                            alertDialog.show();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });


        // Badge frames for known recognitions and sections. loadData only ever sets them to
        // VISIBLE and never hides them again.
        headerImg = (ImageView) view.findViewById(R.id.headerImg);
        frameFiap = (FrameLayout) view.findViewById(R.id.frameFiap);
        framePsa = (FrameLayout) view.findViewById(R.id.framePsa);
        frameFip = (FrameLayout) view.findViewById(R.id.frameFip);
        frameIcs = (FrameLayout) view.findViewById(R.id.frameICS);
        frameIup = (FrameLayout) view.findViewById(R.id.frameIup);
        frameISF = (FrameLayout) view.findViewById(R.id.frameISF);
        frameGPU = (FrameLayout) view.findViewById(R.id.frameGPU);
        frameRPS = (FrameLayout) view.findViewById(R.id.frameRPS);
        framePSV = (FrameLayout) view.findViewById(R.id.framePSV);

        frameColor = (FrameLayout) view.findViewById(R.id.frameColor);
        frameBw = (FrameLayout) view.findViewById(R.id.frameBw);
        frameJourn = (FrameLayout) view.findViewById(R.id.frameJourn);
        frameNature = (FrameLayout) view.findViewById(R.id.frameNature);
        frameTravel = (FrameLayout) view.findViewById(R.id.frameTravel);
        frameCreative = (FrameLayout) view.findViewById(R.id.frameCreative);

        // Shown by loadData before a banner download starts and hidden by downloadFromPath once
        // the image is handed to Picasso or the Storage lookup fails.
        this.loadImgProgress = (ProgressBar) view.findViewById(R.id.loadImgProgress);

        this.email = (Button) view.findViewById(R.id.email);
        this.pinBtn = (Button) view.findViewById(R.id.pinBtn);
        this.sharebtn = (Button) view.findViewById(R.id.sharebtn);
        this.updatebtn = (Button) view.findViewById(R.id.updatebtn);
        this.startDateButton = (ImageButton) view.findViewById(R.id.startDateButton);


        // The dialog opens at today's date, not the event's current date. Calendar.set with year,
        // month and day keeps the current time of day, so the stored Date carries the clock time
        // at picking. The change only goes into globalEvent in memory and shows the update button;
        // nothing is saved until the update is confirmed.
        this.startDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        startDate.setText(formatter.format(newDate.getTime()));
                        if (globalEvent != null) {
                            globalEvent.setStartDate(newDate.getTime());
                        }
                        updatebtn.setVisibility(View.VISIBLE);
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();


            }
        });
        this.lastDateButton = (ImageButton) view.findViewById(R.id.lastDateButton);
        // Same flow as the start date picker, writing into lastDate and globalEvent's last date.
        this.lastDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        lastDate.setText(formatter.format(newDate.getTime()));
                        if (globalEvent != null) {
                            globalEvent.setLastDate(newDate.getTime());
                        }

                        updatebtn.setVisibility(View.VISIBLE);
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });

        // The adapter starts on the initial empty list. loadResultsData later creates a new list
        // and hands it to the adapter through swap. Nested scrolling is off so the list scrolls
        // with the surrounding layout instead of on its own.
        recycler_view_results = (RecyclerView) view.findViewById(R.id.recycler_view_results);
        resultsAdapter = new ResultsFetchAdapter(resultsList, getContext());
        RecyclerView.LayoutManager mLayoutManagerResults = new LinearLayoutManager(getContext());
        recycler_view_results.setNestedScrollingEnabled(false);
        recycler_view_results.setLayoutManager(mLayoutManagerResults);
        recycler_view_results.setItemAnimator(new DefaultItemAnimator());
        recycler_view_results.setAdapter(resultsAdapter);

        this.judgeDateButton = (ImageButton) view.findViewById(R.id.judgeDateButton);

        // Same flow as the start date picker, for the judging day.
        this.judgeDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        judgeDay.setText(formatter.format(newDate.getTime()));
                        if (globalEvent != null) {
                            globalEvent.setJudgeDay(newDate.getTime());
                        }
                        updatebtn.setVisibility(View.VISIBLE);
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });


        this.emailPop = (ImageButton) view.findViewById(R.id.emailPop);

        // Opens the same read-only email dialog as a tap on the WebView, without the movement
        // check.
        this.emailPop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.email_view, null);
                dialogBuilder.setView(dialogView);
                final RichEditor editText = (RichEditor) dialogView.findViewById(R.id.emailContentPop);
                editText.setHtml(eventFinalEmail);
                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setTitle("Salon Email");
                alertDialog.show();

            }
        });

        this.resultDayButton = (ImageButton) view.findViewById(R.id.resultDayButton);

        // Same flow as the start date picker, for the result day.
        this.resultDayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        resultDay.setText(formatter.format(newDate.getTime()));
                        if (globalEvent != null) {
                            globalEvent.setResultDay(newDate.getTime());
                        }
                        updatebtn.setVisibility(View.VISIBLE);
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });

        // Asks for confirmation, then writes the in-memory globalEvent, including any dates picked
        // since loading. The button becomes visible in loadData only for the event's creator, and
        // after any date pick.
        this.updatebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Update")
                        .setMessage("Are you sure you want to update this event?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (Utils.isOnline(getContext())) {
                                    showProgress(true);
                                    // Writes the whole event object under its key in
                                    // event_details, replacing what was stored there. The progress
                                    // dialog is closed when the write completes, and an error is
                                    // shown in a toast.
                                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("event_details");
                                    databaseReference.child(globalEvent.getKey()).setValue(globalEvent,
                                            ((error, ref) -> {
                                                showProgress(false);
                                                if (error != null) {
                                                    Utils.showCustomToast(getActivity(), "Failed to update event !", R.color.colorPrimary);
                                                }
                                            }));
                                } else {
                                    // No dialog was opened on this path, so showProgress(false)
                                    // only dismisses one left from an earlier update, or does
                                    // nothing when none was ever created.
                                    showProgress(false);
                                    Utils.showCustomToast(getActivity(), "Failed to connect to network !", R.color.colorPrimary);
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        buttonAttending = (Button) view.findViewById(R.id.buttonAttending);

        // Expanding the panel disables share, pin and email, and collapsing enables them again.
        // Other states, such as anchored, leave them as they were.
        mLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState != null && newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    EventDetailsFragment.this.sharebtn.setEnabled(false);
                    EventDetailsFragment.this.pinBtn.setEnabled(false);
                    EventDetailsFragment.this.email.setEnabled(false);
                } else if (newState != null && newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    EventDetailsFragment.this.sharebtn.setEnabled(true);
                    EventDetailsFragment.this.pinBtn.setEnabled(true);
                    EventDetailsFragment.this.email.setEnabled(true);
                }
            }
        });

        // A missing or empty key only shows a toast. The reveal animation still runs, on a screen
        // that stays unfilled.
        if (getArguments() != null) {
            SELECTED_EVENT_KEY = getArguments().getString("SELECTED_EVENT_KEY");
        }
        if (SELECTED_EVENT_KEY != null && !"".equalsIgnoreCase(SELECTED_EVENT_KEY)) {
            if (Utils.isOnline(getContext())) {
                loadData(SELECTED_EVENT_KEY);
            } else {
                Utils.showCustomToast(getActivity(), "Failed to connect to network !", R.color.colorPrimary);
            }
        } else {
            Utils.showCustomToast(getActivity(), "No Salon event selected", R.color.colorPrimary);
        }

        // Marks the button as attending locally and then, when allowed, starts UserParticipating
        // with status "ATTENDING", the same status FetchParticipating later looks for to restore
        // this look.
        buttonAttending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonAttending.
                        setBackground(getContext().getResources().getDrawable(
                                R.drawable.border_button_green));
                buttonAttending.setTextColor(getContext().getResources().getColor(R.color.allbg));
                buttonAttending.setEnabled(false);

                // The button turns green and disabled before this check, even when nothing is
                // recorded. Participation is stored only for a loaded event and for users with a
                // saved profile picture.
                if (globalEvent != null && loggedInUserProfilePic != null && !"".equalsIgnoreCase(loggedInUserProfilePic)) {
                    new UserParticipating(getContext(), loggedInUserEmailId, globalEvent.getKey(), loggedInUserProfilePic, "ATTENDING").execute("");
                } else {
                    Snackbar.make(v, "User opinion not recorded. Only recorded for Facebook and Google Users", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        });
        return (view);
    }

    private void openBrowser() {
        if (globalEvent != null && !globalEvent.isEmailMode()) {
            Snackbar.make(view, "Opening Organizer's Page...", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            String url = globalEvent.getUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } else if (globalEvent != null && globalEvent.isEmailMode()) {
            openWebSiteBtn.setEnabled(false);
        }
    }

    /**
     * Wraps a Date in a Calendar for the default time zone. Its getTimeInMillis equals the Date's
     * own millisecond value.
     */
    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Hands a new entry to the calendar app through an insert intent. It starts at the start date,
     * ends at the last date, uses the event name in title and description, and marks the time as
     * busy. Nothing happens before an event has loaded.
     */
    private void createCalendarEntry(Event globalEvent) {
        if (globalEvent != null) {
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, toCalendar(globalEvent.getStartDate()).getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, toCalendar(globalEvent.getLastDate()).getTimeInMillis())
                    .putExtra(CalendarContract.Events.TITLE, "Reminder:" + globalEvent.getEventName())
                    .putExtra(CalendarContract.Events.DESCRIPTION, "Reminder to participate in Salon " + globalEvent.getEventName())
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, "")
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                    .putExtra(Intent.EXTRA_EMAIL, globalEvent.getEmailId());
            startActivity(intent);
        }
    }

    /**
     * Tints the drawable with a multiply filter, sets it as the left compound drawable and uses
     * the same color for the text. Here color is a color value, not a resource id.
     */
    public void setButtonColor(Context context, int draw, int color, Button btn) {
        Drawable mDrawable = context.getResources().getDrawable(draw);
        mDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        btn.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
        btn.setTextColor(color);
    }


    /**
     * Unlike the overload above, color here is a resource id that is resolved through the context.
     */
    public void setButtonColor(int color, Button btn) {
        btn.setBackgroundColor(getContext().getResources().getColor(color));
    }


    /**
     * Reveals the whole view from its center. For a 1080 by 1920 view the center is (540, 960) and
     * the final radius is 1920, more than the distance of about 1101 to each corner, so the circle
     * covers everything. Below Lollipop the view just becomes visible without animation.
     */
    private void circularRevealActivity() {

        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;

        float finalRadius = Math.max(view.getWidth(), view.getHeight());
        Animator circularReveal = null;
        // create the animator for this view (the start radius is zero)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circularReveal =
                    ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
            circularReveal.setDuration(1000);
        }

        // make the view visible and start the animation
        view.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circularReveal.start();
        }


    }

    /**
     * Each show builds a new dialog and keeps only the newest in updateProgDia, so a hide
     * dismisses the most recent one. Hiding before any show does nothing because the field is
     * null.
     */
    private void showProgress(final boolean show) {
        if (show) {
            updateProgDia = new ProgressDialog(getActivity());
            updateProgDia.setMessage("Updating Event details... Please wait");
            updateProgDia.show();
        } else {
            if (updateProgDia != null) {
                updateProgDia.dismiss();
            }
        }
    }

    /**
     * Keeps the files whose event key equals eventKey, ignoring case, and that have a file path,
     * then hands them to the adapter. A new list is created per call and refilled on every
     * callback, so repeated callbacks never duplicate rows. A cancelled read is ignored and leaves
     * the list as it was.
     */
    private void loadResultsData(String eventKey) {
        if (eventKey != null && !"".equalsIgnoreCase(eventKey)) {
            if (Utils.isOnline(getContext())) {
                resultsList = new ArrayList<>();
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("event_files");
                // The whole event_files node is read and filtered on the device. The listener of an
                // earlier call is removed first.
                if (resultsListener != null) {
                    databaseReference.orderByValue().removeEventListener(resultsListener);
                }
                // addValueEventListener delivers the current data once and again after every
                // change under "event_files", so the list follows new uploads while the listener
                // is attached.
                resultsListener = databaseReference.orderByValue().addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        resultsList.clear();
                        for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                            FileVo file = noteDataSnapshot.getValue(FileVo.class);
                            if (file != null && file.getFilePath() != null && file.getEventKey() != null && eventKey.equalsIgnoreCase(file.getEventKey())) {
                                resultsList.add(file);
                            }

                        }
                        resultsAdapter.swap(resultsList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            } else {
                Utils.showCustomToast(getActivity(), "Failed to connect to network !", R.color.colorPrimary);
            }
        } else {
            Utils.showCustomToast(getActivity(), "An unknown error occured", R.color.colorPrimary);
        }

    }

    /**
     * Opens a waiting dialog and listens on all of "event_details". Every change there runs the
     * callback again, which refills the screen and sets fetch, so participants and results are
     * reloaded as well. Those two loaders remove their earlier listeners before adding new ones.
     */
    private void loadData(String key) {
        progress = Utils.showCalendarDialog(getContext());
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("event_details");
        // The whole event_details node is read and filtered on the device. The key is matched
        // case-insensitively. The loop stops at the first match, so at most one event fills the
        // screen per callback. The listener is removed when the view is destroyed.
        eventListener = databaseReference.orderByValue().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                    final Event event = noteDataSnapshot.getValue(Event.class);
                    // Events are split in two: normal events fill every field and get the edit and
                    // upload controls, while email-mode events show only the basic fields and the
                    // mail body.
                    if (event != null && event.getKey() != null && event.getKey().equalsIgnoreCase(key) && !event.isEmailMode()) {
                        Log.d(TAG, "Matched key");
                        globalEvent = event;
                        fetch = true;
                        // The creator's email is compared with the signed-in user's further down
                        // to decide whether the edit and upload controls appear.
                        userCreatedEmailId = event.getCreaterEmailId();

                        eventName.setText(event.getEventName());
                        hostedByClub.setText(event.getHostedByClub());
                        subtextExtraForClub.setText(event.getSubtextExtraForClub());
                        comments.setText(event.getComments());
                        startDate.setText(dateFormat.format(event.getStartDate()));
                        lastDate.setText(dateFormat.format(event.getLastDate()));
                        // A judge or result date that is not known yet leaves its field empty.
                        if (event.getJudgeDay() != null) {
                            judgeDay.setText(dateFormat.format(event.getJudgeDay()));
                        }
                        if (event.getResultDay() != null) {
                            resultDay.setText(dateFormat.format(event.getResultDay()));
                        }
                        medalsAndAwards.setText(event.getTotalMedals());
                        awardsText.setText(event.getAwardsText());
                        entryFee.setText(event.getEntryFee());
                        discount.setText(event.getDiscount());
                        emailId.setText(event.getEmailId());
                        mobileNos.setText(event.getMobileNos());
                        globalMobNos = event.getMobileNos();
                        globalEmails = event.getEmailId();
                        url.setText(event.getUrl());
                        termsAndConditions.setText(event.getTermsAndConditions());

                        // The body is kept both for the two email dialogs and for the inline
                        // WebView, which receives it as UTF-8 HTML.
                        eventFinalEmail = event.getEmailBody();
                        emailBody.loadData(event.getEmailBody(), "text/html; charset=utf-8", "UTF-8");
                        // A banner is only fetched when the event names one. Otherwise
                        // loadImgProgress stays as it was and the header keeps its layout image.
                        if (event.getImageUrl() != null && !"".equalsIgnoreCase(event.getImageUrl())) {
                            loadImgProgress.setVisibility(View.VISIBLE);
                            downloadFromPath(event.getImageUrl(), headerImg);
                        }

                        // Known section names, compared ignoring case, show their badge, and any
                        // other name is added to a comma-ended list. For example "Color",
                        // "Portrait" and "Sport" show frameColor and set the text
                        // "Portrait,Sport,". With no sections the text is empty.
                        String sectionOther = "";
                        if (event.getSections() != null && event.getSections().size() > 0) {
                            for (String sectionName : event.getSections()) {
                                if (sectionName != null && !"".equalsIgnoreCase(sectionName) && "COLOR".equalsIgnoreCase(sectionName)) {
                                    frameColor.setVisibility(View.VISIBLE);
                                } else if (sectionName != null && !"".equalsIgnoreCase(sectionName) && "JOURNALISM".equalsIgnoreCase(sectionName)) {
                                    frameJourn.setVisibility(View.VISIBLE);
                                } else if (sectionName != null && !"".equalsIgnoreCase(sectionName) && "NATURE".equalsIgnoreCase(sectionName)) {
                                    frameNature.setVisibility(View.VISIBLE);
                                } else if (sectionName != null && !"".equalsIgnoreCase(sectionName) && "TRAVEL".equalsIgnoreCase(sectionName)) {
                                    frameTravel.setVisibility(View.VISIBLE);
                                } else if (sectionName != null && !"".equalsIgnoreCase(sectionName) && "MONOCHROME".equalsIgnoreCase(sectionName)) {
                                    frameBw.setVisibility(View.VISIBLE);
                                } else if (sectionName != null && !"".equalsIgnoreCase(sectionName) && "CREATIVE".equalsIgnoreCase(sectionName)) {
                                    frameCreative.setVisibility(View.VISIBLE);
                                } else {
                                    sectionOther = sectionOther + sectionName + ",";
                                }
                            }
                        }
                        otherSections.setText(sectionOther);

                        // Same split for recognitions: nine known names each show a badge, and the
                        // rest are listed with a trailing comma. For example "PSA" and "XYZ" show
                        // framePsa and set the text "XYZ,".
                        String recogOther = "";
                        if (event.getRecognizedBy() != null && event.getRecognizedBy().size() > 0) {
                            for (String recogName : event.getRecognizedBy()) {
                                if (recogName != null && !"".equalsIgnoreCase(recogName) && "FIAP".equalsIgnoreCase(recogName)) {
                                    frameFiap.setVisibility(View.VISIBLE);
                                } else if (recogName != null && !"".equalsIgnoreCase(recogName) && "PSA".equalsIgnoreCase(recogName)) {
                                    framePsa.setVisibility(View.VISIBLE);
                                } else if (recogName != null && !"".equalsIgnoreCase(recogName) && "FIP".equalsIgnoreCase(recogName)) {
                                    frameFip.setVisibility(View.VISIBLE);
                                } else if (recogName != null && !"".equalsIgnoreCase(recogName) && "ICS".equalsIgnoreCase(recogName)) {
                                    frameIcs.setVisibility(View.VISIBLE);
                                } else if (recogName != null && !"".equalsIgnoreCase(recogName) && "ISF".equalsIgnoreCase(recogName)) {
                                    frameISF.setVisibility(View.VISIBLE);
                                } else if (recogName != null && !"".equalsIgnoreCase(recogName) && "IUP".equalsIgnoreCase(recogName)) {
                                    frameIup.setVisibility(View.VISIBLE);
                                } else if (recogName != null && !"".equalsIgnoreCase(recogName) && "GPU".equalsIgnoreCase(recogName)) {
                                    frameGPU.setVisibility(View.VISIBLE);
                                } else if (recogName != null && !"".equalsIgnoreCase(recogName) && "RPS".equalsIgnoreCase(recogName)) {
                                    frameRPS.setVisibility(View.VISIBLE);
                                } else if (recogName != null && !"".equalsIgnoreCase(recogName) && "PSV".equalsIgnoreCase(recogName)) {
                                    framePSV.setVisibility(View.VISIBLE);
                                } else {
                                    recogOther = recogOther + recogName + ",";
                                }
                            }
                        }
                        otherRecognitions.setText(recogOther);

                        // This button is wired to the matched event directly, unlike the big email
                        // card, which reads globalEvent at click time.
                        email.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                contactEmail(v, event);

                            }
                        });
                        // Pinned events are stored as a set of keys in shared preferences under
                        // "eventTagList". On load the pin is only turned on when this key is in
                        // the set.
                        Set<String> tagList = prefs.getStringSet("eventTagList", null);

                        if (tagList != null && tagList.contains(event.getKey())) {
                            pinBtn.setSelected(true);
                        }
                        // Toggles this event's key in the stored set and the button's selected
                        // state together. When no set exists yet, a new one holding just this key
                        // is stored.
                        pinBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Set<String> tagList = prefs.getStringSet("eventTagList", null);
                                if (tagList != null) {
                                    // The set from preferences must not be changed in place.
                                    tagList = new HashSet<>(tagList);
                                    if (tagList.contains(event.getKey())) {
                                        pinBtn.setSelected(false);
                                        tagList.remove(event.getKey());
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putStringSet("eventTagList", tagList);
                                        editor.apply();
                                        editor.commit();
                                    } else {
                                        pinBtn.setSelected(true);
                                        tagList.add(event.getKey());
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putStringSet("eventTagList", tagList);
                                        editor.apply();
                                        editor.commit();
                                    }
                                } else {
                                    tagList = new HashSet<>();
                                    pinBtn.setSelected(true);
                                    tagList.add(event.getKey());
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putStringSet("eventTagList", tagList);
                                    editor.apply();
                                    editor.commit();
                                }
                            }
                        });

                        // Shares plain text with the event name, hosting club, formatted last date
                        // and a store link built from this app's package name.
                        sharebtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, event.getEventName() + " - Salon hosted by " + event.getHostedByClub() + ". Last date of submission :"
                                        + dateFormat.format(event.getLastDate())
                                        + ". Read more to participate. Download Salon App - http://play.google.com/store/apps/details?id="
                                        + getContext().getPackageName()
                                );
                                shareIntent.setType("text/plain");
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                getContext().startActivity(Intent.createChooser(shareIntent, "send"));
                            }
                        });

                        // Edit controls appear only when both emails are non-empty and equal
                        // ignoring case. A user without a stored email never counts as the
                        // creator.
                        if (userCreatedEmailId != null && !"".equalsIgnoreCase(userCreatedEmailId) && loggedInUserEmailId != null && !"".equalsIgnoreCase(loggedInUserEmailId) && loggedInUserEmailId.equalsIgnoreCase(userCreatedEmailId)) {
                            EventDetailsFragment.this.startDateButton.setVisibility(View.VISIBLE);
                            EventDetailsFragment.this.lastDateButton.setVisibility(View.VISIBLE);
                            EventDetailsFragment.this.judgeDateButton.setVisibility(View.VISIBLE);
                            EventDetailsFragment.this.resultDayButton.setVisibility(View.VISIBLE);
                            EventDetailsFragment.this.updatebtn.setVisibility(View.VISIBLE);
                            // All four upload entry points open the system chooser for any type.
                            // The request code alone decides whether the returned file must end in
                            // "xlsx" or "pdf". When offline, a click does nothing and shows
                            // nothing.
                            uploadExcelCard = (CardView) view.findViewById(R.id.uploadExcelCard);
                            uploadExcelCard.setVisibility(View.VISIBLE);
                            uploadExcelCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkForPermissions()) {
                                        if (Utils.isOnline(getContext())) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType("*/*");
                                            Intent i = Intent.createChooser(intent, "File");
                                            startActivityForResult(i, PICKFILE_REQUEST_CODE_XL);
                                        }
                                    } else {
                                        Log.d(TAG, "Do Nothing permission not given");
                                    }
                                }
                            });

                            uploadExcel = (ImageButton) view.findViewById(R.id.uploadExcel);
                            uploadExcel.setVisibility(View.VISIBLE);
                            uploadExcel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkForPermissions()) {
                                        if (Utils.isOnline(getContext())) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType("*/*");
                                            Intent i = Intent.createChooser(intent, "File");
                                            startActivityForResult(i, PICKFILE_REQUEST_CODE_XL);
                                        }
                                    } else {
                                        Log.d(TAG, "Do Nothing permission not given");
                                    }


                                }
                            });

                            uploadPdfCard = (CardView) view.findViewById(R.id.uploadPdfCard);
                            uploadPdfCard.setVisibility(View.VISIBLE);
                            uploadPdfCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkForPermissions()) {
                                        if (Utils.isOnline(getContext())) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType("*/*");
                                            Intent i = Intent.createChooser(intent, "File");
                                            startActivityForResult(i, PICKFILE_REQUEST_CODE_PDF);
                                        }
                                    } else {
                                        Log.d(TAG, "Do Nothing permission not given");
                                    }

                                }
                            });

                            uploadPdf = (ImageButton) view.findViewById(R.id.uploadPdf);
                            uploadPdf.setVisibility(View.VISIBLE);
                            uploadPdf.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkForPermissions()) {
                                        if (Utils.isOnline(getContext())) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType("*/*");
                                            Intent i = Intent.createChooser(intent, "File");
                                            startActivityForResult(i, PICKFILE_REQUEST_CODE_PDF);
                                        }
                                    } else {
                                        Log.d(TAG, "Do Nothing permission not given");
                                    }

                                }
                            });

                            resultsText = (TextView) view.findViewById(R.id.resultsText);
                            resultsText.setVisibility(View.VISIBLE);
                        } else {
                            EventDetailsFragment.this.startDateButton.setVisibility(View.GONE);
                            EventDetailsFragment.this.lastDateButton.setVisibility(View.GONE);
                            EventDetailsFragment.this.judgeDateButton.setVisibility(View.GONE);
                            EventDetailsFragment.this.resultDayButton.setVisibility(View.GONE);
                            EventDetailsFragment.this.updatebtn.setVisibility(View.GONE);
                        }
                        // The dialog is closed after the screen is filled. The follow-up loads run
                        // asynchronously and do not hold it open.
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (fetch) {
                            new FetchParticipating(getContext()).execute();
                            loadResultsData(globalEvent.getKey());
                            fetch = false;
                        }
                        // Only the first matching event is used. Any later child with the same key
                        // is never read.
                        break;
                    } else if (event != null && event.getKey() != null && event.getKey().equalsIgnoreCase(key) && event.isEmailMode()) {
                        urllinear.setVisibility(View.GONE);
                        mobilelinear.setVisibility(View.GONE);
                        emaillinear.setVisibility(View.GONE);
                        termslinear.setVisibility(View.GONE);
                        awardslinear.setVisibility(View.GONE);
                        judgelinear.setVisibility(View.GONE);
                        resultlinear.setVisibility(View.GONE);
                        commentslinear.setVisibility(View.GONE);
                        updatelay.setVisibility(View.GONE);
                        bannerframe.setVisibility(View.GONE);
                        subtextExtraForClub.setVisibility(View.GONE);

                        globalEvent = event;
                        fetch = true;
                        userCreatedEmailId = event.getCreaterEmailId();
                        eventName.setText(event.getEventName());
                        hostedByClub.setText(event.getHostedByClub());
                        startDate.setText(dateFormat.format(event.getStartDate()));
                        lastDate.setText(dateFormat.format(event.getLastDate()));
                        eventFinalEmail = event.getEmailBody();
                        emailBody.loadData(event.getEmailBody(), "text/html; charset=utf-8", "UTF-8");
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (fetch) {
                            new FetchParticipating(getContext()).execute();
                            loadResultsData(globalEvent.getKey());
                            fetch = false;
                        }
                        break;
                    }
                }
                // With no event under this key the dialog is closed all the same.
                if (progress != null) {
                    progress.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Cancelled due to some reasons");
                if (progress != null) {
                    progress.dismiss();
                }
            }
        });
    }


    /**
     * Display format for loaded dates and the share text, using the same pattern as formatter.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * The type "message/rfc822" limits the chooser to apps that handle email. The recipient is the
     * event's email id, and the subject and greeting use the event name and club. With no such app
     * installed a toast is shown instead of an exception.
     */
    private void contactEmail(View v, Event event) {
        // Nothing happens before the event has loaded.
        if (event == null) {
            return;
        }
        Snackbar.make(v, "Emailing the host...", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{event.getEmailId()});
        i.putExtra(Intent.EXTRA_SUBJECT, "Requesting information regarding " + event.getEventName());
        i.putExtra(Intent.EXTRA_TEXT, "Hello " + event.getHostedByClub());
        try {
            startActivity(Intent.createChooser(i, "Send Email"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still has to place
     * the call. The event's mobile text is put after "tel:" unchanged.
     */
    private void contactPhone(View v, Event event) {
        if (event == null) {
            return;
        }
        Snackbar.make(v, "Dialing organizer", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
        Intent i = new Intent(Intent.ACTION_DIAL);
        String p = "tel:" + event.getMobileNos();
        i.setData(Uri.parse(p));
        startActivity(i);
    }

    /**
     * Starts empty for the adapter and is later replaced by loadResultsData with a list it refills
     * on each callback.
     */
    private ArrayList<FileVo> resultsList = new ArrayList<>();
    private ResultsFetchAdapter resultsAdapter;
    RecyclerView recycler_view_results;

    /**
     * A path containing "http" anywhere, which includes every "https" path, is loaded directly by
     * Picasso. Any other non-empty value is taken as a file name under "bannerImages/images/" in
     * Storage and loaded once its download URL resolves. The spinner is hidden as soon as the load
     * is handed to Picasso, or when the URL lookup fails.
     */
    private void downloadFromPath(String downloadPath, final ImageView imageView) {
        if (downloadPath != null && !"".equalsIgnoreCase(downloadPath) && (downloadPath.contains("https") || downloadPath.contains("http"))) {
            Picasso.with(getContext()).load(downloadPath).into(imageView);
            loadImgProgress.setVisibility(View.GONE);
        } else if (downloadPath != null && !"".equalsIgnoreCase(downloadPath)) {
            mStorageRef.child("bannerImages/images/" + downloadPath).getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Log.d(TAG, "URL" + uri);
                            if (imageView != null && uri != null) {
                                Picasso.with(getContext()).load(uri).into(imageView);
                                loadImgProgress.setVisibility(View.GONE);
                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    loadImgProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * HTML mail body of the loaded event, shown by both email dialogs. It is null before a match.
     */
    private String eventFinalEmail;

    /**
     * Forwards a Uri to the host while attached. After onDetach mListener is null and the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The context passed in is kept to build participant views and read resources inside the
     * Firebase callback. onPreExecute and onPostExecute do nothing, so the task's result is never
     * used.
     */
    private class FetchParticipating extends AsyncTask<ArrayList<String>, ArrayList<String>, ArrayList<String>> {

        boolean found;
        Context context;
        public FetchParticipating(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {
            final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("user_participating");
            // Participants are only looked up when a user email is stored and an event is loaded.
            if (loggedInUserEmailId != null && !"".equalsIgnoreCase(loggedInUserEmailId) && globalEvent != null && !"".equalsIgnoreCase(globalEvent.getKey())) {
                // Firebase calls back asynchronously, so doInBackground only registers the
                // listener. The list it returns does not yet hold the results of this query, and
                // all view updates happen inside onDataChange instead. The listener of an earlier
                // fetch is removed first.
                if (participantsListener != null) {
                    databaseReference.orderByValue().removeEventListener(participantsListener);
                }
                participantsListener = databaseReference.orderByValue().addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Both the shared list and the picture row are emptied on every callback,
                        // so repeated changes rebuild the row instead of adding to it.
                        list.clear();
                        particiImageInner.removeAllViews();
                        for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                            Participating dbUser = noteDataSnapshot.getValue(Participating.class);
                            // Finding the signed-in user's own "ATTENDING" record restores the
                            // green, disabled button that a click on it sets.
                            if (dbUser != null && dbUser.getEmail() != null && dbUser.getEmail().equalsIgnoreCase(loggedInUserEmailId) && dbUser.getEventKey() != null && dbUser.getEventKey().equalsIgnoreCase(globalEvent.getKey())) {
                                if (dbUser.getStatus() != null && "ATTENDING".equalsIgnoreCase(dbUser.getStatus())) {
                                    buttonAttending.setBackground(context.getResources().getDrawable(R.drawable.border_button_green));
                                    buttonAttending.setTextColor(context.getResources().getColor(R.color.allbg));
                                    buttonAttending.setEnabled(false);
                                }
                            }
                            // Every record of this event with a picture is counted, including the
                            // current user's, so one user with several records is counted several
                            // times.
                            if(dbUser!=null && dbUser.getProfilePic()!=null && dbUser.getEventKey() != null && dbUser.getEventKey().equalsIgnoreCase(globalEvent.getKey())){
                                list.add(dbUser.getProfilePic());
                            }

                        }
                        // The count text is singular only for exactly one picture. With 13
                        // pictures it reads "13 Users are participating !!", ten 100 by 100 pixel
                        // images with a 5 pixel right gap are added, and a last text says "3 more
                        // users".
                        if(list!=null && list.size()>0){
                            if(partici!=null){
                                partici.setVisibility(View.VISIBLE);
                                if(list.size() == 1){
                                    noOfParticipating.setText(list.size()+" User is participating !!");
                                }else{
                                    noOfParticipating.setText(list.size()+" Users are participating !!");
                                }
                            }
                            // Show at most 10 participant pictures
                            int count = 0;
                            for(String url: list){
                                if(count< 10){
                                    ++count;
                                    ImageView imageUser = new ImageView(context);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
                                    params.setMargins(0, 0, 5, 0);
                                    imageUser.setLayoutParams(params);
                                    Picasso.with(getContext()).load(url).into(imageUser);
                                    imageUser.setScaleType(ImageView.ScaleType.FIT_XY);
                                    particiImageInner.addView(imageUser);
                                }
                            }

                            // Only when there are more than ten pictures does this extra text
                            // appear; it is 400 by 200 pixels with a 50 pixel left margin.
                            if((list.size() - 10)>0){
                                TextView imageUser = new TextView(context);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(400, 200);
                                params.setMargins(50, 0, 0, 0);
                                imageUser.setLayoutParams(params);
                                imageUser.setText((list.size() - 10)+" more users");
                                imageUser.setTextColor(context.getResources().getColor(R.color.titleSubBottomTextColor));
                                imageUser.setTextAppearance(context, android.R.style.TextAppearance_Small);
                                particiImageInner.addView(imageUser);
                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<String> feed) {

        }
    }

    /**
     * Picture URLs for the loaded event. It is filled inside the Firebase callback, cleared at the
     * start of each one, and returned, still unfilled, by doInBackground.
     */
    ArrayList<String> list = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        if (eventListener != null) {
            database.getReference("event_details").orderByValue().removeEventListener(eventListener);
        }
        if (resultsListener != null) {
            database.getReference("event_files").orderByValue().removeEventListener(resultsListener);
        }
        if (participantsListener != null) {
            database.getReference("user_participating").orderByValue().removeEventListener(participantsListener);
        }
    }

    /**
     * Callback the host must implement. onButtonPressed passes a Uri to it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (requestCode) {
            case PICKFILE_REQUEST_CODE_PDF:
                if (requestCode == PICKFILE_REQUEST_CODE_PDF) {
                    if (resultCode == Activity.RESULT_OK) {
                        checkAndUploadFile(imageReturnedIntent, "pdf");
                    }
                }
                break;
            case PICKFILE_REQUEST_CODE_XL:
                if (requestCode == PICKFILE_REQUEST_CODE_XL) {
                    if (resultCode == Activity.RESULT_OK) {
                        checkAndUploadFile(imageReturnedIntent, "xlsx");
                    }
                }
                break;
            default:
        }
    }

    /**
     * On API 23 and up, a granted write permission returns true at once. Without it, phone state
     * and write are requested, and the result is true anyway if read is already granted. Otherwise
     * phone state and read are requested as well and the result is false. requestPermissions does
     * not wait for the user's answer, so after granting, the user has to tap the upload control
     * again. Below API 23 the result is always true.
     */
    private boolean checkForPermissions() {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getContext().checkSelfPermission(
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL);
                    } else {
                        Log.d(TAG, "Permission alrady Granted");
                        granted = true;
                    }

                } else {
                    Log.d(TAG, "Continue work if below API 23");
                    granted = true;
                }

            } else {
                Log.d(TAG, "Permission alrady Granted");
                granted = true;
            }

        } else {
            Log.d(TAG, "Continue work if below API 23");
            granted = true;
        }
        return granted;
    }

    /**
     * Turns the picked Uri into a file path with the RealPathUtil method that matches the SDK
     * level, and accepts only a path ending with type, so "results.xlsx" passes for "xlsx" while
     * "results.xls" does not. A result without data does nothing.
     */
    private void checkAndUploadFile(Intent imageReturnedIntent, String type) {
        String path = null;
        if (imageReturnedIntent.getData() != null) {
            Uri imageUri = imageReturnedIntent.getData();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                path = RealPathUtil.getRealPathFromURI_BelowAPI11(FacebookSdk.getApplicationContext(), imageUri);

                // SDK >= 11 && SDK < 19
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
                path = RealPathUtil.getRealPathFromURI_API11to18(FacebookSdk.getApplicationContext(), imageUri);

                // SDK >= 19 (Android 4.4) and up
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)

                path = RealPathUtil.getRealPathApi19Plus(FacebookSdk.getApplicationContext(), imageUri);
            Log.d(TAG, "Printing the name of the file selected ::" + path);
            if (path != null && !"".equalsIgnoreCase(path) && path.endsWith(type)) {
                File file = new File(path);
                if (file != null) {
                    // Limit of 3 × 1024 × 1024 = 3,145,728 bytes. A file of 3,200,000 bytes is
                    // refused with a toast, while one of 3,000,000 bytes is uploaded.
                    long maxSizeImage = 1024 * 1024 * 3;
                    if (file.length() > maxSizeImage) {

                        Utils.showCustomToast(getActivity(), "File cannot be greater than 3 Mb !!", R.color.colorPrimary);
                    } else {
                        // The upload gets the original Uri, not the resolved path, along with the
                        // event key, creator email and event name. globalEvent is set by then,
                        // because the upload controls are only wired after a match.
                        new UploadResults(getActivity(), getContext(), imageUri, type, globalEvent.getKey(), globalEvent.getCreaterEmailId(), globalEvent.getEventName()).execute("");
                    }
                }
            } else {
                Utils.showCustomToast(getActivity(), "Mismatch in file format or file not found !!", R.color.colorPrimary);
            }
        }
    }

    FrameLayout bannerframe;
    LinearLayout updatelay;
    private CardView uploadExcelCard, uploadPdfCard;
    private ImageButton uploadExcel, uploadPdf;
    private TextView resultsText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FontChangeCrawler fontChanger = new FontChangeCrawler(getContext().getAssets(), "fonts/RobotoThin.ttf");
        fontChanger.replaceFonts((ViewGroup) this.getView());
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}

/*
 * Shows salon events from the Firebase "event_details" node in two lists: every event, and the
 * events whose last date falls on the current day. onCreateView sets up the views, ads, search box
 * and scroll-to-top button, then calls loadData. loadData registers a value listener that rebuilds
 * both lists on each change, sorts them, swaps them into their adapters and reports the full count
 * to the host activity. Typing or dictating a query filters the full list through search, and
 * pull-to-refresh runs loadData again. The host must implement UpdateEventListener, and
 * onDestroyView removes the database listener.
 */
package activity.esoft.kali.com.salon;

import activity.esoft.kali.com.salon.extras.FontChangeCrawler;
import activity.esoft.kali.com.salon.tools.EventAdapter;
import activity.esoft.kali.com.salon.tools.TodaysEventAdapter;
import activity.esoft.kali.com.salon.utils.Utils;
import activity.esoft.kali.com.salon.vos.Event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.liveo.navigationliveo.NavigationLiveo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lapism.searchview.SearchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventFragment extends Fragment {

    private RecyclerView recyclerViewAll;
    private RecyclerView recyclerViewToday;
    private EventAdapter mAdapter; 
    private TodaysEventAdapter todaysAdapter;
    /**
     * Full set of events shown by mAdapter. loadData replaces this object with a fresh list before
     * each read, and search sorts it in place when the query is cleared.
     */
    private ArrayList<Event> eventList = new ArrayList<Event>();
    /**
     * Subset of events whose last date formats to the same day as now; todaysAdapter shows it.
     */
    private ArrayList<Event> todaysList = new ArrayList<Event>();
    SearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Listener from the most recent loadData call, kept so it can be removed before the next load
     * and again in onDestroyView.
     */
    private ValueEventListener eventsListener;
    private LinearLayout nodatalayout;
    Dialog progress;
    private InterstitialAd mInterstitialAd;
    /**
     * Host activity, cast in onAttach; it receives the number of events after each data change.
     */
    UpdateEventListener updateEventListener;
    /**
     * Day-month-year pattern with no time part, so two moments on the same calendar day give equal
     * strings. loadData compares strings made with it to find today's events.
     */
    SimpleDateFormat convertedDate= new SimpleDateFormat("dd/MM/yyyy");
    private LinearLayout topButtonLay;
    private Button gototop;
    private NestedScrollView scrollView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The font crawler walks the view returned by onCreateView, which already exists at this
        // point in the lifecycle.
        FontChangeCrawler fontChanger = new FontChangeCrawler(getContext().getAssets(), "fonts/RobotoThin.ttf");
        fontChanger.replaceFonts((ViewGroup)this.getView());

        setHasOptionsMenu(true);
    }

    /**
     * Callback the host activity must implement; update gets the size of the full event list, not
     * of the today list.
     */
    public interface UpdateEventListener {
        public void update(int size);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement the interface, attaching fails with a ClassCastException
        // that names the activity.
        try {
            updateEventListener = (UpdateEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UpdateEventListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pull-to-refresh comes through here and simply reruns loadData, which registers the database
     * listener again.
     */
    private void refreshContent(){
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((NavigationLiveo) getActivity()).getSupportActionBar().setTitle("Salon Events");
        // Ads are set up before the adapters below because both adapters receive mInterstitialAd
        // when they are constructed.
        initializeAds(getActivity());
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is cleared in onDataChange or onCancelled once the read finishes,
                // or at once when offline.
                swipeRefreshLayout.setRefreshing(true);
                refreshContent();

            }
        });
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        // Typing and submitting run the same filter, so the list narrows with each keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                search(s);
                return true;
            }
        });

        searchView.setOnVoiceClickListener(new SearchView.OnVoiceClickListener() {
            @Override
            public void onVoiceClick() {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                try {
                    // onActivityResult matches request code 4000 and feeds the first recognition
                    // result back into the search box.
                    startActivityForResult(intent, 4000);
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(getContext(), "Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
                }

            }
        });


        nodatalayout = (LinearLayout) rootView.findViewById(R.id.nodatalayout);

        topButtonLay=  (LinearLayout) rootView.findViewById(R.id.topButtonLay);
        gototop= (Button) rootView.findViewById(R.id.gototop);
        scrollView= (NestedScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.setSmoothScrollingEnabled(true);

        gototop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(scrollView!=null){
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            }
        });

        // The scroll listener API exists only from Android M on; on earlier releases this code
        // does not show or hide the top button.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int scrollYpos, int i2, int i3) {
                    // Past 500 the button fades in, and at exactly 0 it fades out. Positions from
                    // 1 to 500 leave it as it was, so it stays visible while scrolling back up
                    // until the top is reached.
                    if(scrollYpos>500){
                        topButtonLay.animate().alpha(1.0f).setDuration(700).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                topButtonLay.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    if(scrollYpos==0){
                        topButtonLay.animate().alpha(0.0f).setDuration(700).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                topButtonLay.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }
        recyclerViewAll = (RecyclerView) rootView.findViewById(R.id.recycler_view_all);
        recyclerViewToday = (RecyclerView) rootView.findViewById(R.id.recycler_view_today);
        // The adapters start with the field lists, which may still be empty; loadData later hands
        // them new lists through swap.
        mAdapter = new EventAdapter(eventList, getContext(),mInterstitialAd);
        todaysAdapter = new TodaysEventAdapter(todaysList, getContext(),mInterstitialAd);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewAll.setLayoutManager(mLayoutManager);
        recyclerViewAll.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAll.setAdapter(mAdapter);
        recyclerViewAll.setNestedScrollingEnabled(false);

        RecyclerView.LayoutManager mLayoutManagerToday = new LinearLayoutManager(getContext());
        recyclerViewToday.setNestedScrollingEnabled(false);
        recyclerViewToday.setLayoutManager(mLayoutManagerToday);
        recyclerViewToday.setItemAnimator(new DefaultItemAnimator());
        recyclerViewToday.setAdapter(todaysAdapter);

        // Loading starts only after every view and adapter that the listener callbacks touch has
        // been assigned.
        loadData();

        return rootView;
    }

    private void initializeAds(Context context){
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        requestNewInterstitial();
    }

    /**
     * Builds a default ad request and loads it into mInterstitialAd; here it is called once per
     * view creation, from initializeAds.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)	{
            case 4000: {
                if(resultCode == Activity.RESULT_OK)	{
                    List<String> results1 = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if(results1 != null && results1.size() > 0)	{
                        String searchWrd = results1.get(0);
                        if(!TextUtils.isEmpty(searchWrd) && searchView != null) {
                            // Passing true submits the query, so onQueryTextSubmit runs search
                            // with the spoken text.
                            searchView.setQuery(searchWrd, true);
                        }
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void search(String query){
        ArrayList<Event> searchOp = new ArrayList<Event>();
        // A null or empty query shows the full list again, re-sorted by newest last date, undated
        // events last.
        if(query!=null && !"".equalsIgnoreCase(query)){
            for(Event ev : eventList){
                // An event missing a name or hosting club never matches. Matching is a
                // case-insensitive substring test on either field, so "spa" matches an event named
                // "Day Spa" or one hosted by "Spa Club".
                if(ev!=null && ev.getEventName()!=null && !"".equalsIgnoreCase(ev.getEventName()) && ev.getHostedByClub()!=null && !"".equalsIgnoreCase(ev.getHostedByClub())
                        && (ev.getEventName().toLowerCase().contains(query.toLowerCase()) || ev.getHostedByClub().toLowerCase().contains(query.toLowerCase()))){
                    searchOp.add(ev);
                }
            }
            // Only the full list is filtered; the today list keeps showing all of today's events.
            mAdapter.swap(searchOp);
        }
        else{
            Collections.sort(eventList,new Comparator<Event>(){
                public int compare(Event o1, Event o2) {
                    if(o1.getLastDate()!=null && o2.getLastDate()!=null) {
                        return o2.getLastDate().compareTo(o1.getLastDate());
                    }
                    // When just one date is null, say o1 is dated and o2 is not, this gives 0 - 1
                    // = -1, so the dated event sorts first; two undated events compare as equal.
                    return (o1.getLastDate()==null ? 1 : 0) - (o2.getLastDate()==null ? 1 : 0);
                }
            });
            mAdapter.swap(eventList);
        }
    }

    private void loadData(){
        // When offline nothing is requested, the refresh indicator stops, and the lists and
        // adapters keep their previous contents.
        if(Utils.isOnline(getContext())) {
            progress = Utils.showCameraDialog(getContext(),"Loading Salon Information...");
            // Fresh list objects are created before the read. The callbacks below fill these new
            // objects, and the adapters receive them through swap.
            todaysList = new ArrayList<Event>();
            eventList = new ArrayList<Event>();
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("event_details");
            // The listener of an earlier load is removed first, so only one is ever registered.
            if (eventsListener != null) {
                databaseReference.orderByValue().removeEventListener(eventsListener);
            }
            // This listener stays registered until the view is destroyed, and onDataChange runs
            // again on every later change under "event_details", refilling the lists set up above.
            eventsListener = databaseReference.orderByValue().addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each callback delivers the whole node, so both lists are emptied first;
                    // otherwise later changes would add every event a second time.
                    todaysList.clear();
                    eventList.clear();
                    Calendar currdate = Calendar.getInstance();
                    String currentDateString = convertedDate.format(currdate.getTime());
                    Log.d("EvenFragment", "Current Date while loading data is :" + currentDateString);

                    // Children with no value or no event name are skipped. An event whose last
                    // date is later today, say at 18:30, formats to the same day string as now and
                    // goes into the today list. Every named event also goes into the full list.
                    for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                        Event event = noteDataSnapshot.getValue(Event.class);
                        if (event != null && event.getEventName() != null) {
                            if(event.getLastDate()!=null) {
                                String lastStr = convertedDate.format(event.getLastDate());
                                if (lastStr != null && lastStr.equalsIgnoreCase(currentDateString)) {
                                    todaysList.add(event);
                                }
                            }
                                eventList.add(event);

                        }
                    }
                    // Newest last date first; events without a last date come after all others.
                    Collections.sort(eventList,new Comparator<Event>(){
                        public int compare(Event o1, Event o2) {
                            if(o1.getLastDate()!=null && o2.getLastDate()!=null) {
                                return o2.getLastDate().compareTo(o1.getLastDate());
                            }
                            return (o1.getLastDate()==null ? 1 : 0) - (o2.getLastDate()==null ? 1 : 0);
                        }
                    });

                    mAdapter.swap(eventList);

                    // Only events with a last date were added to this list, so within the day the
                    // later times come first.
                    Collections.sort(todaysList,new Comparator<Event>(){
                        public int compare(Event o1, Event o2) {
                            if(o1.getLastDate()!=null && o2.getLastDate()!=null) {
                                return o2.getLastDate().compareTo(o1.getLastDate());
                            }
                            return 0;
                        }
                    });
                    todaysAdapter.swap(todaysList);
                    // The no-data view depends on the full list only, so it stays hidden when
                    // there are events but none of them is today.
                    if (eventList != null && eventList.size() == 0) {
                        nodatalayout.setVisibility(View.VISIBLE);
                    }
                    else{
                        nodatalayout.setVisibility(View.GONE);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // The host receives the size of the full list, which is 0 when the node holds
                    // no named events.
                    updateEventListener.update(eventList.size());

                    if(progress!=null){
                        progress.dismiss();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    swipeRefreshLayout.setRefreshing(false);
                    nodatalayout.setVisibility(View.GONE);
                    if(progress!=null){
                        progress.dismiss();
                    }
                }
            });
        }else{
            swipeRefreshLayout.setRefreshing(false);
            Utils.showCustomToast(getActivity(), "Failed to connect to network !", R.color.colorPrimary);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (eventsListener != null) {
            // The query is built again from the same path and ordering; removing the listener
            // stops onDataChange from running against this fragment's destroyed views.
            FirebaseDatabase.getInstance().getReference("event_details").orderByValue().removeEventListener(eventsListener);
        }
    }
}

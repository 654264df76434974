/*
 * Binds a list of Event objects to card rows in a RecyclerView, splitting each start and end date
 * into day, month and year texts and marking pinned events. Tapping a card opens
 * EventDetailsFragment with the event's key. If an interstitial ad is loaded, the fragment opens
 * after the ad closes, and closing the ad also requests the next one; otherwise it opens at once.
 * Pinned state comes from the "eventTagList" string set in default shared preferences, which is
 * read on every bind. swap clears and refills the same list object passed to the constructor.
 */
package activity.esoft.kali.com.salon.tools;

import activity.esoft.kali.com.salon.EventDetailsFragment;
import activity.esoft.kali.com.salon.R;
import activity.esoft.kali.com.salon.extras.FontChangeCrawler;
import activity.esoft.kali.com.salon.vos.Event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.MyViewHolder> {

    /**
     * Three formatters split one Date into a two-digit day, a month name abbreviated for the
     * default locale and a four-digit year, each shown in its own TextView.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private List<Event> eventList;
    Context ctx;
    int lastPosition;
    SharedPreferences prefs;
    /**
     * May be null; the click handler then opens the details fragment directly, with no ad.
     */
    private InterstitialAd mInterstitialAd;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView startdate,eventname,startmonth,startyear,hostedbyclub,enddate,endmonth,endyear,arrow;
        public LinearLayout endLay,pinLyout;
        private final CardView myevent_cardview;


        public MyViewHolder(View view) {
            super(view);
            myevent_cardview = (CardView)view.findViewById(R.id.myevent_cardview);
            startdate = (TextView)view.findViewById(R.id.startDate);
            startmonth = (TextView) view.findViewById(R.id.startMonth);
            startyear = (TextView) view.findViewById(R.id.startYear);
            enddate = (TextView) view.findViewById(R.id.endDate);
            endmonth = (TextView) view.findViewById(R.id.endMonth);
            endyear = (TextView) view.findViewById(R.id.endYear);
            eventname = (TextView) view.findViewById(R.id.eventName);
            hostedbyclub = (TextView) view.findViewById(R.id.hostedBy);
            arrow = (TextView) view.findViewById(R.id.arrow);
            endLay = (LinearLayout) view.findViewById(R.id.endLay);
            pinLyout = (LinearLayout)view.findViewById(R.id.pinLyout);
        }
    }

    /**
     * Replaces the contents of the list held since construction in place, then redraws every row.
     * If datas is the same object as eventList, clearing first empties both, and the adapter ends
     * up empty.
     */
    public void swap(ArrayList<Event> datas){
        eventList.clear();
        eventList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * ctx must be a FragmentActivity whose layout has R.id.container, because the click handler
     * casts it to get the fragment manager.
     */
    public EventAdapter(List<Event> eventList, Context ctx, InterstitialAd interstitialAd) {
        this.eventList = eventList;
        this.ctx = ctx;
        this.mInterstitialAd= interstitialAd;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    }

    @Override
    public EventAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.eventlist, parent, false);

        // Done at inflation rather than at binding, so each row view is processed once, not on
        // every reuse.
        FontChangeCrawler fontChanger = new FontChangeCrawler(parent.getContext().getAssets(), "fonts/RobotoThin.ttf");
        fontChanger.replaceFonts((ViewGroup)itemView);
        return new MyViewHolder(itemView);
    }

    /**
     * Attaches the bounce animation to the row; it is called at the end of every bind, so reused
     * rows get it again too.
     */
    public void animate(RecyclerView.ViewHolder viewHolder) {
        final Animation bounceAnimation = AnimationUtils.loadAnimation(ctx, R.anim.bounce_interpolator);
        viewHolder.itemView.setAnimation(bounceAnimation);
    }

    @Override
    public void onBindViewHolder(EventAdapter.MyViewHolder holder, int position) {
        final Event event = eventList.get(position);
        // A null entry leaves the recycled row showing its previous texts; only the animation is
        // applied.
        if (event != null) {
            if (event.getStartDate() != null) {
                String sday = dayFormat.format(event.getStartDate());
                String smonth = monthFormat.format(event.getStartDate());
                String syear = yearFormat.format(event.getStartDate());

                holder.startdate.setText(sday);
                holder.startmonth.setText(smonth);
                holder.startyear.setText(syear);
            }else{
                // endLay's final visibility is decided by the last-date check below, which runs in
                // either case.
                holder.endLay.setVisibility(View.GONE);
            }

            // With an end date, the end block and the arrow between the dates appear; without one,
            // both are hidden so only the start date shows.
            if (event.getLastDate() != null) {
                holder.endLay.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.VISIBLE);
                String eday = dayFormat.format(event.getLastDate());
                String emonth = monthFormat.format(event.getLastDate());
                String eyear = yearFormat.format(event.getLastDate());
                holder.enddate.setText(eday);
                holder.endmonth.setText(emonth);
                holder.endyear.setText(eyear);
            } else {
                holder.endLay.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.GONE);
            }


            // The listener is set on each bind, replacing the one from the row's previous item,
            // and captures this position's event.
            holder.myevent_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mInterstitialAd != null) {

                        // setAdListener replaces any listener from an earlier click, so closing
                        // the ad opens the most recently tapped event and starts loading the next
                        // ad.
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {

                                requestNewInterstitial();
                                Bundle bundle = new Bundle();
                                String eventkey=event.getKey();

                                bundle.putString("SELECTED_EVENT_KEY",eventkey);
                                Fragment fr = new EventDetailsFragment();

                                fr.setArguments(bundle);
                                FragmentManager fm =((FragmentActivity) ctx).getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left,R.anim.exit_to_right,R.anim.enter_from_right,R.anim.exit_to_left);
                                // Adding the transaction to the back stack lets Back return to the
                                // list; the four animations cover both entering and popping.
                                fragmentTransaction.replace(R.id.container, fr).addToBackStack("tag");
                                fragmentTransaction.commit();
                            }
                        });

                    }
                    // If the ad is not loaded yet, the listener set above stays registered and the
                    // details open immediately instead.
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();

                    }

                    else{
                        Bundle bundle = new Bundle();
                        String eventkey=event.getKey();

                        bundle.putString("SELECTED_EVENT_KEY",eventkey);
                        Fragment fr = new EventDetailsFragment();

                        fr.setArguments(bundle);
                        FragmentManager fm =((FragmentActivity) ctx).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left,R.anim.exit_to_right,R.anim.enter_from_right,R.anim.exit_to_left);
                        fragmentTransaction.replace(R.id.container, fr).addToBackStack("tag");
                        fragmentTransaction.commit();
                    }

                }
            });

            holder.eventname.setText(event.getEventName());
            holder.hostedbyclub.setText(event.getHostedByClub());
            // Read from preferences on every bind, so pins set elsewhere appear on the next
            // redraw. When no set is stored, pinLyout keeps whatever visibility the reused row
            // had.
            final Set<String> set = prefs.getStringSet("eventTagList",null);
            if(set!=null) {
                if (set.contains(event.getKey())) {
                    holder.pinLyout.setVisibility(View.VISIBLE);

                } else {
                    holder.pinLyout.setVisibility(View.GONE);

                }
            }
        }
        animate(holder);
    }
    /**
     * Loads a fresh ad after one has been shown and closed, so a later click can show another.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public int getItemCount() {
        // eventList must be non-null; its size sets the row count.
        return eventList.size();
    }

}

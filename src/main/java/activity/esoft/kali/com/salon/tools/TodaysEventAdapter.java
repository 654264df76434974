/*
 * Lists today's events as cards showing start and end dates, name, host club and a pin marker, and
 * opens an event's details when its card is tapped. A tap may first show an interstitial ad. The
 * card listener attaches an ad listener that loads the next ad and opens the details once the ad
 * closes, and it opens the details directly when no ad is loaded. The pin marker comes from the
 * "eventTagList" set in the default shared preferences, read on every bind. The constructor's list
 * is kept and changed in place by swap, and the context must be a FragmentActivity for navigation.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TodaysEventAdapter extends RecyclerView.Adapter<TodaysEventAdapter.MyViewHolder> {
    
    /**
     * These formats use the default locale: "dd" gives a two-digit day such as 05, "MMM" the short
     * month name, and "yyyy" the four-digit year.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private List<Event> eventList;
    Context ctx;
    /**
     * Shared by all cards and may be null, in which case a tap always opens the details at once.
     */
    InterstitialAd mInterstitialAd;
    SharedPreferences prefs;
    /**
     * Empties the shared list, refills it from datas and redraws. Passing the adapter's own list
     * leaves it empty, because clear runs before addAll.
     */
    public void swap(ArrayList<Event> datas){
        eventList.clear();
        eventList.addAll(datas);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView startdate, startmonth, startyear,enddate,endmonth,endyear,eventname,hostedbyclub,arrow;
        private final CardView myevent_cardview;
        public LinearLayout endLay;
        public LinearLayout pinLyout;
        public MyViewHolder(View view) {
            super(view);
            myevent_cardview = (CardView) view.findViewById(R.id.myevent_cardview);
            startdate = (TextView) view.findViewById(R.id.startDate);
            startmonth = (TextView) view.findViewById(R.id.startMonth);
            startyear = (TextView) view.findViewById(R.id.startYear);
            enddate = (TextView) view.findViewById(R.id.endDate);
            endmonth = (TextView) view.findViewById(R.id.endMonth);
            endyear = (TextView) view.findViewById(R.id.endYear);
            eventname = (TextView) view.findViewById(R.id.eventName);
            hostedbyclub = (TextView) view.findViewById(R.id.hostedBy);
            arrow = (TextView) view.findViewById(R.id.arrow);
            endLay = (LinearLayout) view.findViewById(R.id.endLay);
            pinLyout = (LinearLayout) view.findViewById(R.id.pinLyout);
        }
    }


    public TodaysEventAdapter(List<Event> eventList, Context ctx, InterstitialAd mInterstitialAd) {
        this.eventList = eventList;
        this.ctx = ctx;
        this.mInterstitialAd = mInterstitialAd;
        // Preferences are looked up once here but read again on each bind, so pin changes show
        // when rows are rebound.
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.eventlist, parent, false);

        FontChangeCrawler fontChanger = new FontChangeCrawler(parent.getContext().getAssets(), "fonts/RobotoThin.ttf");
        fontChanger.replaceFonts((ViewGroup)itemView );

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Event event = eventList.get(position);
        if (event != null) {

            // The start fields are filled only when there is a start date; otherwise the text from
            // the holder's previous item stays.
            if(event.getStartDate() != null){
                String sday = dayFormat.format(event.getStartDate());
                String smonth = monthFormat.format(event.getStartDate());
                String syear = yearFormat.format(event.getStartDate());
                holder.startdate.setText(sday);
                holder.startmonth.setText(smonth);
                holder.startyear.setText(syear);

            }else{
                // The last-date check below overrides this, since it sets endLay visible or gone
                // in both of its branches.
                holder.endLay.setVisibility(View.GONE);
            }
            // The arrow and end block appear only with a last date; otherwise the card shows just
            // the start.
            if(event.getLastDate() != null){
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

            // Every card in this list gets the same background colour, set on each bind.
            holder.myevent_cardview.setCardBackgroundColor(ctx.getResources().getColor(R.color.todaysevent));

            holder.myevent_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                   if (mInterstitialAd != null) {
                        // Open the event details once the ad is dismissed
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Loads the next ad straight away so a later tap can show one.
                                // mInterstitialAd is non-null here because the listener is only
                                // set when it is.
                                requestNewInterstitial();

                                Bundle bundle = new Bundle();
                                bundle.putString("SELECTED_EVENT_KEY", event.getKey());

                                Fragment fr = new EventDetailsFragment();
                                fr.setArguments(bundle);
                                // ctx must be a FragmentActivity, or this cast throws
                                // ClassCastException.
                                FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,R.anim.enter_from_right, R.anim.exit_to_left);
                                // Adding to the back stack lets Back return to this list, and the
                                // second animation pair plays on that pop.
                                fragmentTransaction.replace(R.id.container, fr).addToBackStack("tag");
                                fragmentTransaction.commit();

                            }
                        });
                    }
                    // If the ad is not loaded yet, the listener set above stays attached, but the
                    // details open now without waiting for an ad.
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("SELECTED_EVENT_KEY", event.getKey());

                        Fragment fr = new EventDetailsFragment();
                        fr.setArguments(bundle);
                        FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,R.anim.enter_from_right, R.anim.exit_to_left);
                        fragmentTransaction.replace(R.id.container, fr).addToBackStack("tag");
                        fragmentTransaction.commit();


                    }

                }
            });
            holder.eventname.setText(event.getEventName());
            holder.hostedbyclub.setText(event.getHostedByClub());
            // A null set, meaning no pins are stored, leaves the pin's visibility unchanged, so a
            // recycled holder may keep a pin shown earlier.
            Set<String> set = prefs.getStringSet("eventTagList",null);
            if(set != null){
                if(set.contains(event.getKey())){
                    holder.pinLyout.setVisibility(View.VISIBLE);
                }else{
                    holder.pinLyout.setVisibility(View.GONE);
                }
            }

        }
    }
    /**
     * Builds a default request and starts loading it into the shared ad object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null ones, which leave their holder unchanged.
        return eventList.size();
    }
}

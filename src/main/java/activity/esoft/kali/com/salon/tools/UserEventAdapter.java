/*
 * Lists a user's events as cards showing the name and end date, and opens EventDetailsFragment for
 * an event when its card is tapped. onCreateViewHolder inflates each card and applies a thin
 * Roboto font. onBindViewHolder fills the text, sets the tap handler and replays a bounce
 * animation. The constructor's list is kept and changed in place by swap, and the context must be
 * a FragmentActivity for the tap to navigate.
 */
package activity.esoft.kali.com.salon.tools;

import activity.esoft.kali.com.salon.EventDetailsFragment;
import activity.esoft.kali.com.salon.R;
import activity.esoft.kali.com.salon.extras.FontChangeCrawler;
import activity.esoft.kali.com.salon.vos.UserEvent;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UserEventAdapter extends RecyclerView.Adapter<UserEventAdapter.UEViewHolder> {
    /**
     * These formats use the default locale: "dd" gives a two-digit day such as 05, "MMM" the short
     * month name, and "yyyy" the four-digit year.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private List<UserEvent> eventList;
    Context ctx;

    SharedPreferences prefs;
    /**
     * Empties the shared list, refills it from datas and redraws. If datas is the adapter's own
     * list, clear empties it first, leaving no items.
     */
    public void swap(ArrayList<UserEvent> datas){
        eventList.clear();
        eventList.addAll(datas);
        notifyDataSetChanged();
    }

    public class UEViewHolder extends RecyclerView.ViewHolder {
        public TextView enddate,endmonth,endyear,eventname;
        private final CardView myevent_cardview;
        public LinearLayout endLay;
        public UEViewHolder(View view) {
            super(view);
            myevent_cardview = (CardView) view.findViewById(R.id.myevent_cardview);
            enddate = (TextView) view.findViewById(R.id.endDate);
            endmonth = (TextView) view.findViewById(R.id.endMonth);
            endyear = (TextView) view.findViewById(R.id.endYear);
            eventname = (TextView) view.findViewById(R.id.eventName);
            endLay = (LinearLayout) view.findViewById(R.id.endLay);
        }
    }


    public UserEventAdapter(List<UserEvent> eventList, Context ctx) {
        this.eventList = eventList;
        this.ctx = ctx;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    public UEViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.eventlist_user, parent, false);

        FontChangeCrawler fontChanger = new FontChangeCrawler(parent.getContext().getAssets(), "fonts/RobotoThin.ttf");
        fontChanger.replaceFonts((ViewGroup)itemView );

        return new UEViewHolder(itemView);
    }
    /**
     * Runs on every bind, so a card bounces each time it is rebound while scrolling.
     */
    public void animate(RecyclerView.ViewHolder viewHolder) {
        final Animation bounceAnimation = AnimationUtils.loadAnimation(ctx, R.anim.bounce_interpolator);
        viewHolder.itemView.setAnimation(bounceAnimation);
    }
    @Override
    public void onBindViewHolder(UEViewHolder holder, int position) {

        final UserEvent event = eventList.get(position);


        // A null item skips the text and listener, leaving those from the holder's previous use,
        // but is still animated.
        if (event != null) {

          holder.eventname.setText(event.getEventName());
            // Without a last date, the date fields are left empty.
            if(event.getLastDate() != null){

                String eday = dayFormat.format(event.getLastDate());
                String emonth = monthFormat.format(event.getLastDate());
                String eyear = yearFormat.format(event.getLastDate());
                holder.enddate.setText(eday);
                holder.endmonth.setText(emonth);
                holder.endyear.setText(eyear);
            } else {
                holder.enddate.setText("");
                holder.endmonth.setText("");
                holder.endyear.setText("");
            }
            // Replaced on every bind, so a recycled card always opens the event it currently
            // shows.
            holder.myevent_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The details screen receives getEventsList() under SELECTED_EVENT_KEY, where
                    // TodaysEventAdapter passes getKey().
                    bundle.putString("SELECTED_EVENT_KEY", event.getEventsList());

                    Fragment fr = new EventDetailsFragment();
                    fr.setArguments(bundle);
                    // ctx must be a FragmentActivity, or this cast throws ClassCastException.
                    FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    // The first pair animates the fragment swap, and the second plays when Back
                    // pops it off the back stack.
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,R.anim.enter_from_right, R.anim.exit_to_left);
                    fragmentTransaction.replace(R.id.container, fr).addToBackStack("tag");
                    fragmentTransaction.commit();
                }
            });

        }
        animate(holder);
    }



    @Override
    public int getItemCount() {
        // Counts every entry, including null ones.
        return eventList.size();
    }
}

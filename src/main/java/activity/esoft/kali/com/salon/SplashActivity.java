package activity.esoft.kali.com.salon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    ImageView bingpic;
    LinearLayout lmpicdefault;
    private String copyRight;
    private TextView copyrighttext;
    private TextView byText;
    private TextView esoftText;
    /**
     * Host prepended to the relative "url" value of each JSON image entry to form the full image
     * address.
     */
    public String prefix="http://www.bing.com";
    public static final String BING_IMAGE_ARCHIVE_URL = "http://www.bing.com/HPImageArchive.aspx?format=js&idx=2&n=1&mkt=en-IN";
    FrameLayout bingpiclay;
    /**
     * Picasso target that, given a bitmap, hides the default placeholder layout, shows the bitmap
     * with the stored caption and reveals the image frame; on failure it changes nothing, so the
     * placeholder stays visible.
     */
    Target downloadTarget = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            lmpicdefault.setVisibility(View.GONE);
            bingpic.setImageBitmap(bitmap);
            copyrighttext.setText(copyRight);
            bingpiclay.setVisibility(View.VISIBLE);
        }


        @Override public void onBitmapFailed(Drawable drawable) {
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title removal and full-screen flag must come before setContentView, because a window
        // feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        lmpicdefault = (LinearLayout) findViewById(R.id.lmpicdefault);
        bingpic=(ImageView) findViewById(R.id.bingpic);
        copyrighttext =(TextView) findViewById(R.id.copyrighttext);
        byText=(TextView)findViewById(R.id.byText);
        esoftText = (TextView)findViewById(R.id.esoftText);
        bingpiclay=(FrameLayout) findViewById(R.id.bingpiclay);
        // Starts the image fetch with no arguments; the task ignores its parameters and uses the
        // archive constant.
        new RetrieveFeedTask().execute();
        final Intent homeintent= new Intent(this, MainActivity.class);
        final Intent introintent=new Intent(this,SalonIntro.class);
        // Created on the main thread, so runnables posted to it run there, where starting
        // activities and calling finish belong.
        final Handler handler = new Handler();
        // Waits on a plain thread instead of blocking the UI thread. The four-second delay is
        // fixed and does not wait for the image fetch, so navigation happens whether or not the
        // picture arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is swallowed, and navigation then proceeds early.
                    Thread.sleep(4000);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        //Check the application is started yet?
                        boolean previouslyStarted = prefs.getBoolean("IsIntroShown", false);
                        // A missing key reads as false, so a fresh install or cleared app data
                        // shows the intro once.
                        if(!previouslyStarted) {

                            //The Intro Activity is going to be started!
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("IsIntroShown", true);
                            // commit writes synchronously, so the flag is stored before the intro
                            // starts and the splash finishes.
                            edit.commit(); // Apply the edits!

                            startActivity(introintent);
                            // finish removes the splash from the back stack, so Back does not
                            // return to it.
                            finish();
                        } else {
                            startActivity(homeintent);
                            finish();
                        }
                    }
                });
            }
        }).start();

    }


    public void getURL(String url) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();
        String jsonData;
        try {
            Response response = client.newCall(request).execute();
            jsonData = response.body().string();
            Log.d("Splash", "Print JOSON:" + jsonData );
            JSONObject Jobject = new JSONObject(jsonData);
            JSONArray Jarray = Jobject.getJSONArray("images");
            for (int i = 0; i < Jarray.length(); i++) {
                try {
                    JSONObject object = Jarray.getJSONObject(i);
                    final String imageUrl = (String) object.get("url");
                    // Kept in a field rather than a local because the Picasso callbacks run later
                    // on the UI thread; they read whichever value was last assigned when they
                    // fire.
                    copyRight =(String) object.get("copyright");
                    if(imageUrl!=null && !"".equalsIgnoreCase(imageUrl)){
                        if(copyRight!=null && !"".equalsIgnoreCase(copyRight)){

                        SplashActivity.this.runOnUiThread(new Runnable() {
                           @Override
                        public void run() {
                               // The pattern gives day, month and year digits with no separators,
                               // so string equality with the saved value means the same calendar
                               // day in the device's default time zone.
                               SimpleDateFormat df=new SimpleDateFormat("ddMMyyyy");
                               String todayAsString = df.format(new Date());
                               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                               String savedDate = prefs.getString("savedDate", null);
                               // If today's image was already loaded from the network, the cache
                               // is tried first; in every other case the load goes straight to the
                               // network.
                               if ( savedDate!=null && !"".equalsIgnoreCase(savedDate) && todayAsString.equalsIgnoreCase(savedDate)) {
                                    // NetworkPolicy.OFFLINE stops Picasso from downloading, and
                                    // resize plus centerCrop scales the image to fill 720 by 1280
                                    // pixels, trimming whichever dimension overflows while keeping
                                    // the aspect ratio.
                                    Picasso.with(SplashActivity.this)
                                            .load(prefix+imageUrl)
                                            .resize(720, 1280).centerCrop()
                                            .networkPolicy(NetworkPolicy.OFFLINE)
                                            .into(bingpic, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                            lmpicdefault.setVisibility(View.GONE);
                                            copyrighttext.setText(copyRight);
                                            bingpiclay.setVisibility(View.VISIBLE);
                                            // The captions switch to white once a photo sits
                                            // behind them.
                                            esoftText.setTextColor(Color.WHITE);
                                            byText.setTextColor(Color.WHITE);
                                            copyrighttext.setTextColor(Color.WHITE);

                                        }

                                        // A cache miss, for example an evicted copy, falls back to
                                        // a normal network load with the same size and crop.
                                        @Override
                                        public void onError() {
                                            Picasso.with(SplashActivity.this)
                                                    .load(prefix + imageUrl)
                                                    .resize(720, 1280).centerCrop()
                                                    .into(bingpic, new Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                            lmpicdefault.setVisibility(View.GONE);
                                                            copyrighttext.setText(copyRight);
                                                            bingpiclay.setVisibility(View.VISIBLE);
                                                            esoftText.setTextColor(Color.WHITE);
                                                            byText.setTextColor(Color.WHITE);
                                                            copyrighttext.setTextColor(Color.WHITE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            Log.v("Picasso", "Could not fetch image");
                                                        }
                                                    });
                                        }
                                    });

                                } else {
                                    // This is the first network load of the day; its onSuccess
                                    // writes today's date to "savedDate", so later launches that
                                    // day try the cache first.
                                    Picasso.with(SplashActivity.this)
                                            .load(prefix + imageUrl)
                                            .resize(720, 1280).centerCrop()
                                            .into(bingpic, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                    lmpicdefault.setVisibility(View.GONE);
                                                    copyrighttext.setText(copyRight);
                                                    bingpiclay.setVisibility(View.VISIBLE);
                                                    esoftText.setTextColor(Color.WHITE);
                                                    byText.setTextColor(Color.WHITE);
                                                    copyrighttext.setTextColor(Color.WHITE);
                                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                                    SimpleDateFormat df=new SimpleDateFormat("ddMMyyyy");
                                                    String todayAsString = df.format(new Date());
                                                    SharedPreferences.Editor edit = prefs.edit();
                                                    // The date is written only after a successful load,
                                                    // so a failed fetch leaves the old date and the next
                                                    // launch tries the network again.
                                                    edit.putString("savedDate",todayAsString);
                                                    edit.commit();
                                                }

                                                @Override
                                                public void onError() {
                                                    Log.v("Picasso", "Could not fetch image");
                                                }
                                            });

                                }

                            }

                        });
                    }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Splash", "Error:" + e);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Splash", "Error:" + e);
        } catch (JSONException e) {
            // Outer JSON errors come from parsing the body or from a missing "images" array;
            // nothing is displayed in that case.
            Log.d("Splash", "Error:" + e);
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network it returns false. It is checked in the background task before any request.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    /**
     * Runs getURL on a background thread so the blocking OkHttp call stays off the UI thread. It
     * returns null, and all UI updates go through runOnUiThread inside getURL.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, String> {

        private Exception exception;

        @Override
        protected String doInBackground(String... urls) {
            if (isOnline(SplashActivity.this)) {
                getURL(BING_IMAGE_ARCHIVE_URL);
            }
            return null;
        }

        protected void onPostExecute(){

        }
    }

}

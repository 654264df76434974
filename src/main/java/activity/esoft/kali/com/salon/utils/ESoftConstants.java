/*
 * Shows a dialog that can't be dismissed, containing a three-column grid of other apps; tapping a
 * cell opens that app's store page. Each app is described by one pipe-separated string of name,
 * description, drawable name and package id. populateAppNames splits these strings into
 * AdvertiseNativeApps records in the static allAppList. showAlertDialog rebuilds that list on each
 * call before handing it to ImageAdapter. The Exit button ends the whole process with System.exit,
 * while Stay only closes the dialog.
 */
package activity.esoft.kali.com.salon.utils;

import activity.esoft.kali.com.salon.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ESoftConstants {

    /**
     * Each entry needs exactly four fields separated by '|': display name, description, drawable
     * resource name and store package id. populateAppNames drops any entry with a different field
     * count.
     */
    public static String app1 = "LayerMask| Pro Level Photo Editor|layermask|mask.layer.kali.ari.com.layermask";
    public static String app2 = "MatCon|Icon Maker|matcon|mantra.kali.ari.com.matcon";
    public static String app3 = "Kali Mantra|Prayer Reminder|kalimantra|com.ari.kali.mantra";
    public static String app4 = "Sunday Suspense|Horror Stories|sundaysuspense|suspense.sunday.ari.com.sundaysuspense";
    public static String app5 = "Happy to Disturb|Funny prank calls|happy|happytodisturb.ari.kali.com.happytodisturb";

    /**
     * populateAppNames reassigns this list rather than clearing it. The click listener reads this
     * static field, while the adapter keeps the list object it was given.
     */
    static ArrayList<AdvertiseNativeApps> allAppList = new ArrayList<>();

    public static void showAlertDialog(final Context ctx)
    {
        GridView gridView = new GridView(ctx);

        // This must run before the adapter is built, because the adapter receives the list object
        // that populateAppNames just assigned.
        populateAppNames();
        gridView.setAdapter(new ImageAdapter(ctx,allAppList));

// set number of columns for GridView
        gridView.setNumColumns(3);

// set gridview item click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                // Grid positions equal list indexes because the adapter renders allAppList in
                // order.
                AdvertiseNativeApps pojo=allAppList.get(position);
                // The market: URI targets the store app. If no activity can handle it, the catch
                // below falls back to the web page for the same package id.
                Uri uri = Uri.parse("market://details?id=" + pojo.getAppUri());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
// To count with Play market backstack, After pressing back button,
// to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    ctx.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // The fallback intent is plain and does not carry the flags added above.
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + pojo.getAppUri())));
                }


            }
        });

        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setView(gridView);
        dialog.setTitle("Please try our other apps. Thanks !");
        // Because the dialog can't be cancelled, back presses and outside touches do nothing; it
        // closes only through Exit or Stay.
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                "Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Terminates the whole process rather than just finishing the current
                        // activity.
                        System.exit(0);
                    }
                });

        dialog.setNegativeButton(
                "Stay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        dialog.show();
    }

    public static void populateAppNames() {
        String[] constantList = new String[] {app1,app2, app3, app4,app5};

        allAppList = new ArrayList<>();
        if(constantList != null && constantList.length>0) {
            for (String eachRow: constantList) {
                // Skips null, empty and pipe-less rows. For example, "A|B|c|d.e" becomes one
                // record, while "A|B|c" passes this check but fails the length check below.
                if(eachRow!=null && !"".equalsIgnoreCase(eachRow) && eachRow.contains("|")) {
                    // split takes a regex, so the pipe is escaped. split also drops trailing empty
                    // fields, so a row ending in '|' yields fewer than four parts and is skipped.
                    String[] splitText = eachRow.split("\\|");
                    if(splitText!=null && splitText.length==4)
                    {
                        AdvertiseNativeApps pojo = new AdvertiseNativeApps();
                        pojo.setAppname(splitText[0]);
                        pojo.setDesc(splitText[1]);
                        pojo.setLogo(splitText[2]);
                        pojo.setAppUri(splitText[3]);
                        allAppList.add(pojo);
                    }
                }
            }
        }
    }



    /**
     * Plain record for one advertised app, filled in from the four split fields.
     */
    static class AdvertiseNativeApps
    {
        public String appname;
        public String appUri;
        public String logo;
        public String desc;

        public String getAppname() {
            return appname;
        }

        public void setAppname(String appname) {
            this.appname = appname;
        }

        public String getAppUri() {
            return appUri;
        }

        public void setAppUri(String appUri) {
            this.appUri = appUri;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Binds each AdvertiseNativeApps to a grid cell inflated from R.layout.exit_layout and reuses
     * recycled cells.
     */
    public static class ImageAdapter extends BaseAdapter {
        private Context context;

        ArrayList<AdvertiseNativeApps> allAppList;
        public ImageAdapter(Context context,ArrayList<AdvertiseNativeApps> allAppList) {
            this.context = context;
            this.allAppList=allAppList;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View cellView;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A layout is inflated only when no recycled view is offered; the text and image of a
            // reused cell are overwritten below for its new position.
            if (convertView == null) {

                // get layout from exit_layout.xml
                cellView = inflater.inflate(R.layout.exit_layout, null);

            } else {
                cellView = convertView;
            }

            // set value into textview, for a new cell and a reused one alike
            AdvertiseNativeApps pojo=allAppList.get(position);
            if(pojo!=null)
            {
                TextView textView = (TextView) cellView
                        .findViewById(R.id.grid_item_label);
                TextView textDescView = (TextView) cellView
                        .findViewById(R.id.grid_item_label_desc);

                ImageView imageView = (ImageView)cellView
                        .findViewById(R.id.grid_item_image);
                textView.setText(pojo.getAppname());
                textDescView.setText(pojo.getDesc());

                // Resolves the logo name to a drawable id in this app's package; a name with no
                // matching drawable yields 0.
                int id = context.getResources().getIdentifier
                        (pojo.getLogo(), "drawable", context.getPackageName());
                imageView.setImageResource(id);
            }

            return cellView;
        }

        @Override
        public int getCount() {
            return allAppList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed placeholders; the click listener looks records up
            // by position in allAppList instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }


}

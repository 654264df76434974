/*
 * Shows a list of downloadable result files as cards and downloads a tapped file from Firebase
 * Storage into a "Salon" folder on external storage. onCreateViewHolder inflates each card and
 * applies a thin Roboto font. onBindViewHolder shows the file path and a PDF or spreadsheet icon,
 * and wires the download button to downloadFile. downloadFile fetches the object and posts a
 * notification saying whether it succeeded or failed. The list handed to the constructor is kept
 * and changed in place by swap, and each download call replaces the notification builder and
 * manager fields.
 */
package activity.esoft.kali.com.salon.tools;

import activity.esoft.kali.com.salon.R;
import activity.esoft.kali.com.salon.extras.FontChangeCrawler;
import activity.esoft.kali.com.salon.vos.FileVo;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ResultsFetchAdapter extends RecyclerView.Adapter<ResultsFetchAdapter.FileViewHolder> {
    
    /**
     * This is the caller's list object itself, so swap changes the caller's list too.
     */
    private List<FileVo> fileList;
    Context ctx;
    private StorageReference mStorageRef;
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyManager;
    public ResultsFetchAdapter(List<FileVo> fileList, Context ctx) {
        this.fileList = fileList;
        this.ctx = ctx;
    }

    /**
     * Empties the shared list, refills it from datas and redraws every row. If datas is the same
     * object as fileList, clear empties both first, so the adapter ends up with no items.
     */
    public void swap(ArrayList<FileVo> datas){
        fileList.clear();
        fileList.addAll(datas);
        notifyDataSetChanged();
    }
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView fileName;
        ImageView downloadRes;
        ImageView fileType;
        private final CardView resultsCard;

        public FileViewHolder(View view) {
            super(view);
            resultsCard = (CardView) view.findViewById(R.id.resultsCard);
            fileName = (TextView) view.findViewById(R.id.fileName);
            downloadRes = (ImageView) view.findViewById(R.id.downloadRes);
            fileType = (ImageView) view.findViewById(R.id.fileType);
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.eventresult, parent, false);

        // The font is applied once, when the card is inflated, so recycled holders keep it across
        // binds.
        FontChangeCrawler fontChanger = new FontChangeCrawler(parent.getContext().getAssets(), "fonts/RobotoThin.ttf");
        fontChanger.replaceFonts((ViewGroup)itemView );

        return new ResultsFetchAdapter.FileViewHolder(itemView);
    }
    /**
     * Called on every bind, so a card gets the bounce animation again each time it scrolls back
     * into view and is rebound.
     */
    public void animate(RecyclerView.ViewHolder viewHolder) {
        final Animation bounceAnimation = AnimationUtils.loadAnimation(ctx, R.anim.bounce_interpolator);
        viewHolder.itemView.setAnimation(bounceAnimation);
    }

    /**
     * Downloads resultFiles/<fileType>/<downloadPath> into a new file in the Salon folder.
     * fileType serves as both the storage subfolder and the local extension. For eventName "Expo",
     * type "pdf" and a clock reading of 1500000000000 ms, the file is
     * Salon/Expo_result_1500000000000.pdf. The outcome is reported only through a notification;
     * nothing is returned.
     */
    private void downloadFile(String downloadPath, final String fileType, String eventName){

        FirebaseStorage storage = FirebaseStorage.getInstance();

// Create a storage reference from our app
        StorageReference storageRef = storage.getReferenceFromUrl("gs://storage-bucket.example/");

// Create a reference to a file from a Google Cloud Storage URI
        StorageReference resultRef = storageRef.child("resultFiles/"+fileType+"/"+downloadPath);


        final File rootPath = new File(Environment.getExternalStorageDirectory(), "Salon");
        // Creates the folder, with any missing parents, on the first download; later calls find it
        // and skip this.
        if(!rootPath.exists()) {
            rootPath.mkdirs();
        }



        // One id per download, shared by the success and failure callbacks so either outcome is
        // posted under the same id.
        final int notificationNo = randomInteger(1, 1000);

        // The millisecond timestamp keeps repeat downloads of the same event and type from sharing
        // a name, unless they start in the same millisecond.
        long millisStart = Calendar.getInstance().getTimeInMillis();
        final File localFile = new File(rootPath, eventName+"_result_"+millisStart+"."+fileType);
        // These are fields, so when the callbacks fire they use whichever builder and manager the
        // most recent downloadFile call stored.
        mNotifyManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(ctx);
        resultRef.getFile(localFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Local temp file has been created
                        Log.e("firebase ",";local tem file created  created " +localFile.toString());
                        //update the notification


                        mBuilder.setContentText("Result file downloaded in Salon folder !");
                        mBuilder.setContentTitle("Download Successful");
                        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                        // A zero maximum with indeterminate false removes any progress bar from
                        // the notification.
                        mBuilder.setProgress(0,0,false);
                        mNotifyManager.notify(notificationNo, mBuilder.build());

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle any errors
                Log.e("firebase ",";local tem file not created  created " +exception.toString());

                //update the notification


                mBuilder.setContentText("Failed to download file !");
                mBuilder.setContentTitle("Error downloading");
                mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
                mBuilder.setProgress(0,0,false);
                mNotifyManager.notify(notificationNo, mBuilder.build());

            }
        });
    }

    /**
     * Returns a value from min to max inclusive. nextInt(n) yields 0 to n-1, so for 1 and 1000 it
     * draws 0 to 999 and adds 1, giving 1 to 1000.
     */
    public int randomInteger(int min, int max) {
        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();
        // nextInt is exclusive of the max value specified
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;

    }
    /**
     * Looks up the object's download URL first. On success it passes the URL's path to
     * downloadFile with a timestamp appended to the event name, so the local name carries two
     * timestamps, e.g. Expo_1500000000000_result_1500000000004.pdf. A failed lookup does nothing.
     */
    private void downloadPDFOrExcel(String downloadPath, final String fileType, final String eventName){

        mStorageRef = FirebaseStorage.getInstance().getReference();


        Log.e("Fetching URL path:","resultFiles/"+fileType+"/"+downloadPath);
        mStorageRef.child("resultFiles/"+fileType+"/"+downloadPath).getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        long millisStart = Calendar.getInstance().getTimeInMillis();
                        downloadFile(uri.getPath(),fileType,eventName+"_"+millisStart);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                    }
                });
    }

    @Override
    public void onBindViewHolder(ResultsFetchAdapter.FileViewHolder holder, int position) {

        final FileVo file = fileList.get(position);


        // A null item leaves the text, icon and click listener from the holder's previous use,
        // though it is still animated.
        if (file != null) {
            holder.fileName.setText(file.getFilePath());
            // The type match ignores case, so "PDF" and "pdf" both get the PDF icon. For any other
            // type, the icon and padding stay as this recycled holder last had them.
            if(file.getType() != null && "pdf".equalsIgnoreCase(file.getType())){
                holder.fileType.setBackgroundResource(R.drawable.ic_pdf);
                holder.fileType.setPadding(20, 20, 20, 20);
            }else if(file.getType() != null && "xlsx".equalsIgnoreCase(file.getType())){
                holder.fileType.setBackgroundResource(R.drawable.ic_xl);
                holder.fileType.setPadding(20, 20, 20, 20);
            }

            // Replaced on each bind and captures the bound file, so the button downloads the item
            // the card currently shows, calling downloadFile directly.
            holder.downloadRes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                  downloadFile(file.getFilePath(), file.getType(),file.getEventName());
                }
            });
        }
        animate(holder);
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null ones, which bind as blank cards.
        return fileList.size();
    }
}

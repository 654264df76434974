/*
 * Downloads one file over HTTP into a Salon_Results folder under the public Downloads directory
 * and mirrors its progress in a single system notification. The constructor posts notification 1
 * at 0 %. doInBackground streams the body in 1 KB chunks and publishes whole-percent steps, which
 * onProgressUpdate writes back into the same builder. onPostExecute or onCancelled then switches
 * it to a completed or error state. Every notify call uses id 1, so each update replaces the
 * previous notification instead of adding a new one.
 */
package activity.esoft.kali.com.salon.utils;

import activity.esoft.kali.com.salon.R;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileAsync extends AsyncTask<String, String, String> {
    String path;
    Context context;
    String fileName;
    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;
    String eventName;
    public DownloadFileAsync(Context context,String path,String fileName,String eventName)
    {
        this.path=path;
        this.context=context;
        // The saved file name is prefixed with the event name, e.g. event "Gala" and file "r.pdf"
        // give "Gala_r.pdf", and this combined name is what the completion text shows.
        this.fileName=eventName+"_"+fileName;
        this.eventName=eventName;
        mNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Downloading "+eventName+" Results")
                .setContentText("Completed 0 %")
                .setSmallIcon(android.R.drawable.stat_sys_download);
        // A maximum of 100 with determinate mode lets later updates pass the published percentage
        // straight through.
        mBuilder.setProgress(100, 0, false);
        mNotifyManager.notify(1, mBuilder.build());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(String... aurl) {
        int count;
        try {
            // The address comes from the constructor's path; the execute arguments in aurl are not
            // read.
            URL url = new URL(path);
            URLConnection connection = url.openConnection();
            connection.connect();
            Log.e("CustomList", "Connection Made");
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lengthOfFile = connection.getContentLength();
            Log.e("CustomList", "Length of file: " + lengthOfFile);
            InputStream  input = new BufferedInputStream(connection.getInputStream());
            Log.d("Home", "" + context.getDir(null, Context.MODE_PRIVATE));
            // The target directory is resolved, and created if absent, only after the connection
            // and its input stream have opened.
            File dir = checkAndCreateDirectory();
            File file = new File(dir, fileName);
            // FileOutputStream truncates, so an earlier download saved under the same combined
            // name is overwritten.
            FileOutputStream output = new FileOutputStream(file);
            byte data[] = new byte[1024];
            long total = 0;
            // Starting at -1 means the first computed percent, even 0, differs from it and gets
            // published.
            int progress=-1;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Rounded share of bytes read so far, e.g. 512 of 2048 bytes gives 25. When the
                // server reports no length (-1), this value carries no meaning, so the check below
                // also requires lengthOfFile > 0.
                int percent=(int)Math.round((total*100.0)/lengthOfFile);
                // Publishing only on a change limits notification updates to about one per percent
                // instead of one per 1 KB chunk.
                if(progress!=percent && lengthOfFile > 0)
                {
                progress=percent;
                publishProgress(""+progress);
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            return null;
        }
        catch (Exception e) {
            Log.d("CustomList", "Logging download errors here ::"
                    + e.getMessage(), e);
        }
        // This is reached only after an exception. Cancelling makes AsyncTask call onCancelled
        // instead of onPostExecute, and the error notification is also posted here directly.
        super.cancel(true);
        mBuilder.setContentText("Failed to download file !");
        mBuilder.setContentTitle("Error downloading");
        mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
        mBuilder.setProgress(0,0,false);
        mNotifyManager.notify(1, mBuilder.build());
        return null;
    }

    @NonNull
    public File checkAndCreateDirectory() {
        // The path is something like .../Download/Salon_Results/. mkdir creates only this last
        // level, so the Downloads directory must already exist.
        String dirPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ File.separator +"Salon_Results/";
        File dir = new File(dirPath);
        if(!dir.exists())
        {
            dir.mkdir();
        }
        return dir;
    }
    /**
     * Runs on the UI thread with the string published by doInBackground; parseInt relies on it
     * being a plain integer.
     */
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        mBuilder.setContentText("Download is "+progress[0]+"% completed");
        mBuilder.setProgress(100, Integer.parseInt(progress[0]), false);
        mNotifyManager.notify(1, mBuilder.build());

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mBuilder.setContentText("Failed to download file !");
        mBuilder.setContentTitle("Error downloading");
        mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
        mBuilder.setProgress(0,0,false);
        mNotifyManager.notify(1, mBuilder.build());
    }


    @Override
    protected void onPostExecute(String unused) {
        mBuilder.setContentText(fileName+" has been downloaded");
        mBuilder.setContentTitle("Download completed");
        mBuilder.setSmallIcon(R.drawable.ic_cloud_download_black_36dp);
        // Zero max and progress remove the bar from the finished notification.
        mBuilder.setProgress(0,0,false);
        mNotifyManager.notify(1, mBuilder.build());
    }
}

/*
 * Turns a file or content Uri into a file-system path; the three public methods, named for API
 * levels, all delegate to the same getPath.
 */
package activity.esoft.kali.com.salon.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class RealPathUtil {

    public static String getRealPathFromURI_BelowAPI11(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getRealPathApi19Plus(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * A file: Uri gives its path; any other Uri gives the _data column of a content query, or null.
     */
    private static String getPath(Context context, Uri uri) {
        // The scheme check ignores case, and a Uri with no scheme fails it and goes on to the
        // query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex("_data");
            // getColumnIndex returns -1 when the provider has no _data column, so that case and an
            // empty cursor both leave path null.
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }
}

package dj.song.mixer.dj_name_mixer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked audio file into a file path: file:// gives its path, a MediaStore
 * content:// Uri its DATA column.
 */
public class FilePathResolver {

    private static Context context;

    public static void init(Context context) {
        FilePathResolver.context = context.getApplicationContext();
    }

    /**
     * Null when the Uri names no file.
     */
    public static String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}

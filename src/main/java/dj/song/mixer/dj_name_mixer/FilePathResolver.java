package dj.song.mixer.dj_name_mixer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the Uri of a picked audio file into a file path: file:// gives its path, a MediaStore
 * content:// Uri its DATA column, the picker's media document "audio:<n>" the DATA of that audio
 * row, and an external-storage document "primary:<path>" that path under external storage.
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
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
            return "primary".equals(id[0]) ? new File(Environment.getExternalStorageDirectory(), id[1]).getPath() : null;
        }
        String selection = null;
        String[] selectionArgs = null;
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (!"audio".equals(id[0])) {
                return null;
            }
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Audio.Media._ID + "=?";
            selectionArgs = new String[]{id[1]};
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}

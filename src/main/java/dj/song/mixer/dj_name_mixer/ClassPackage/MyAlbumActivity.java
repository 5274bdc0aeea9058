/*
 * Lists the .aac and .mp3 files in the app's Merged folder on external storage as a two-column
 * grid, and lets the user play, share or delete each one. findAudioFiles builds the path list once
 * in onCreate. The same list object is handed to AlbumAdapter and is later edited in place by
 * confirmDelete, so each removal must be followed by notifyDataSetChanged. Adapter callbacks pass
 * a position that indexes into that shared list. Play and share expose the file through a
 * FileProvider URI with temporary read permission, and the top and empty layouts swap depending on
 * whether any entries remain.
 */
package dj.song.mixer.dj_name_mixer.ClassPackage;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dj.song.mixer.dj_name_mixer.R;

import java.io.File;
import java.util.ArrayList;

public class MyAlbumActivity extends AppCompatActivity {

    RecyclerView albumList;
    /**
     * Absolute file paths, held by reference by the adapter, so edits here become what the grid
     * shows on the next refresh.
     */
    ArrayList<String> albumPaths;
    LinearLayout topLayout, emptyLayout;
    AlbumAdapter albumAdapter;

    /**
     * Nothing is deleted until the user taps Yes; No, or a tap outside the cancelable dialog, just
     * closes it.
     */
    public void confirmDelete(String path) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to delete ?");
        builder.setCancelable(true);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // If the file is already gone, the list keeps its entry and the grid is not
                // refreshed.
                if (new File(path).exists()) {

                    // remove(Object) drops the first entry equal to path; paths come from one
                    // directory listing, so each occurs once.
                    albumPaths.remove(path);
                    new File(path).delete();
                    // The rescan lets the media store drop its entry for the deleted path; with
                    // null MIME types and a null callback, nothing waits for it.
                    MediaScannerConnection.scanFile(MyAlbumActivity.this, new String[]{path}, null, null);

                    // Same visibility rule as in onCreate, applied again because the delete may
                    // have emptied the list.
                    if (albumPaths.size() > 0) {
                        topLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        topLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    albumAdapter.notifyDataSetChanged();
                }

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // User cancelled the dialog
                dialog.cancel();

            }
        });


        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_album_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        albumList = findViewById(R.id.rcAlbum);
        emptyLayout = findViewById(R.id.linBox);
        topLayout = findViewById(R.id.linTop);

        // Read only here, so files added to the folder later appear only when the screen is
        // created again.
        albumPaths = findAudioFiles();

        if (albumPaths.size() > 0) {
            topLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else{
            topLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        albumList.setLayoutManager(new GridLayoutManager(this, 2));
        // The listener's positions are taken against albumPaths, so they stay valid only while the
        // adapter and this list agree.
        albumAdapter = new AlbumAdapter(this, albumPaths, new AlbumAdapter.AlbumActionListener(){

            @Override
            public void onItemPlay(int position) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the player open in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // getUriForFile throws IllegalArgumentException unless the authority, the package
                // name plus ".provider", names a provider whose paths cover this file.
                intent.setDataAndType(FileProvider.getUriForFile(MyAlbumActivity.this, getApplicationContext().getPackageName() + ".provider", new File(albumPaths.get(position))), "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }

            @Override
            public void onItemDelete(int position) {
                // Passes the path rather than the position, so the confirmed delete targets this
                // file even if the list changes while the dialog is open.
                confirmDelete(albumPaths.get(position));
            }

            @Override
            public void onItemShare(int position) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MyAlbumActivity.this, getApplicationContext().getPackageName()+".provider", new File(albumPaths.get(position))));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
            }
        });
        albumList.setAdapter(albumAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public ArrayList<String> findAudioFiles() {

        ArrayList<String> allFiles = new ArrayList<String>();

        // Resolves to external storage, then a folder named after the app, then Merged.
        String path = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "Merged";
        File directory = new File(path);
        File[] files = directory.listFiles();

        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // list and the empty layout.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {

                if (files[i].isFile()) {
                    System.out.println("File " + files[i].getName());

                    // Matched by substring, so the extension need not end the name: "a.mp3.part"
                    // is accepted.
                    if (files[i].getName().contains(".aac") || files[i].getName().contains(".mp3")) {
                        // Files of 1024 bytes or fewer are skipped, so empty outputs never show.
                        if (files[i].length() > 1024) {
                            allFiles.add(files[i].getPath());
                        }
                    }

                } else if (files[i].isDirectory()) {
                    System.out.println("Directory " + files[i].getName());
                }
            }
        }

        return allFiles;
    }

}

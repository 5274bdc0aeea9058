/*
 * Shows a list of file paths as rows that display only each file's name, and forwards taps on a
 * row's logo, delete or share icon to the listener as that row's position. The adapter keeps a
 * reference to the caller's list rather than a copy, so the row count and names follow any later
 * change the caller makes to it.
 */
package dj.song.mixer.dj_name_mixer.ClassPackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dj.song.mixer.dj_name_mixer.FilePathResolver;
import dj.song.mixer.dj_name_mixer.R;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    Context context;
    /**
     * Stored by reference, so getItemCount and the bound names always read the caller's current
     * list.
     */
    private ArrayList<String> albumPaths;

    AlbumAdapter.AlbumActionListener listener;

    public AlbumAdapter(Context context, ArrayList<String> albumPaths, AlbumAdapter.AlbumActionListener  listener) {
        this.albumPaths = albumPaths;
        this.context = context;
        this.listener = listener;
        FilePathResolver.init(context);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_adapter, parent, false);
        return new AlbumViewHolder(v);
    }

    /**
     * Each click listener captures the position from this bind and passes it to the listener,
     * which uses it as an index into albumPaths.
     */
    @Override
    public void onBindViewHolder(AlbumViewHolder holder, final int position) {

        holder.logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemPlay(position);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(position);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemShare(position);
            }
        });

        // File.getName keeps only the part after the last separator; for example
        // "/storage/App/mix.mp3" shows as "mix.mp3".
        holder.nameText.setText(new File(albumPaths.get(position)).getName());

    }

    @Override
    public int getItemCount() {
        return albumPaths.size();
    }

    /**
     * Looks up the four row views once per inflated row, so rebinding a recycled row does not
     * search the view tree again.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImage, deleteButton, shareButton;
        TextView nameText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.imgLogo);
            deleteButton = itemView.findViewById(R.id.imgDelete);
            nameText = itemView.findViewById(R.id.txtName);
            shareButton = itemView.findViewById(R.id.imgShare);
        }
    }

    /**
     * Every callback receives an adapter position, and the implementer resolves it against the
     * same list the adapter was given.
     */
    public interface AlbumActionListener {

        void onItemDelete(int position);

        void onItemPlay(int position);

        void onItemShare(int position);
    }
}

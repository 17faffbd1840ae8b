/*
 * Lists the design files with listDesigns and hands their file Uris to UriImageAdapter in a
 * two-column grid, taking the adapter's taps back through OnImageActionListener. forVideos comes
 * from the arguments in onCreateView and must be set before listDesigns runs, since it picks which
 * extensions count. A tap opens ShareImageActivity on the Uri; a long press deletes the file and
 * removes its cell.
 */
package app.picker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.UriImageAdapter;

import app.res.IdResources;
import app.res.LayoutResources;
import app.templates.FontLoader;

import com.ZenneZo.postermaker.main.ShareImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * "My designs" page: the saved images, or the saved videos, of the app's save folder, newest first,
 * in a two-column grid. A tap opens the design in ShareImageActivity; a long press deletes it.
 */
public class MediaGridFragment extends Fragment implements UriImageAdapter.OnImageActionListener {
    private boolean forVideos;
    private List<Uri> uris = new ArrayList<>();
    private UriImageAdapter adapter;

    public static MediaGridFragment newInstance(boolean forVideos) {
        MediaGridFragment fragment = new MediaGridFragment();
        Bundle args = new Bundle();
        args.putBoolean("forVideos", forVideos);
        fragment.setArguments(args);
        return fragment;
    }

    /** The designs of the save folder, the one RendererActivity writes to, newest first. */
    private List<Uri> listDesigns() {
        List<Uri> result = new ArrayList<>();
        File[] files = new File(FontLoader.getSaveDirectory(), "Poster Maker").listFiles();
        // listFiles returns null when the folder is missing or cannot be read; the grid then shows
        // nothing.
        if (files == null) {
            return result;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a puts the latest lastModified first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            // Lower-cased, so "Poster.PNG" matches as well as "poster.png".
            String name = file.getName().toLowerCase();
            boolean video = name.endsWith(".mp4");
            boolean image = name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg");
            // isFile skips sub-folders even when their names end in one of these extensions.
            if (file.isFile() && (forVideos ? video : image)) {
                result.add(Uri.fromFile(file));
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the fragment lists images.
        forVideos = getArguments() != null && getArguments().getBoolean("forVideos");
        View view = inflater.inflate(LayoutResources.mediaGridFragment, container, false);
        RecyclerView grid = view.findViewById(IdResources.mediaGrid);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 2));
        uris = listDesigns();
        // The adapter takes a pixel size and makes each cell half of it tall: the screen width
        // gives square cells in two columns.
        adapter = new UriImageAdapter(getContext(), uris, false, getResources().getDisplayMetrics().widthPixels);
        adapter.setListener(this);
        grid.setAdapter(adapter);
        return view;
    }

    @Override
    public void onItemClick(Uri uri, int pos) {
        Intent intent = new Intent(getActivity(), ShareImageActivity.class);
        intent.setData(uri);
        // forImages is the inverse of forVideos; fromEditor false tells the share screen the
        // design came from this list.
        intent.putExtra("forImages", !forVideos);
        intent.putExtra("fromEditor", false);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(Uri uri, int pos) {
        File file = new File(uri.getPath());
        // The cell goes when the file was deleted or was already gone; a failed delete of a file
        // still present leaves the cell.
        if (file.delete() || !file.exists()) {
            adapter.removeItem(pos);
        }
    }
}

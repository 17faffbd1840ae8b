/*
 * Lists TRACKS in a vertical RecyclerView through StringListAdapter. A tap ends the host activity
 * with RESULT_OK and an intent naming the track, which the caller reads as a raw resource. The
 * view is inflated in onCreateView and wired in onViewCreated, so the list exists only while the
 * view does.
 */
package app.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.StringListAdapter;
import app.res.IdResources;
import app.res.LayoutResources;

/**
 * The tracks that come with the app (res/raw, each titled by the string of the same name). A tap
 * returns the raw name to the host activity as its result, with isRawFile true.
 */
public class AudioListFragment extends Fragment {
    /**
     * Adding a track needs both the raw file and a string resource under exactly this name.
     */
    static final String[] TRACKS = {"oldschool_drums"};

    public static AudioListFragment newInstance(String param1, String param2) {
        AudioListFragment fragment = new AudioListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.fragment_audio_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView trackList = view.findViewById(IdResources.trackRecyclerView);
        trackList.setLayoutManager(new LinearLayoutManager(getActivity()));
        StringListAdapter adapter = new StringListAdapter(getActivity(), TRACKS);
        adapter.setListener(new StringListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                Intent intent = new Intent();
                // isRawFile true marks resourcePath as a raw resource name rather than a file
                // path.
                intent.putExtra("isRawFile", true);
                intent.putExtra("resourcePath", item);
                getActivity().setResult(Activity.RESULT_OK, intent);
                // finish right after setResult, so the caller receives the chosen track as soon as
                // this screen closes.
                getActivity().finish();
            }
        });
        trackList.setAdapter(adapter);
    }
}

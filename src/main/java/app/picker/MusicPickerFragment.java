/*
 * Lets the user pick an audio track from device storage and returns its path to the hosting
 * activity as that activity's result. Once audio permission is held, AudioLoader delivers a list
 * of folders. Tapping a folder swaps the folder list for that folder's track list, and tapping a
 * track sets RESULT_OK with isRawFile false and the track's resourcePath, then finishes the
 * activity. Without permission, a tappable prompt is shown; onResume, onUserVisible and the
 * permission callback decide when to request and when to load. navigateBackToFolders lets the host
 * turn a back press into a step from tracks back to folders.
 */
package app.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdResources;
import app.res.LayoutResources;
import app.res.StringResources;

import adapters.ItemListAdapter;
import adapters.ListItemAdapter;

import helper.PermissionHelper;

import theme.DividerDrawables;

import media.AudioFolder;
import media.AudioLoadCallback;
import media.AudioLoader;
import media.AudioTrack;
import media.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicPickerFragment extends Fragment {
    private RecyclerView folderList;
    private RecyclerView songList;
    private View emptyView;
    private View permissionLayout;
    private TextView permissionText;
    private ListItemAdapter songAdapter;
    private ItemListAdapter folderAdapter;
    /**
     * Set as soon as loading starts, so onResume and onUserVisible never start a second load.
     * onViewCreated resets it, so a recreated view loads its lists again.
     */
    private boolean listLoaded;
    private ActivityResultLauncher permissionLauncher;
    /**
     * Handed to requestPermission as whether a request was already made from this fragment. It
     * becomes true after the first one.
     */
    private boolean permissionRequested = false;

    /**
     * The returned map is not read. Permission is checked again through PermissionHelper: a grant
     * loads the lists, and a denial asks again through the dialog path, with the rationale
     * message.
     */
    private void onPermissionResult(Map<String, Boolean> permissions) {
        if (PermissionHelper.hasPermission(getActivity(), PermissionHelper.PermissionType.AUDIO)) {
            loadAudio();
        } else {
            PermissionHelper.requestPermission(getActivity(), getResources().getString(
                    StringResources.audioPermissionMessage), permissionRequested, PermissionHelper.PermissionType.AUDIO, permissionLauncher);
        }
        // Set after the call, so the first denial passes false to requestPermission and every
        // later one passes true.
        permissionRequested = true;
    }

    /**
     * Hides the permission prompt and starts loading in the background. The callback writes to
     * emptyView, folderList and the adapters, all of which onViewCreated sets up, so this must run
     * after onViewCreated.
     */
    private void loadAudio() {
        listLoaded = true;
        permissionText.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);
        AudioLoader.load(getActivity(), new AudioLoadCallback() {
            @Override
            public void onAudioLoaded(List folders) {
                // An empty result shows the empty-state view and installs no folder adapter, so
                // the folder list stays blank.
                if (folders.size() == 0) {
                    emptyView.findViewById(IdResources.emptyMusicView).setVisibility(View.VISIBLE);
                } else {
                    // Copied into a typed list, because the callback hands over a raw List and
                    // ItemListAdapter is given AudioFolder items.
                    ArrayList<AudioFolder> allFolders = new ArrayList<>();
                    allFolders.addAll(folders);
                    folderAdapter = new ItemListAdapter(getActivity(), allFolders);
                    folderList.setAdapter(folderAdapter);
                    folderAdapter.setListener(new ItemListAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(AudioFolder item) {
                            // Each folder tap builds a new track adapter while the folder adapter
                            // stays in place, so navigateBackToFolders only needs to switch
                            // visibility.
                            List<AudioTrack> songs = item.getSongs();
                            folderList.setVisibility(View.GONE);
                            songList.setVisibility(View.VISIBLE);
                            songAdapter = new ListItemAdapter(getActivity(), songs);
                            songList.setAdapter(songAdapter);
                            songAdapter.setListener(new ListItemAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(AudioTrack track) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isRawFile", false);
                                    bundle.putString("resourcePath", track.getPath());
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    // isRawFile and resourcePath in the extras make up the result
                                    // the caller reads back. Finishing the activity right away
                                    // returns that result to the caller.
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    public MusicPickerFragment() {
    }

    public static MusicPickerFragment newInstance(String param1, String param2) {
        MusicPickerFragment fragment = new MusicPickerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.fragmentMusicPicker, container, false);
    }

    /**
     * Runs on every return to the fragment, so a permission granted while the fragment was away is
     * picked up here and the lists load once. Without permission, the prompt is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PermissionHelper.hasPermission(getActivity(), PermissionHelper.PermissionType.AUDIO)) {
            if (!listLoaded) {
                loadAudio();
            }
        } else {
            // The prompt text is the title and the hint joined by one space.
            permissionText.setText(getString(StringResources.audioPermissionTitle) + " " + getString(
                    StringResources.audioPermissionHint));
            permissionText.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks up the views and sets both lists up the same way: fixed size, a vertical
     * LinearLayoutManager and a default divider. Only the folder list is visible at first, as set
     * by the layout; the track list is shown by a folder tap.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listLoaded = false;

        emptyView = view.findViewById(IdResources.emptyMusicView);
        permissionLayout = view.findViewById(IdResources.permissionLayout);
        permissionText = view.findViewById(IdResources.permissionText);

        folderList = view.findViewById(IdResources.folderRecyclerView);
        folderList.setHasFixedSize(true);
        LinearLayoutManager folderLayoutManager = new LinearLayoutManager(getActivity());
        folderList.setLayoutManager(folderLayoutManager);
        folderList.addItemDecoration(new ListDividerDecoration(getActivity(), LinearLayout.VERTICAL, DividerDrawables.DEFAULT));

        songList = view.findViewById(IdResources.songRecyclerView);
        songList.setHasFixedSize(true);
        LinearLayoutManager songLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(songLayoutManager);
        songList.addItemDecoration(new ListDividerDecoration(getActivity(), LinearLayout.VERTICAL, DividerDrawables.DEFAULT));
        // The launcher must exist before any request. Both the prompt's click handler and
        // onUserVisible go through it, and onPermissionResult receives its results.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult
        );

        // If the system wants a rationale shown, the request goes through the dialog path with the
        // message and the requested flag, and the flag is set afterwards. Otherwise the system
        // request is launched directly.
        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionHelper.shouldShowRationale(getActivity(), PermissionHelper.PermissionType.AUDIO)) {
                    PermissionHelper.requestPermission(getActivity(), getActivity().getApplication()
                            .getString(StringResources.audioPermissionMessage), permissionRequested, PermissionHelper.PermissionType.AUDIO, permissionLauncher);
                    permissionRequested = true;
                } else {
                    PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.PermissionType.AUDIO);
                }
            }
        });
    }

    /**
     * Asks for permission only when the fragment becomes visible, nothing has loaded yet, and
     * audio permission is missing. A grant then reaches loadAudio through onPermissionResult.
     */
    public void onUserVisible(boolean visible) {
        if (visible && !listLoaded && !PermissionHelper.hasPermission(getActivity(), PermissionHelper.PermissionType.AUDIO)) {
            if (PermissionHelper.shouldShowRationale(getActivity(), PermissionHelper.PermissionType.AUDIO)) {
                PermissionHelper.requestPermission(getActivity(), getActivity().getApplication()
                        .getString(StringResources.audioPermissionMessage), permissionRequested, PermissionHelper.PermissionType.AUDIO, permissionLauncher);
                permissionRequested = true;
            } else {
                PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.PermissionType.AUDIO);
            }
        }
    }

    /**
     * Returns true when it handled the step by switching from tracks back to folders. Returns
     * false when folders were already showing, so the caller can handle the back press itself.
     */
    public boolean navigateBackToFolders() {
        if (songList.getVisibility() == View.VISIBLE) {
            folderList.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }
}

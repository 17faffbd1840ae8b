/*
 * Shows a grid of backgrounds and passes the tapped one to the hosting activity through
 * MainCallbacks.onResourceSelected with the type "Background". Taps are debounced. An item past
 * index 8 opens PremiumActivity with request code 1018 when a MainApplication reports premium
 * locked, and onActivityResult then delivers the stored selectedName if premium became unlocked or
 * a reward was granted. The application is held through a weak reference, and tearing down the
 * view clears Glide's memory and disk caches.
 */
package com.ZenneZo.postermaker.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import adapters.BackgroundAdapter;

import app.image.ExceptionLogger;

import app.res.IdResources;
import app.res.LayoutResources;

import app.templates.FontLoader;
import app.templates.MainCallbacks;

import java.lang.ref.WeakReference;

public class BackgroundFragment extends Fragment {
    Typeface typeface;
    MainCallbacks actionListener;
    private GridView gridView;
    BackgroundAdapter adapter;
    /**
     * Zero lets the first tap through, since elapsedRealtime counts milliseconds from boot.
     */
    private long lastClickTime = 0;
    /**
     * Kept across the trip to PremiumActivity so onActivityResult can deliver the item that was
     * tapped before it.
     */
    private String selectedName;
    /**
     * Set only when the application is a MainApplication, which keeps the later casts valid; while
     * it is null every item counts as unlocked.
     */
    private WeakReference appRef = null;

    private boolean isClickAllowed() {
        // Refused taps leave lastClickTime alone, so the 1500 ms window runs from the last
        // accepted tap: taps at 0, 1000 and 1600 ms pass, fail and pass.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return false;
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public BackgroundFragment() {
    }

    public void forceGc(){
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1018 matches the request code the locked-item branch passes to startActivityForResult.
        if(resultCode== Activity.RESULT_OK && requestCode==1018){
            if(appRef!=null && appRef.get()!=null && ((MainApplication)appRef.get()).isPremiumUnlocked()){
                actionListener.onResourceSelected(selectedName,"Background","",null,null,"",0,"");
                // After an unlock the grid gets a newly built adapter in place of the old one.
                BackgroundAdapter backgroundAdapter = new BackgroundAdapter(getActivity(),"Background",((MainApplication)appRef.get()));
                gridView.setAdapter(backgroundAdapter);
            }else if(data!=null && data.getBooleanExtra("isGetRewarded",false)){
                actionListener.onResourceSelected(selectedName,"Background","",null,null,"",0,"");
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_generic_grid_sticker, container, false);
        if(getActivity().getApplication() instanceof MainApplication){
            appRef = new WeakReference(getActivity().getApplication());
        }
        typeface = FontLoader.getSimpleTypeface(getActivity());
        actionListener = (MainCallbacks) getActivity();

        gridView = view.findViewById(IdResources.grid_sticker);


        // Without a MainApplication no adapter is installed, so refreshGrid would find none.
        if(appRef!=null && appRef.get()!=null) {
            adapter = new BackgroundAdapter(getActivity(),"Background",((MainApplication)appRef.get()));
            gridView.setAdapter(adapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                if (isClickAllowed()) {
                    // Position i indexes backgroundNames directly, so the adapter's item order
                    // must match that array.
                    selectedName = FontLoader.backgroundNames[i];

                    // Items after the first nine are locked unless premium is unlocked
                    if(i<=8 || !(appRef!=null && appRef.get()!=null && !((MainApplication)appRef.get()).isPremiumUnlocked())){
                        actionListener.onResourceSelected(selectedName,"Background","",null,null,"",0,"");
                    }else{
                        Intent intent = new Intent(getActivity(), PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType",PremiumActivity.RewardDialogType.BACKGROUND);
                        startActivityForResult(intent,1018);
                    }

                }
            }
        });

        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        // Drops the view and adapter references before requesting a collection; refreshGrid and
        // onActivityResult use gridView, so they must run before this point.
        gridView = null;
        adapter = null;
        forceGc();
    }

    public void onDestroyView() {
        super.onDestroyView();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Glide requires clearDiskCache to run off the main thread, hence the worker
                    // thread; clearMemory below must run on the main thread.
                    Glide.get(getActivity()).clearDiskCache();
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExceptionLogger().logException(e,"InterruptedException");
                }
            }
        }).start();
        Glide.get(getActivity()).clearMemory();
        forceGc();
    }

    /**
     * Expects onCreateView to have installed a BackgroundAdapter, and notifies it so the grid
     * redraws without rebuilding the adapter.
     */
    public void refreshGrid() {
        ((BackgroundAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }


}

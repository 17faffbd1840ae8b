/*
 * Works like the background picker but for textures. A debounced grid tap reports textureNames[i]
 * with the type "Texture" through MainCallbacks. Items after index 8 go through PremiumActivity
 * with request code 1018 when a MainApplication reports premium locked. onActivityResult delivers
 * the remembered selectedName when premium was unlocked or a reward was granted, and rebuilds the
 * adapter only in the unlock case. Unlike the background picker, it clears no caches on teardown
 * and keeps no adapter field.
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

import adapters.BackgroundAdapter;

import app.res.IdResources;
import app.res.LayoutResources;

import app.templates.FontLoader;
import app.templates.MainCallbacks;

import java.lang.ref.WeakReference;

public class TextureFragment extends Fragment {
    Typeface typeface;
    MainCallbacks actionListener;
    /**
     * Null unless the application is a MainApplication; while it is null no adapter is installed
     * and no item is locked.
     */
    private WeakReference appRef = null;
    private long lastClickTime = 0;

    private boolean isClickAllowed() {
        // The 1500 ms window counts from the last accepted tap, since refused taps don't update
        // lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return false;
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private GridView gridView;

    /**
     * Survives the PremiumActivity round trip so the result handler knows which texture was
     * tapped.
     */
    private String selectedName;

    public TextureFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1018 is the request code the locked-item branch passes to startActivityForResult.
        if(resultCode== Activity.RESULT_OK && requestCode==1018){
            if(appRef!=null && appRef.get()!=null && ((MainApplication)appRef.get()).isPremiumUnlocked()){
                actionListener.onResourceSelected(selectedName,"Texture","",null,null,"",0,"");
                BackgroundAdapter backgroundAdapter = new BackgroundAdapter(getActivity(),"Texture",((MainApplication)appRef.get()));
                // Replaces the adapter with a new one built after the unlock.
                gridView.setAdapter(backgroundAdapter);
            }else if(data!=null && data.getBooleanExtra("isGetRewarded",false)){
                actionListener.onResourceSelected(selectedName,"Texture","",null,null,"",0,"");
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

        if(appRef!=null && appRef.get()!=null) {
            // The adapter is local; refreshGrid reaches it through gridView.getAdapter().
            BackgroundAdapter adapter = new BackgroundAdapter(getActivity(),"Texture",((MainApplication)appRef.get()));
            gridView.setAdapter(adapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                if (isClickAllowed()) {
                    // Index i maps straight into textureNames, so the adapter's item order must
                    // follow that array.
                    selectedName = FontLoader.textureNames[i];
                    // Items after the first nine are locked unless premium is unlocked
                    if(i<=8 || !(appRef!=null && appRef.get()!=null && !((MainApplication)appRef.get()).isPremiumUnlocked())){
                        actionListener.onResourceSelected(selectedName,"Texture","",null,null,"",0,"");
                    }else{
                        Intent intent = new Intent(getActivity(), PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType",PremiumActivity.RewardDialogType.TEXTURE);
                        startActivityForResult(intent,1018);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Assumes onCreateView installed a BackgroundAdapter, and notifies that adapter so the grid
     * redraws.
     */
    public void refreshGrid() {
        ((BackgroundAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }


}

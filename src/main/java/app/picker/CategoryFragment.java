/*
 * Shows a grid of category tiles, six free and fifty-two premium, and passes each tap to the
 * hosting activity through CategoryListener. onCreateView returns an empty container at once and
 * fills it later, when AsyncLayoutInflater finishes the content layout; only then are the tiles
 * wired to onClick and the pro badges set. A free tile reports its tag to onRatioSelected. A
 * premium tile reports to onCustomSizeSelected when MainApplication says premium is unlocked;
 * otherwise its id is remembered in selectedId and PremiumActivity is started for a result.
 * onActivityResult then refreshes the badges and replays that tap. Glide caches are cleared in
 * onDestroyView and again in onDestroy.
 */
package app.picker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import app.image.ExceptionLogger;
import app.res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.templates.FontLoader;

import com.ZenneZo.postermaker.main.MainApplication;
import com.ZenneZo.postermaker.main.PremiumActivity;
import com.ZenneZo.postermaker.test.SimpleFontTextview;

import java.lang.ref.WeakReference;

import picker.CategoryListener;

/**
 * The fragment is the one click listener for every tile, so onClick can tell tiles apart only by
 * view id, and each tile's tag carries the value sent to the host.
 */
public class CategoryFragment extends Fragment implements View.OnClickListener {
    /**
     * Outer container inflated at once and returned from onCreateView. The asynchronously inflated
     * content later replaces whatever children it holds.
     */
    ViewGroup rootView;
    /**
     * The hosting activity, cast in onCreateView. The activity must implement CategoryListener, or
     * that cast throws ClassCastException.
     */
    CategoryListener host;
    /**
     * Content view from the async inflate. It stays null until onInflateFinished runs, and each
     * tile and badge lookup goes through it or through the group handed to updateIconsForPremium.
     */
    View loadedView = null;
    /**
     * Id of the last premium tile tapped, which onActivityResult clicks again after an unlock. It
     * starts as premiumCategory1, so a result that arrives before any premium tap replays that
     * tile.
     */
    int selectedId = IdResources.premiumCategory1;
    /**
     * Weak reference to the application, set in onCreateView only when it is a MainApplication. A
     * null or cleared reference is read differently by each method: updateIconsForPremium leaves
     * the badges empty, onClick opens PremiumActivity, and onActivityResult does nothing.
     */
    private WeakReference appRef = null;


    public CategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Gives all 52 badge views the same image: the pro icon while premium is locked, or resource
     * id 0 otherwise, which leaves each badge empty. Every badge id must exist under the given
     * group, because a null lookup would throw on setImageResource. It is called once when the
     * content is first shown and again after an unlock.
     */
    private void updateIconsForPremium(ViewGroup rootView) {
        // Stays 0, meaning no image, unless an application reference exists and reports premium as
        // locked. Example: a locked MainApplication gives proIcon, while an unlocked one or a
        // missing reference gives 0.
        int proIconId = 0;
        if (appRef != null && appRef.get() != null
                && !((MainApplication) appRef.get()).isPremiumUnlocked()) {
            proIconId = DrawableIds.proIcon;
        }
        ImageView proIconView0 = rootView.findViewById(IdResources.proBadge1);
        proIconView0.setImageResource(proIconId);
        ImageView proIconView = rootView.findViewById(IdResources.proBadge2);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge3);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge4);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge5);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge6);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge7);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge8);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge9);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge10);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge11);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge12);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge13);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge14);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge15);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge16);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge17);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge18);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge19);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge20);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge21);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge22);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge23);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge24);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge25);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge26);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge27);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge28);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge29);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge30);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge31);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge32);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge33);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge34);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge35);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge36);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge37);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge38);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge39);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge40);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge41);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge42);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge43);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge44);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge45);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge46);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge47);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge48);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge49);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge50);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge51);
        proIconView.setImageResource(proIconId);
        proIconView = rootView.findViewById(IdResources.proBadge52);
        proIconView.setImageResource(proIconId);

    }

    /**
     * Clears Glide's disk cache on a new thread and its memory cache on the calling thread, then
     * asks the VM to run finalizers and collect garbage. Glide requires disk clearing off the main
     * thread and memory clearing on it, which is why the two calls are split this way. getActivity
     * is read on both threads, so both depend on the fragment still having an activity at that
     * moment.
     */
    public void clearMemory() {
        try {
            // Failures inside this runnable are caught and logged there, because they happen on
            // the worker thread where the outer catch blocks cannot see them.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                com.bumptech.glide.Glide.get(getActivity()).clearDiskCache();
                                Thread.sleep(100);

                            } catch (Exception e) {
                                new ExceptionLogger().logException(e, "Exception");
                                e.printStackTrace();
                            }
                        }
                    }
            ).start();
            // Runs on the calling thread. From onDestroy or onDestroyView this is the main thread,
            // the thread Glide expects for clearing memory.
            com.bumptech.glide.Glide.get(getActivity()).clearMemory();
        } catch (Error e) {
            new ExceptionLogger().logException(e, "OutofMemoryError");
            e.printStackTrace();
        } catch (Exception e) {
            new ExceptionLogger().logException(e, "Exception");
            e.printStackTrace();
        }
        // Placed after the try, so finalization and collection are requested even when clearing
        // the caches failed. Both calls are only requests to the VM.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * 1018 must equal the request code onClick uses to start PremiumActivity. On RESULT_OK with
     * premium now unlocked, it clears the badges, lets the host refresh its own state, and clicks
     * the remembered tile. That click re-enters onClick, which now takes the unlocked branch and
     * calls onCustomSizeSelected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, and any result other than RESULT_OK, is ignored, leaving the
        // badges and selectedId as they were.
        if (requestCode == 1018 && resultCode == Activity.RESULT_OK) {
            if (appRef != null && appRef.get() != null
                    && ((MainApplication) appRef.get()).isPremiumUnlocked()) {
                if (loadedView != null) {
                    updateIconsForPremium((ViewGroup) loadedView);
                }
                // The host refreshes its lists before the replayed click, so its state already
                // reflects the unlock when onCustomSizeSelected is reached.
                host.refreshLists();
                loadedView.findViewById(selectedId).performClick();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Returns the outer container at once and hands the heavier content layout to
     * AsyncLayoutInflater, whose callback runs later on the main thread. host and appRef are
     * assigned here, before that callback can fire, so the tiles it wires and the badges it sets
     * see both values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = (ViewGroup) inflater.inflate(
                LayoutResources.fragmentCategoryContainer, container, false);
        host = (CategoryListener) getActivity();

        // Only a MainApplication can answer isPremiumUnlocked. With any other application class,
        // appRef stays null and premium is treated as not unlocked.
        if (getActivity().getApplication() instanceof MainApplication) {
            appRef = new WeakReference((MainApplication) getActivity().getApplication());
        }

        // Runs once the content layout is ready. In order, it sets the title font, wires all 58
        // tiles to this fragment, sets the badges and swaps the content into rootView.
        AsyncLayoutInflater.OnInflateFinishedListener inflateFinishedListener = new AsyncLayoutInflater.OnInflateFinishedListener() {


            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                loadedView = view;
                // A failure to load or apply the font only prints the stack trace. The tiles are
                // still wired and shown, and the title keeps its current typeface.
                try {
                    ((SimpleFontTextview) loadedView.findViewById(IdResources.categoryTitle)).setTypeface(
                                FontLoader.load(getActivity(), "defaultfont.ttf"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Free and premium tiles all share this fragment as listener. A tile missing from
                // the layout would make findViewById return null and stop the wiring at that line.
                loadedView.findViewById(IdResources.freeCategory1).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.freeCategory2).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.freeCategory3).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.freeCategory4).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.freeCategory5).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.freeCategory6).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory1).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory2).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory3).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory4).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory5).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory6).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory7).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory8).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory9).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory10).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory11).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory12).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory13).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory14).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory15).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory16).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory17).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory18).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory19).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory20).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory21).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory22).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory23).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory24).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory25).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory26).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory27).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory28).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory29).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory30).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory31).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory32).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory33).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory34).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory35).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory36).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory37).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory38).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory39).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory40).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory41).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory42).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory43).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory44).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory45).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory46).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory47).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory48).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory49).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory50).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory51).setOnClickListener(CategoryFragment.this);
                loadedView.findViewById(IdResources.premiumCategory52).setOnClickListener(CategoryFragment.this);
                // Badges are set before the content is attached, so the grid is first shown with
                // badges that already match the premium state.
                updateIconsForPremium((ViewGroup) loadedView);

                // rootView was passed to the inflater only as the parent for layout params.
                // AsyncLayoutInflater does not attach the view itself, so it is added here after
                // any earlier children are removed.
                rootView.removeAllViews();
                rootView.addView(loadedView);
            }
        };

        // Needs the activity as its context, and onCreateView runs while the fragment is attached,
        // so getActivity is available here.
        AsyncLayoutInflater asyncInflater = new AsyncLayoutInflater(getActivity());
        asyncInflater.inflate(LayoutResources.fragmentCategoryContent, rootView, inflateFinishedListener);


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Declares that the fragment adds to the options menu, so the activity will call the
     * fragment's menu callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * clearMemory runs here and again in onDestroyView. Each teardown step clears the caches,
     * including every time the view alone is destroyed while the fragment stays.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearMemory();
    }

    /**
     * Free tiles go straight to the host with no premium check. Premium tiles are gated on
     * MainApplication, and ids outside both groups fall through with no effect. Each tile must
     * carry a non-null tag, since the tag's toString is the value sent to the host.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdResources.freeCategory1
                || id == IdResources.freeCategory2
                || id == IdResources.freeCategory3
                || id == IdResources.freeCategory4
                || id == IdResources.freeCategory5
                || id == IdResources.freeCategory6) {
            host.onRatioSelected(v.getTag().toString());
        } else if (id == IdResources.premiumCategory1
                || id == IdResources.premiumCategory2
                || id == IdResources.premiumCategory3
                || id == IdResources.premiumCategory4
                || id == IdResources.premiumCategory5
                || id == IdResources.premiumCategory6
                || id == IdResources.premiumCategory7
                || id == IdResources.premiumCategory8
                || id == IdResources.premiumCategory9
                || id == IdResources.premiumCategory10
                || id == IdResources.premiumCategory11
                || id == IdResources.premiumCategory12
                || id == IdResources.premiumCategory13
                || id == IdResources.premiumCategory14
                || id == IdResources.premiumCategory15
                || id == IdResources.premiumCategory16
                || id == IdResources.premiumCategory17
                || id == IdResources.premiumCategory18
                || id == IdResources.premiumCategory19
                || id == IdResources.premiumCategory20
                || id == IdResources.premiumCategory21
                || id == IdResources.premiumCategory22
                || id == IdResources.premiumCategory23
                || id == IdResources.premiumCategory24
                || id == IdResources.premiumCategory25
                || id == IdResources.premiumCategory26
                || id == IdResources.premiumCategory27
                || id == IdResources.premiumCategory28
                || id == IdResources.premiumCategory29
                || id == IdResources.premiumCategory30
                || id == IdResources.premiumCategory31
                || id == IdResources.premiumCategory32
                || id == IdResources.premiumCategory33
                || id == IdResources.premiumCategory34
                || id == IdResources.premiumCategory35
                || id == IdResources.premiumCategory36
                || id == IdResources.premiumCategory37
                || id == IdResources.premiumCategory38
                || id == IdResources.premiumCategory39
                || id == IdResources.premiumCategory40
                || id == IdResources.premiumCategory41
                || id == IdResources.premiumCategory42
                || id == IdResources.premiumCategory43
                || id == IdResources.premiumCategory44
                || id == IdResources.premiumCategory45
                || id == IdResources.premiumCategory46
                || id == IdResources.premiumCategory47
                || id == IdResources.premiumCategory48
                || id == IdResources.premiumCategory49
                || id == IdResources.premiumCategory50
                || id == IdResources.premiumCategory51
                || id == IdResources.premiumCategory52) {
            // Recorded before the premium check, so that if the tap leads to PremiumActivity,
            // onActivityResult can replay this exact tile after an unlock.
            selectedId = v.getId();
            if (appRef != null && appRef.get() != null
                    && ((MainApplication) appRef.get()).isPremiumUnlocked()) {
                host.onCustomSizeSelected(v.getTag().toString());
            } else {
                // Premium that is locked, or a state that cannot be read, opens PremiumActivity
                // with showRewardVideoDialog set to false. Its result returns to onActivityResult
                // under request code 1018.
                Intent intent = new Intent(getActivity(),
                        PremiumActivity.class);
                intent.putExtra("showRewardVideoDialog", false);
                startActivityForResult(intent, 1018);
            }
        }
    }
}

/*
 * Lists stored poster templates of one category in a two-column grid and sends taps to the poster
 * editor. The category comes from the "categoryName" argument (MY_TEMP by default).
 * LoadTemplatesTask reads the matching group or type from TemplateDatabase off the main thread,
 * then setupAdapter builds a TemplateListAdapter over the shared templates list and
 * updateEmptyView shows hints for the user's own categories. openTemplate gates SALE_TEMP and
 * SPORT_TEMP behind MainApplication's premium flag and remembers selectedTemplate, so
 * onActivityResult can open it once request 1018 comes back unlocked. A long press in MY_TEMP or
 * MY_DRAFT offers edit and delete, and DeleteTemplateTask removes the row, its files and the list
 * entry.
 */
package app.templates;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.postermaker.main.MainApplication;
import com.ZenneZo.postermaker.main.NpaGridLayoutManager;
import com.ZenneZo.postermaker.main.PosterActivity;
import com.ZenneZo.postermaker.main.PremiumActivity;
import com.wang.avi.AVLoadingIndicatorView;

import app.res.ArrayResources;
import app.res.DimenIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.res.StringResources;
import app.image.ExceptionLogger;

import adapters.TemplateListAdapter;

import database.Template;
import database.TemplateDatabase;

import utils.AppInfo;

import sticker.ImageItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TemplateFragment extends Fragment {

    private RecyclerView recyclerView;
    private TemplateListAdapter adapter;
    /**
     * Shared by the load task, reloadTemplates, the adapter and DeleteTemplateTask; loads replace
     * it with a new list, so setupAdapter must run again for the adapter to see it.
     */
    private ArrayList templates = new ArrayList();
    /**
     * Selects which database query fills templates and which extra features (long-press options,
     * premium gate, empty hints) apply.
     */
    String category = "MY_TEMP";
    TextView emptyText;
    RelativeLayout emptyLayout;
    RelativeLayout rewardLayout;
    LinearLayout upgradeLayout;
    AVLoadingIndicatorView loadingIndicator;
    float screenWidth;
    float screenHeight;
    TextView rewardTitle, rewardMessage;
    private Animation showAnimation, hideAnimation;
    Typeface typeface;
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime(), used by isClickAllowed
     * to debounce.
     */
    private long lastClickTime = 0;
    /**
     * Kept so the back key and onDestroy can cancel a load still in flight.
     */
    LoadTemplatesTask loadTask = null;
    int columnWidth = 50;
    /**
     * Last template handed to openTemplate, reopened after the premium screen returns with premium
     * unlocked.
     */
    Template selectedTemplate = null;
    /**
     * Stays null when the application is not a MainApplication; both premium checks then fall
     * through, so pro templates open without the reward panel.
     */
    private WeakReference appRef = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        View view = inflater.inflate(LayoutResources.z, container, false);

        if (getActivity().getApplication() instanceof MainApplication) {
            appRef = new WeakReference<>((MainApplication) getActivity().getApplication());
        }

        // When arguments exist, their "categoryName" value replaces the MY_TEMP default before any
        // query uses it.
        if (getArguments() != null)
            category = getArguments().getString("categoryName");

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // The usable height excludes two dimension resources. Both screen values are also
        // published to FontLoader for other screens.
        screenHeight = metrics.heightPixels - (int) (getActivity().getResources().getDimension(DimenIds.b) + getActivity().getResources().getDimension(DimenIds.a));
        // Other code reads these static FontLoader fields, so they are set on every onCreateView
        // from the current display.
        FontLoader.screenWidth = (int) screenWidth;
        FontLoader.screenHeight = (int) screenHeight;
        // Half the screen width after removing 10 dp; if dpToPx(10) returned 30 on a 1080 px
        // screen, this gives (1080 - 30) / 2 = 525.
        columnWidth = (metrics.widthPixels - AppInfo.dpToPx(getActivity(), 10)) / 2;

        recyclerView = view.findViewById(IdResources.s4);
        // Two spans give the two-column grid.
        final NpaGridLayoutManager manager = new NpaGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any scroll state change hides the reward panel at once, without the hide
                // animation used elsewhere.
                if (rewardLayout.getVisibility() == View.VISIBLE)
                    rewardLayout.setVisibility(View.GONE);
            }
        });

        loadingIndicator = view.findViewById(IdResources.Z3);
        // Kept hidden until LoadTemplatesTask.onPreExecute shows it.
        loadingIndicator.setVisibility(View.GONE);
        emptyLayout = view.findViewById(IdResources.W2);
        rewardLayout = view.findViewById(IdResources.B2);
        emptyText = view.findViewById(IdResources.Q6);
        upgradeLayout = view.findViewById(IdResources.l3);
        // animations to show and hide layouts
        showAnimation = FontLoader.getShowAnimation(getActivity());
        hideAnimation = FontLoader.getHideAnimation(getActivity());
        // get typeface
        typeface = FontLoader.getSimpleTypeface(getActivity());
        rewardMessage = view.findViewById(IdResources.e7);
        emptyText.setTypeface(typeface);
        rewardMessage.setTypeface(typeface);
        rewardTitle = view.findViewById(IdResources.m6);
        rewardTitle.setTypeface(typeface);

        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isClickAllowed()) {
                    Intent i = new Intent(getActivity(), PremiumActivity.class);
                    i.putExtra("showRewardVideoDialog", false);
                    // Request code 1018 is the one onActivityResult checks; the click is debounced
                    // through isClickAllowed.
                    startActivityForResult(i, 1018);
                }
            }
        });

        // Posting defers the load to a later turn of the main thread's message queue, after
        // onCreateView has returned and every view used by the task callbacks is bound.
        emptyLayout.post(new Runnable() {
            @Override
            public void run() {
                loadTask = new LoadTemplatesTask();
                loadTask.execute("");
            }
        });

        // The root view must be focusable and focused for the key listener below to receive the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A back press with the reward panel showing only closes the panel and is
                // consumed; otherwise any pending load is cancelled and false lets the back press
                // go on normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (rewardLayout.getVisibility() == View.VISIBLE) {
                        rewardLayout.startAnimation(hideAnimation);
                        rewardLayout.setVisibility(View.GONE);
                        return true;
                    } else if (loadTask != null)
                        loadTask.cancel(true);
                }
                return false;
            }
        });
        return view;
    }

    /*
     * When the user comes back from the premium screen, check the payment status.
     * If premium is unlocked, hide the reward layout and open the selected template.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the premium screen opened with 1018 is handled; other results
        // leave the panel as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 1018) {
            if (appRef != null && appRef.get() != null) {
                MainApplication mainApplication = (MainApplication) appRef.get();
                if (mainApplication.isPremiumUnlocked()) {
                    // The panel is visible only when a blocked pro template was tapped, so this
                    // reopens exactly that template; openTemplate now passes its premium check.
                    if (rewardLayout.getVisibility() == View.VISIBLE) {
                        rewardLayout.startAnimation(hideAnimation);
                        rewardLayout.setVisibility(View.GONE);

                        if (selectedTemplate != null) {
                            openTemplate(selectedTemplate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs onPreExecute (spinner on), doInBackground (query) and onPostExecute (spinner off,
     * adapter, hint) in that order; the string parameter is not read and the result is always
     * "yes".
     */
    public class LoadTemplatesTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Load templates according to category
                // Set to empty array
                templates.clear();
                TemplateDatabase templateDatabase = TemplateDatabase.getInstance(getActivity());
                // Three categories query by group and three by type; any other category leaves the
                // list empty after the clear above.
                if (category.equals("MY_TEMP")) {
                    templates = templateDatabase.getTemplatesByGroup("USER");
                } else if (category.equals("MY_DRAFT")) {
                    templates = templateDatabase.getTemplatesByGroup("DRAFT");
                } else if (category.equals("UPLOADED")) {
                    templates = templateDatabase.getTemplatesByGroup("UPLOADED");
                } else if (category.equals("FREE_TEMP")) {
                    templates = templateDatabase.getTemplatesByType("FREESTYLE");
                } else if (category.equals("SALE_TEMP")) {
                    templates = templateDatabase.getTemplatesByType("SALES");
                } else if (category.equals("SPORT_TEMP")) {
                    templates = templateDatabase.getTemplatesByType("SPORTS");
                }
                templateDatabase.close();
            } catch (Exception e) {
                // Errors are logged and "yes" is still returned, so onPostExecute runs with
                // whatever list is present.
                new ExceptionLogger().logException(e, "NullPointerException");
            }
            return "yes";
        }

        @Override
        protected void onPreExecute() {
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            loadingIndicator.setVisibility(View.GONE);
            // With no templates no adapter is built; updateEmptyView still runs and shows the
            // empty hint for user categories.
            if (templates.size() != 0) {
                setupAdapter();
            }
            updateEmptyView();
        }
    }

    /**
     * Accepts a click only if 1500 ms have passed since the last accepted one; e.g. last at 10000,
     * a click at 11200 is rejected without moving the timestamp, and one at 11600 is accepted and
     * stores 11600.
     */
    private boolean isClickAllowed() {
        long minClickInterval = 1500;
        if (SystemClock.elapsedRealtime() - lastClickTime < minClickInterval) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // cancel(true) may interrupt the background query, and AsyncTask then skips
            // onPostExecute, so the views of a destroyed fragment are not touched.
            if (loadTask != null)
                loadTask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "IllegalArgumentException, NullPointerException and UnexpectedException");
        }
    }

    private void setupAdapter() {
        try {
            // Create new adapter
            adapter = new TemplateListAdapter(getActivity(), templates, category, (int) screenWidth, (int) screenHeight);
            adapter.setListener(new TemplateListAdapter.OnItemActionListener() {

                @Override
                public void onItemLongClick(int position, Template template) {
                    // Other categories ignore long presses.
                    if (category.equals("MY_TEMP") || category.equals("MY_DRAFT"))
                        showTemplateOptions(position, template);
                }

                @Override
                public void onItemClick(int position, Template template) {
                    openTemplate(template);
                }
            });

            // Clearing the pool keeps view holders made by an earlier adapter from being reused by
            // the new one.
            recyclerView.getRecycledViewPool().clear();
            recyclerView.setAdapter(adapter);
        } catch (Exception | Error e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }
    }

    /**
     * Shows the edit and delete options for a template.
     */
    private void showTemplateOptions(final int position, final Template template) {

        final Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutResources.K);

        TextView templateTitle = dialog.findViewById(IdResources.v7);
        templateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Title and option rows are hidden, leaving only the edit, delete and cancel buttons.
        templateTitle.setVisibility(View.GONE);

        View optionsLayout = dialog.findViewById(IdResources.u0);
        optionsLayout.setVisibility(View.GONE);

        TextView editTemplateBtn = dialog.findViewById(IdResources.O3);
        editTemplateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent posterEditor = new Intent(getActivity(), PosterActivity.class);
                posterEditor.putExtra("resourceName", template.getResourceName());
                posterEditor.putExtra("loadUserFrame", false);
                posterEditor.putExtra("Temp_Type", category);
                // Same extras as openTemplate, but started from the activity, so request 1124's
                // result goes to the activity and not to this fragment's onActivityResult.
                getActivity().startActivityForResult(posterEditor, 1124);
            }
        });

        TextView deleteTemplateBtn = dialog.findViewById(IdResources.t0);
        deleteTemplateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // get confirmation from the user
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                dialog.setContentView(LayoutResources.r);

                RelativeLayout premiumLayout = dialog.findViewById(IdResources.J0);
                premiumLayout.setVisibility(View.GONE);

                TextView dialogMessage = dialog.findViewById(IdResources.J3);

                dialogMessage.setText(getActivity().getResources().getString(StringResources.v0));
                // One button only closes the confirmation; the other closes it and starts the
                // delete.
                dialog.findViewById(IdResources.C7).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(IdResources.L3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The template is taken from templates at this position when confirmed,
                        // and onPostExecute later removes the same position.
                        new DeleteTemplateTask(getActivity(), (Template) templates.get(position), position).execute();
                    }
                });

                dialog.show();
            }
        });

        TextView cancelButton = dialog.findViewById(IdResources.m0);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The window animation is set before show so it applies to this showing.
        dialog.getWindow().getAttributes().windowAnimations = ArrayResources.a;
        dialog.show();
    }

    public void openTemplate(Template template) {

        // Stored before the premium check, so a blocked pro template is remembered for
        // onActivityResult.
        selectedTemplate = template;

        // check for PRO Templates
        if (category.equals("SALE_TEMP") || category.equals("SPORT_TEMP")) {
            if (appRef != null && appRef.get() != null) {
                MainApplication mainApplication = (MainApplication) appRef.get();
                if (!mainApplication.isPremiumUnlocked()) {
                    // The panel is animated in only when hidden; repeated taps while it shows just
                    // return, so the editor never opens for a locked pro template.
                    if (rewardLayout.getVisibility() == View.GONE) {
                        rewardTitle.setText(getActivity().getResources().getString(StringResources.h0));
                        rewardMessage.setText(getActivity().getResources().getString(StringResources.K0));
                        rewardLayout.setVisibility(View.VISIBLE);
                        rewardLayout.startAnimation(showAnimation);
                    }
                    return;
                }
            }
        }

        // Shares lastClickTime with the upgrade button, so a tap within 1500 ms of either is
        // ignored.
        if (isClickAllowed()) {
            Intent posterEditor = new Intent(getActivity(), PosterActivity.class);
            posterEditor.putExtra("resourceName", template.getResourceName());
            posterEditor.putExtra("loadUserFrame", false);
            posterEditor.putExtra("Temp_Type", category);
            getActivity().startActivityForResult(posterEditor, 1124);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the adapter's static click flag when the fragment returns to the foreground, then
        // redraws the rows.
        TemplateListAdapter.itemClicked = false;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /*
     * Shows a hint in the user's own categories when there are no or only a few templates.
     */
    private void updateEmptyView() {
        // Hints apply only to the user's own categories; e.g. 0 drafts shows StringResources.d, 3
        // drafts shows StringResources.b, and 5 or more hides the layout with the hide animation
        // if it was visible.
        if (category.equals("MY_TEMP") || category.equals("UPLOADED") || category.equals("MY_DRAFT")) {
            try {
                if (templates.size() == 0) {
                    // no templates, show empty item layout
                    if (category.equals("MY_DRAFT")) {
                        emptyText.setText(getActivity().getResources().getString(StringResources.d));
                    } else {
                        emptyText.setText(getActivity().getResources().getString(StringResources.c));
                    }
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.startAnimation(showAnimation);
                } else if (templates.size() <= 4) {
                    if (category.equals("MY_DRAFT")) {
                        emptyText.setText(getActivity().getResources().getString(StringResources.b));
                    } else {
                        emptyText.setText(getActivity().getResources().getString(StringResources.a));
                    }
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.startAnimation(showAnimation);
                } else {
                    if (emptyLayout.getVisibility() == View.VISIBLE) {
                        emptyLayout.startAnimation(hideAnimation);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ExceptionLogger().logException(e, "NullPointerException");
            }
        }
    }

    /*
     * Reloads the templates from the database and hands the new list to a new adapter.
     */
    public void reloadTemplates() {

        // load templates from database
        if (getActivity() != null) {

            TemplateDatabase templateDatabase = TemplateDatabase.getInstance(getActivity());
            if (category.equals("MY_TEMP")) {
                templates = templateDatabase.getTemplatesByGroup("USER");
            } else if (category.equals("MY_DRAFT")) {
                templates = templateDatabase.getTemplatesByGroup("DRAFT");
            } else if (category.equals("UPLOADED")) {
                templates = templateDatabase.getTemplatesByGroup("UPLOADED");
            } else if (category.equals("FREE_TEMP")) {
                templates = templateDatabase.getTemplatesByType("FREESTYLE");
            } else if (category.equals("SALE_TEMP")) {
                templates = templateDatabase.getTemplatesByType("SALES");
            } else if (category.equals("SPORT_TEMP")) {
                templates = templateDatabase.getTemplatesByType("SPORTS");
            }
            templateDatabase.close();
        }

        // Unlike the task's onPostExecute, the adapter is rebuilt even for an empty list, so stale
        // rows are replaced.
        setupAdapter();

        Log.i("testing", "Frame Updated");

        updateEmptyView();
    }

    /**
     * Tries three removals in turn: the plain path, the canonical path, then Context.deleteFile
     * with only the file name, which works in the app's private files directory; the return value
     * is the result of the last attempt made.
     */
    private boolean deleteUriFile(Uri uri) {
        boolean isDeleted = false;
        try {
            File file = new File(uri.getPath());
            isDeleted = file.delete();

            if (file.exists()) {
                try {
                    isDeleted = file.getCanonicalFile().delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExceptionLogger().logException(e, "IOException");
                }

                // delete file
                if (file.exists()) {
                    isDeleted = getActivity().getApplicationContext().deleteFile(file.getName());
                }
            }
            // The media scanner broadcast lets gallery indexes drop the removed file.
            getActivity().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            // Called from the delete task's background work, so the toast is shown on the main
            // thread.
            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getResources().getString(StringResources.a0), Toast.LENGTH_SHORT).show();
                }
            });
            // The failure is logged after the toast is queued, and false is returned unless an
            // earlier attempt already succeeded.
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }
        return isDeleted;
    }

    /**
     * A task that asynchronously deletes a template and its files from storage.
     */
    private class DeleteTemplateTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Context serves the progress dialog, database access and toasts; position is the list
         * index removed on success.
         */
        private Context context;
        private int position;
        private Template template;
        private LoadingDialog progressDialog;

        public DeleteTemplateTask(Context context, Template template, int position) {
            this.context = context;
            this.template = template;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show progress dialog
            progressDialog = LoadingDialog.getInstance();
            progressDialog.show(context, false, null);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean isDeleted = false;
            TemplateDatabase templateDatabase = null;
            try {
                // sticker items of this template
                templateDatabase = TemplateDatabase.getInstance(context);
                // Sticker items are collected before the template row is deleted, so the list is
                // already in hand for the media cleanup below.
                final ArrayList stickerItemList = templateDatabase.getImageItems(template.getResourceName(), "STICKER");

                // delete template
                isDeleted = templateDatabase.deleteTemplate(template.getResourceName());

                // now delete this template from storage
                if (isDeleted) {
                    // try to delete template file
                    deleteUriFile(Uri.parse(template.getFilePath()));

                    // try to delete image file
                    String previewPath = template.getPreviewPath();
                    if (previewPath != null && !previewPath.isEmpty()) {
                        // Only the text before the first ':' is used as the path, e.g.
                        // "/a/b.png:extra" becomes "/a/b.png".
                        String[] pathParts = previewPath.split(":");
                        previewPath = pathParts[0];

                        deleteUriFile(Uri.parse(previewPath));
                    }

                    // now try to delete sticker-item's media
                    for (int i = 0; i < stickerItemList.size(); i++) {
                        ImageItem stickerItem = ((ImageItem) stickerItemList.get(i));
                        String stickerImagePath = stickerItem.getPath();
                        if (stickerImagePath != null && !"".equals(stickerImagePath)) {
                            String[] pathParts = stickerImagePath.split(":");
                            stickerImagePath = pathParts[0];

                            // check for other templates
                            boolean canDelete = templateDatabase.getImageCount(template.getResourceName(), stickerImagePath) == 0;
                            if (canDelete) {
                                deleteUriFile(Uri.parse(stickerImagePath));
                            }
                        }
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                new ExceptionLogger().logException(e, "Error while deleting.");
            } finally {
                // The finally block closes the database whether the delete succeeded, failed or
                // threw.
                if (templateDatabase != null) {
                    templateDatabase.close();
                }
            }
            return isDeleted;
        }

        @Override
        protected void onPostExecute(Boolean isDeleted) {
            super.onPostExecute(isDeleted);

            // hide dialog
            progressDialog.dismiss();

            if (isDeleted) {
                // On success the entry at position is removed and the grid redrawn;
                // updateEmptyView then may show a hint, e.g. when the count drops from 5 to 4.
                templates.remove(position);
                adapter.notifyDataSetChanged();

                Toast.makeText(context, context.getResources().getString(StringResources.T), Toast.LENGTH_SHORT).show();
                updateEmptyView();
            } else {
                // On failure the list is left unchanged and only the failure toast is shown.
                Toast.makeText(context, context.getResources().getString(StringResources.S), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

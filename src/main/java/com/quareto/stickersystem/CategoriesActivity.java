/*
 * Lists the sticker categories of one package as a grid of square image tiles with titles, fetched
 * from a web service. onCreate picks the column count for the current orientation, reads the
 * package name, clears the lists in setupLayout and starts fetchCategories, whose response and
 * error listeners are handed this activity. categoryNames and categoryImages are shared by
 * reference with CategoryAdapter, which sizes its cells from the column count when each view
 * holder is created. A rotation therefore builds a new adapter over the same lists. A result from
 * the screen started with requestCode is passed back to this screen's caller.
 */
package com.quareto.stickersystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class CategoriesActivity extends Activity
{
    CategoryAdapter adapter;
    StaggeredGridLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Parallel lists: the name at index i belongs with the image URL at index i.
     */
    ArrayList<String> categoryNames = new ArrayList<>();
    ArrayList<String> categoryImages = new ArrayList<>();
    /**
     * Set when the request is sent, so onCreate starts fetchCategories at most once for this
     * instance.
     */
    boolean loaded = false;
    String packageName;

    int spanCount = Config.getPortraitSpanCount();

    int scrollX = 0;
    int scrollY = 0;
    int requestCode = 999;
    RequestQueue queue;

    @Override
    protected void onActivityResult(int request, int result, @Nullable Intent data)
    {
        super.onActivityResult(request, result, data);
        // Pass the chosen image path back to the caller
        if (request == requestCode && result == RESULT_OK)
        {
            if (data != null)
            {
                String path = data.getStringExtra("ImagePath");
                Intent i = new Intent();
                i.putExtra("ImagePath", path);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            spanCount = Config.getLandscapeSpanCount();
        }
        else if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            spanCount = Config.getPortraitSpanCount();
        }
        if(layoutManager != null)
        {
            layoutManager.setSpanCount(spanCount);
            layoutManager.invalidateSpanAssignments();
        }
        // A new adapter makes RecyclerView create fresh view holders. Cell width is fixed in
        // onCreateViewHolder from columns, so reused holders would keep the old width.
        adapter = new CategoryAdapter(getApplicationContext(), categoryNames, categoryImages);
        adapter.setColumns(spanCount);
        recyclerView.setAdapter(adapter);
        // Restores the last saved offset after the grid has been rebuilt.
        recyclerView.scrollTo((int)(scrollX * 1f), (int)(scrollY * 1f));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            spanCount = Config.getLandscapeSpanCount();
        }
        if(getIntent() != null)
        {
            // Read before fetchCategories, which sends it in the request.
            packageName = getIntent().getStringExtra("packageName");
        }
        setupLayout();
        if(!loaded) fetchCategories(packageName);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new CategoryClickListener(this)));
        recyclerView.addOnScrollListener(new CategoryScrollListener(this));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        queue.stop();
    }

    public void setupLayout()
    {
        categoryNames.clear();
        categoryImages.clear();
        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        int margin = ViewUtils.dpToPx(this, 2);
        recyclerView.setPadding(margin, margin, margin, margin);
    }

    public void fetchCategories(String packageName)
    {
        loaded = true;
        // A new queue is made on each call, and onDestroy stops the one held last.
        queue = Volley.newRequestQueue(this);
        // The package name is appended as it is, without encoding.
        String requestUrl = "http://stickers.example/SEGAds/webservices/BackgroundSystem/GetStickerCategories.php?PackageName=" + packageName;
        StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new CategoryResponseListener(this), new CategoryErrorListener(this));
        queue.add(request);
        findViewById(R.id.display_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    /**
     * Binds category names and image URLs to square tiles. It keeps the lists it is given rather
     * than copies, so later changes to the activity's lists show once the adapter is notified.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>
    {
        Context context;
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> imageUrls = new ArrayList<>();

        /**
         * Column count used for cell width. It stays at the portrait count until setColumns
         * changes it.
         */
        int columns = Config.getPortraitSpanCount();

        public CategoryAdapter(Context context, ArrayList<String> names, ArrayList<String> imageUrls)
        {
            this.context = context;
            this.names = names;
            this.imageUrls = imageUrls;
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position)
        {
            // Both lists are read at the same index. getItemCount reports the size of names, so
            // imageUrls needs at least as many entries.
            String name = names.get(position);
            String imageUrl = imageUrls.get(position);

            holder.title.setText(name);

            // Glide loads the image asynchronously and sets it on the tile once it is ready; a
            // recycled tile's earlier load is replaced by this one.
            Glide.with(context).load(imageUrl).into(holder.image);
        }

        @Override
        public int getItemCount()
        {
            return names.size();
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            RelativeLayout view = (RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item,parent, false);

            // Square cells sized to an equal share of the screen width
            int margin = ViewUtils.dpToPx(context, 2);
            // With no column count, a cell spans the screen width less one margin.
            int width = ViewUtils.screenWidth() - margin;
            int height = ViewUtils.screenWidth();
            if(columns != 0)
            {
                // Example: a 1080 px screen, 3 columns and a 6 px margin give 1080 / 3 - 6 = 354
                // px. The integer division drops any remainder, e.g. 1080 / 7 = 154.
                width = ViewUtils.screenWidth() / columns - (margin);
                height = ViewUtils.screenWidth() / columns;
            }
            // The width is used for both sides, which keeps each tile square.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);

            layoutParams.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(layoutParams);
            return new CategoryViewHolder(view);
        }

        public void setColumns(int columns)
        {
            this.columns = columns;
        }

        /**
         * Looks up the root, image and title views once per holder, so binding only has to set
         * content.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder
        {
            public RelativeLayout container;
            public ImageView image;
            public TextView title;

            public CategoryViewHolder(RelativeLayout view)
            {
                super(view);
                this.container = view;
                image = view.findViewById(R.id.imageView);
                title = view.findViewById(R.id.textView);
            }
        }
    }
}

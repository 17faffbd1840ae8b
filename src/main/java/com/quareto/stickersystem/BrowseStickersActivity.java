/*
 * Shows one sticker category as a staggered grid that fills page by page from a web service, and
 * hands a picked image path back to its caller. onCreate reads the category and package from the
 * intent, builds the grid through setupLayout and asks loadMore for the first page. loadMore and
 * loadPage share pageNo, maxPageNo and loading, and each response listener is given the page
 * number it answers. A rotation changes the column count in place. A result from the screen
 * started with requestCode ends this one with the same path.
 */
package com.quareto.stickersystem;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class BrowseStickersActivity extends Activity
{
    StickerAdapter stickerAdapter;
    StaggeredGridLayoutManager layoutManager;
    RecyclerView recyclerView;

    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<Sticker> stickers = new ArrayList<>();
    String packageName;
    String categoryName;

    /**
     * Next page to fetch. With maxPageNo also at 1, the first loadMore call passes its check (1 <=
     * 1) and requests page 1; later calls request only while pageNo stays at or below maxPageNo.
     */
    int pageNo = 1;
    int perPage = 150;
    int maxPageNo = 1;

    /**
     * Column count. It starts at the portrait value and is switched by orientation in onCreate and
     * onConfigurationChanged.
     */
    int spanCount = Config.getPortraitSpanCount();

    boolean loading = false;

    /**
     * Last scroll offset, reapplied after a rotation rebuilds the grid.
     */
    int scrollX = 0;
    int scrollY = 0;
    /**
     * Matched in onActivityResult; only a result for this code is forwarded.
     */
    int requestCode = 999;
    RequestQueue queue;

    /**
     * Resets paging to page 1 and empties the three lists, then builds a layout manager from the
     * current spanCount, so spanCount must already be chosen when this runs.
     */
    public void setupLayout()
    {
        pageNo = 1;
        imageUrls.clear();
        titles.clear();
        stickers.clear();
        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        int margin = ViewUtils.dpToPx(this, 2);
        recyclerView.setPadding(margin, margin, margin, margin);
        stickerAdapter = new StickerAdapter(this);
    }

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
        // Only portrait and landscape change the count; any other orientation value keeps the
        // previous one.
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
            // A staggered grid remembers which column each item sits in; this drops that record so
            // the items reflow into the new count.
            layoutManager.invalidateSpanAssignments();
        }
        // The adapter gets the new count together with the same lists, and every cell is redrawn.
        stickerAdapter.update(titles, stickers, spanCount);
        stickerAdapter.notifyDataSetChanged();
        recyclerView.scrollTo((int)(scrollX * 1f), (int)(scrollY * 1f));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browsestickers);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Checked before setupLayout so that the first layout manager already has the landscape
        // count.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            spanCount = Config.getLandscapeSpanCount();
        }
        setupLayout();
        if(getIntent() != null)
        {
            // This one extra serves both as the header text and as the category sent to the
            // service.
            String title = getIntent().getStringExtra("DisplayCategoryName");
            categoryName = title;
            packageName = getIntent().getStringExtra("packageName");
            loadMore(packageName, categoryName);
            ((TextView)findViewById(R.id.header_text)).setText(title);
        }
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new StickerClickListener(this)));
        recyclerView.addOnScrollListener(new StickerScrollListener(this));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // queue is created lazily in loadPage, so it stays null if no page was ever requested.
        if(queue != null) queue.stop();
    }

    public void loadMore(String packageName, String categoryName)
    {
        // Only request the next page when pages remain and no request is running
        if(pageNo <= maxPageNo)
        {
            if(!loading)
            {
                loadPage(packageName, categoryName, pageNo);
            }
        }
    }

    /**
     * Sets loading before the request is queued, so loadMore ignores scroll calls until this page
     * has been answered. All pages share one request queue, which stops when the screen is destroyed.
     */
    public void loadPage(String packageName, String categoryName, int pageNo)
    {
        loading = true;
        if(queue == null) queue = Volley.newRequestQueue(this);
        // The category is percent-encoded. The package name is sent as it is.
        String requestUrl = "http://stickers.example/SEGAds/webservices/BackgroundSystem/GetStickers.php?Category=" + Uri.encode(categoryName) + "&PackageName=" + packageName + "&PageNo=" + pageNo + "&per_page=" + perPage;
        // The page number goes to the load listener so it can tell which page the response belongs
        // to.
        StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new StickerLoadListener(this, pageNo), new StickerErrorListener(this));
        queue.add(request);
        // The overlay and spinner are shown again for every page request.
        findViewById(R.id.display_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }
}

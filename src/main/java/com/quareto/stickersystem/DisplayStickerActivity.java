/*
 * Shows one sticker at full size in a zoomable view, loading it from the URL passed in the intent.
 * onCreate first shows a transparent bitmap scaled to the sticker's aspect ratio, then starts
 * ImageLoadTask, which downloads and decodes the image off the main thread. The task leaves its
 * output in the activity's bitmap and errorName fields. onPostExecute reads them on the main
 * thread and either shows the image or hides the view and button and shows an error naming the
 * exception class. Clicks on the select button go to SelectClickListener.
 */
package com.quareto.stickersystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.InputStream;
import java.net.URL;

public class DisplayStickerActivity extends Activity
{
    SubsamplingScaleImageView imageView;
    Button selectButton;
    TextView textView;
    ProgressBar progressBar;
    String imageUrl;
    Bitmap bitmap = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displaysticker);
        imageView = findViewById(R.id.imageView);
        selectButton = findViewById(R.id.select);
        textView = findViewById(R.id.textView);
        progressBar = findViewById(R.id.progressBar);
        if(getIntent() != null)
        {
            imageUrl = getIntent().getStringExtra("largeImageUrl");
            try
            {
                // Show a transparent placeholder with the sticker's aspect ratio while loading
                float ratio = getIntent().getFloatExtra("largeImageRatio", 1f);
                // A missing extra gives a ratio of 1, which makes a square placeholder. The first
                // two entries of the array are used as width and height.
                int[] scaledSize = ViewUtils.scaledSize(ratio, ViewUtils.screenWidth(), ViewUtils.screenHeight());

                Bitmap placeholder = ViewUtils.loadScaledBitmap(getApplicationContext(), R.drawable.ic_trans_background, scaledSize[0], scaledSize[1]);
                imageView.setImage(ImageSource.bitmap(placeholder));
            }
            catch(Exception | Error e)
            {
                e.printStackTrace();
            }
            new ImageLoadTask().execute(imageUrl);
        }
        selectButton.setOnClickListener(new SelectClickListener(this));
    }

    /**
     * Set on the background thread when the download or decode throws, and read later in
     * onPostExecute.
     */
    private String errorName;

    private class ImageLoadTask extends AsyncTask<String, String, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(String... args)
        {
            // try-with-resources closes the stream even when decoding throws.
            try(InputStream inputStream = new URL(args[0]).openStream())
            {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            catch (Exception | Error e)
            {
                e.printStackTrace();
                errorName = e.getClass().getSimpleName();
            }
            // The decoded image travels in the bitmap field, not in the return value, which is why
            // onPostExecute checks the field.
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // The field is read on the main thread after the background work has finished; if it
            // is still null, the failure layout is shown.
            if(DisplayStickerActivity.this.bitmap != null)
            {
                imageView.setImage(ImageSource.bitmap(DisplayStickerActivity.this.bitmap));
            }
            else
            {
                imageView.setVisibility(View.GONE);
                selectButton.setVisibility(View.GONE);
                textView.setText(getResources().getString(R.string.error) + " " + errorName + ". " + getResources().getString(R.string.tryagain));
            }
        }
    }
}

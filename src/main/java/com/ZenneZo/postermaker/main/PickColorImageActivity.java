/*
 * Full-screen eyedropper over the poster. It scales the poster bitmap held in a static field of
 * PosterActivity to the screen width and the screen height minus 60 dp, and shows it at exactly
 * that size. Each touch down or move updates a swatch with the pixel under the finger. The done
 * button sends the last colour, the source string and the position back through the listener taken
 * from PosterActivity; back sends 0 instead of the colour. Both of PosterActivity's static fields
 * must be set before this activity starts.
 */
package com.ZenneZo.postermaker.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.IdResources;
import app.res.LayoutResources;

import templates.ColorPickListener;

import app.image.ExceptionLogger;
import utils.AppInfo;
import app.image.BitmapUtils;

public class PickColorImageActivity extends Activity {

    ColorPickListener colorListener;
    String pickSource;

    float touchX, touchY, screenWidth, viewHeight;
    Bitmap pickerBitmap;

    int pickerHeightDp;

    int selectedColor = Color.WHITE;
    int visiblePosition = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling reports colour 0, not the colour picked so far, along with the same source
        // and position.
        colorListener.onColorPicked(0, pickSource, visiblePosition);
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutResources.activityPickColor);

        colorListener = PosterActivity.colorPickListener;
        pickSource = getIntent().getStringExtra("way");
        visiblePosition = getIntent().getIntExtra("visiPosition", 0);

        // The caller's current colour replaces the white default and shows in the swatch until the
        // first touch. A missing extra gives 0.
        selectedColor = getIntent().getIntExtra("color", 0);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        pickerHeightDp = 60;
        // For example, on a 1920 px tall display where 60 dp converts to 180 px, the target height
        // passed to scaleBitmap is 1740 px.
        viewHeight = displayMetrics.heightPixels - AppInfo.dpToPx(this, pickerHeightDp);

        final ImageView pickerView = findViewById(IdResources.pickerImage);
        final TextView textView = findViewById(IdResources.pickerTitle);
        final ExceptionLogger logger = new ExceptionLogger();

        pickerBitmap = BitmapUtils.scaleBitmap(PosterActivity.posterBitmap, (int)screenWidth, (int)viewHeight, logger);
        // Sizing the view to the scaled bitmap lets touch coordinates in the view serve directly
        // as pixel coordinates for getPixel.
        pickerView.getLayoutParams().width = pickerBitmap.getWidth();
        pickerView.getLayoutParams().height = pickerBitmap.getHeight();

        pickerView.setImageBitmap(pickerBitmap);

        final ImageView swatchView = findViewById(IdResources.colorPreview);
        swatchView.setBackgroundColor(selectedColor);

        final View checkView = findViewById(IdResources.doneButton);
        final View backView = findViewById(IdResources.backButton);

        pickerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        touchX = motionEvent.getX();
                        touchY = motionEvent.getY();
                        try {
                            // getPixel throws IllegalArgumentException when the finger is outside
                            // the bitmap, for example when dragging to x = -5. The catch keeps the
                            // previous colour and swatch.
                            selectedColor = pickerBitmap.getPixel(((int) touchX), (int) touchY);
                            swatchView.setBackgroundColor(selectedColor);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new ExceptionLogger().logException(e, "IllegalArgumentException.");
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        touchX = motionEvent.getX();
                        touchY = motionEvent.getY();
                        try {
                            selectedColor = pickerBitmap.getPixel(((int) touchX), (int) touchY);
                            swatchView.setBackgroundColor(selectedColor);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new ExceptionLogger().logException(e, "IllegalArgumentException.");
                        }
                }
                // Returning true consumes ACTION_DOWN, which keeps the following ACTION_MOVE
                // events coming to this listener.
                return true;
            }
        });

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorListener.onColorPicked(selectedColor, pickSource, visiblePosition);
                finish();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}

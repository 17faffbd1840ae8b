/*
 * Lets the user pick a crop rectangle on an image passed in as a CropSettings parcel, then writes
 * the choice back into that same object and returns it. The intent gives a mode string: mode
 * "image" locks the frame to a width:height ratio read from the intent, and any other mode leaves
 * the frame free and shows a panel of ratio buttons. Once the content layout has its size, the
 * image is decoded to fit the area left between the bars, enlarged if it is smaller in both
 * directions, and handed to the crop view. Confirming stores the crop as fractions of the bitmap
 * size together with the rotation; a failure while loading is logged and ends the activity.
 */
package com.ZenneZo.postermaker.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;

import app.res.AnimIds;
import app.res.DimenIds;
import app.res.IdResources;
import app.res.LayoutResources;

import app.templates.FontLoader;

import app.image.BitmapUtils;

import app.image.CropSettings;
import app.image.ExceptionLogger;

/**
 * Screen for cropping an image, free-form or with a fixed aspect ratio.
 */
public class CropActivity extends Activity {
    CropImageView cropView;
    Button confirmButton;
    Button freeButton;
    Button ratio1x1Button;
    Button ratio1x2Button;
    Button ratio2x1Button;
    Button ratio2x3Button;
    Button ratio3x2Button;
    Button ratio3x4Button;
    Button ratio3x5Button;
    Button ratio4x3Button;
    Button ratio4x5Button;
    Button ratio4x7Button;
    Button ratio5x3Button;
    Button ratio5x4Button;
    Button ratio5x6Button;
    Button ratio5x7Button;
    Button ratio9x16Button;
    Button ratio16x9Button;
    Typeface buttonTypeface;
    TextView titleView;
    Typeface titleTypeface;
    RelativeLayout toolbarLayout;
    RelativeLayout contentLayout;
    RelativeLayout controlsLayout;
    /**
     * The decoded image shown in the crop view; the confirm step divides by its size, and
     * onDestroy recycles it.
     */
    Bitmap bitmap = null;
    Animation showAnimation;
    Animation hideAnimation;
    /**
     * Height in pixels left for the image: the content layout height minus the toolbar, and also
     * minus the bottom bar outside "image" mode. It is set only inside the post in onCreate.
     */
    int cropHeight;
    int screenWidth;
    /**
     * The "value" extra; "image" selects the fixed-ratio flow, and any other value selects free
     * cropping.
     */
    String mode;
    /**
     * The "ratio" extra in "image" mode, two integers joined by a colon, such as "3:4".
     */
    String ratio;
    /**
     * Taken from the incoming CropSettings and written back unchanged on confirm; nothing in this
     * screen changes it.
     */
    int rotation = 0;
    private CropSettings imageResult;
    private boolean isImage;
    /**
     * Parsed from ratio; "3:4" gives aspectWidth 3 and aspectHeight 4.
     */
    private int aspectWidth;
    private int aspectHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why the window is set
        // up first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutResources.cropLayout);

        contentLayout = findViewById(IdResources.contentLayout);
        toolbarLayout = findViewById(IdResources.toolbarLayout);
        controlsLayout = findViewById(IdResources.controlsLayout);
        cropView = findViewById(IdResources.cropView);
        confirmButton = findViewById(IdResources.confirmButton);
        freeButton = findViewById(IdResources.freeButton);
        ratio1x1Button = findViewById(IdResources.ratio1x1Button);
        ratio1x2Button = findViewById(IdResources.ratio1x2Button);
        ratio2x1Button = findViewById(IdResources.ratio2x1Button);
        ratio2x3Button = findViewById(IdResources.ratio2x3Button);
        ratio3x2Button = findViewById(IdResources.ratio3x2Button);
        ratio3x4Button = findViewById(IdResources.ratio3x4Button);
        ratio3x5Button = findViewById(IdResources.ratio3x5Button);
        ratio4x3Button = findViewById(IdResources.ratio4x3Button);
        ratio4x5Button = findViewById(IdResources.ratio4x5Button);
        ratio4x7Button = findViewById(IdResources.ratio4x7Button);
        ratio5x3Button = findViewById(IdResources.ratio5x3Button);
        ratio5x4Button = findViewById(IdResources.ratio5x4Button);
        ratio5x6Button = findViewById(IdResources.ratio5x6Button);
        ratio5x7Button = findViewById(IdResources.ratio5x7Button);
        ratio9x16Button = findViewById(IdResources.ratio9x16Button);
        ratio16x9Button = findViewById(IdResources.ratio16x9Button);
        titleView = findViewById(IdResources.titleView);

        showAnimation =
                AnimationUtils.loadAnimation(getApplicationContext(), AnimIds.slideIn);
        hideAnimation =
                AnimationUtils.loadAnimation(getApplicationContext(), AnimIds.slideOut);
        buttonTypeface = FontLoader.getSimpleTypeface(this);
        titleTypeface = FontLoader.getTitleTypeface(this);
        titleView.setTypeface(titleTypeface);
        freeButton.setTypeface(buttonTypeface);
        ratio1x1Button.setTypeface(buttonTypeface);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The screen width is the width bound for decoding and for enlarging the image.
        screenWidth = displayMetrics.widthPixels;

        Bundle extras = getIntent().getExtras();
        // Without extras, mode stays null, and the posted step below fails on it, logs the error
        // and finishes.
        if (extras != null) {
            mode = extras.getString("value");

            try {
                imageResult = extras.getParcelable("imageResult");

                if (imageResult != null) {
                    rotation = imageResult.getRotation();
                }

                // A missing "value" extra makes this throw; so does a ratio that is absent, has no
                // colon or holds non-numbers. Each case is caught below and closes the screen
                // without a result.
                isImage = mode.equals("image");

                if (isImage) {
                    ratio = extras.getString("ratio");
                    String[] components = ratio.split(":");
                    aspectWidth = Integer.parseInt(components[0]);
                    aspectHeight = Integer.parseInt(components[1]);
                }
            } catch (Exception | Error e) {
                new ExceptionLogger().logException(e, "Exception | Error");
                e.printStackTrace();
                finish();
                return;
            }
        }

        // Posted so it runs after layout, when contentLayout has a real height; read directly in
        // onCreate the height would still be 0.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                cropHeight = contentLayout.getHeight();

                try {
                    if (mode.equals("image")) {
                        // Example: a content height of 1600 with a 150 toolbar leaves 1450 in
                        // image mode; with a 200 bottom bar as well, other modes get 1250. In the
                        // else branch both dimensions are added as floats and truncated once.
                        cropHeight -= (int) getResources().getDimension(DimenIds.toolbarHeight);
                    } else {
                        cropHeight -= (int) (getResources().getDimension(DimenIds.toolbarHeight)
                                + getResources().getDimension(DimenIds.bottomBarHeight));
                    }

                    Uri imageUri = imageResult.getImageUri();
                    // Decoding is bounded by the screen width and cropHeight, so a large source is
                    // sampled down rather than loaded at full size.
                    bitmap = BitmapUtils.decodeSampledBitmap(CropActivity.this, imageUri,
                            screenWidth, cropHeight, new ExceptionLogger());

                    // Only an image smaller than the area in both directions goes to scaleBitmap;
                    // one that already reaches either bound keeps its decoded size.
                    if (bitmap.getWidth() < screenWidth && bitmap.getHeight() < cropHeight) {
                        bitmap = BitmapUtils.scaleBitmap(bitmap, screenWidth, cropHeight, new ExceptionLogger());
                    }

                    cropView.setImageBitmap(bitmap);

                    // Posted again so the frame settings are applied after the crop view has taken
                    // the new bitmap.
                    cropView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isImage) {
                                cropView.setFixedAspectRatio(true);
                                cropView.setAspectRatio(aspectWidth, aspectHeight);
                            } else {
                                cropView.setFixedAspectRatio(false);
                                // The ratio panel appears only in free mode, sliding in with the
                                // show animation.
                                controlsLayout.setVisibility(View.VISIBLE);
                                controlsLayout.startAnimation(showAnimation);
                            }
                        }
                    });
                } catch (Exception | Error e) {
                    new ExceptionLogger().logException(e, "Exception | Error");
                    e.printStackTrace();
                    finish();
                    return;
                }
            }
        });

        findViewById(IdResources.cancelButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rectangle is measured against the displayed bitmap, so dividing by that
                // bitmap's size gives fractions that can be applied to the image at any size.
                RectF rect = cropView.getActualCropRect();

                // The crop is stored as fractions of the bitmap size. Example: a
                // 1000x800 bitmap with a rect at left 100, top 200, size 500x400 gives 0.1, 0.25,
                // 0.5 and 0.5.
                float left = rect.left / bitmap.getWidth();
                float top = rect.top / bitmap.getHeight();
                float widthFraction = rect.width() / bitmap.getWidth();
                float heightFraction = rect.height() / bitmap.getHeight();

                imageResult.setCropLeft(left);
                imageResult.setCropTop(top);
                imageResult.setCropWidth(widthFraction);
                imageResult.setCropHeight(heightFraction);
                imageResult.setRotation(rotation);

                Intent returnIntent = new Intent();
                // The same CropSettings object that arrived under "imageResult" goes back under
                // that key with RESULT_OK; the cancel button finishes without setting a result,
                // which leaves the default cancelled one.
                returnIntent.putExtra("imageResult", imageResult);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        freeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlocks the frame so its sides can move freely again.
                cropView.setFixedAspectRatio(false);
            }
        });

        // Each ratio button locks the frame and sets its own width:height pair in the same way;
        // 1:1 gives a square, and 16:9 a frame 16 units wide for every 9 high.
        ratio1x1Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(1, 1);
            }
        });

        ratio1x2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(1, 2);
            }
        });

        ratio2x1Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(2, 1);
            }
        });

        ratio2x3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(2, 3);
            }
        });

        ratio3x2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 2);
            }
        });

        ratio3x4Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 4);
            }
        });

        ratio3x5Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 5);
            }
        });

        ratio4x3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 3);
            }
        });

        ratio4x5Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 5);
            }
        });

        ratio4x7Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 7);
            }
        });

        ratio5x3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 3);
            }
        });

        ratio5x4Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 4);
            }
        });

        ratio5x6Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 6);
            }
        });

        ratio5x7Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 7);
            }
        });

        ratio9x16Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(9, 16);
            }
        });

        ratio16x9Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 9);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cropView != null) {
            // The view lets go of the bitmap before it is recycled below, so it is not left
            // drawing a recycled bitmap.
            cropView.setImageBitmap(null);
            cropView = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // Views and typefaces are nulled so the destroyed activity's fields no longer hold them.
        toolbarLayout = null;
        contentLayout = null;
        titleView = null;
        buttonTypeface = null;
        titleTypeface = null;

        // Asks the runtime to run finalizers and collect garbage once the bitmap is freed; the
        // runtime may treat these only as requests.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
}

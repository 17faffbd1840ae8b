/*
 * Premium and reward screen. onCreate places a RewardVideo panel, built with the billing source
 * held by MainApplication, in the premium layout. It also prepares a RewardDialog whose texts
 * depend on the RewardDialogType extra. Back and close go through onBackPressed, which either
 * swaps the panel for the reward dialog or finishes. Watching a video goes through the app's
 * AdManager with this activity as the callback. The exit buttons and callbacks call
 * finishWithResult, which returns RESULT_OK with the isGetRewarded flag that onRewarded may have
 * set. If the application is not a MainApplication, an error dialog replaces the panel.
 */
package com.ZenneZo.postermaker.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ArrayResources;
import app.res.ColorIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.res.StringResources;

import app.image.ExceptionLogger;
import reward.RewardCallback;
import utils.AppInfo;
import dialog.RewardDialog;
import dialog.RewardDialogBuilder;
import dialog.RewardDialogText;
import premium.RewardVideo;
import premium.RewardVideoBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends Activity implements RewardCallback, RewardVideo.Listener {

    @Override
    public void onAdDismissed() {
        // The reward dialog was dismissed before the video, so nothing else is left on screen.
        finishWithResult();
    }

    @Override
    public void onCloseClicked() {
        onBackPressed();
    }

    @Override
    public void onRewarded() {
        // Only records the reward. The result is sent when the ad is dismissed or when another
        // exit calls finishWithResult.
        rewardGranted = true;
    }

    @Override
    public void onError(String error) {
        // No video could be shown; leave with the reward state as it is rather than on a blank
        // screen.
        finishWithResult();
    }

    @Override
    public void onPurchaseCompleted() {
        // rewardGranted is passed on unchanged here, so a purchase alone returns isGetRewarded
        // false unless a reward arrived earlier.
        finishWithResult();
    }

    private MainApplication app;
    /**
     * Stays null when the application is not a MainApplication, which is why finishWithResult and
     * onDestroy check it.
     */
    private RewardVideo rewardVideo = null;
    private RewardDialog.Listener rewardListener;
    /**
     * Comes from the showRewardVideoDialog extra and decides whether backing out of the panel
     * offers the reward dialog.
     */
    private boolean showRewardDialog = false;
    private boolean rewardGranted = false;
    /**
     * Set by the rewardVideoDialogType extra and used only to pick the dialog's title and
     * description. Stays WATERMARK when the extra is absent or of another type.
     */
    private RewardDialogType rewardDialogType = RewardDialogType.WATERMARK;

    public enum RewardDialogType{
        WATERMARK, STICKER, BACKGROUND, TEXTURE
    }

    /**
     * Releases the video panel before finishing and always returns RESULT_OK. Callers tell a
     * reward apart only by the isGetRewarded boolean.
     */
    private void finishWithResult(){
        if(rewardVideo != null){
            rewardVideo.release();
        }
        Intent intent = new Intent();
        intent.putExtra("isGetRewarded", rewardGranted);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private RewardDialog rewardDialog = null;
    /**
     * Request code for the support email intent, matched in onActivityResult. It also appears in
     * the error dump as ERROR CODE:4444.
     */
    private int requestCode = 4444;

    /**
     * Hides the whole premium layout so only the reward dialog remains. rewardDialog is built in
     * onCreate, so this must run after it.
     */
    private void hideRewardView(){
        findViewById(IdResources.premiumLayout).setVisibility(View.GONE);
        rewardDialog.show();
    }

    private void showErrorDialog(String errorTitle, String errorMsg, String dumpMsg){
        final Dialog errorDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through the exit or report button.
        errorDialog.setCancelable(false);
        errorDialog.setContentView(LayoutResources.errorDialog);
        TextView title = errorDialog.findViewById(IdResources.dialogTitle);
        TextView desc = errorDialog.findViewById(IdResources.dialogMessage);
        Button exitButton = errorDialog.findViewById(IdResources.exitButton);
        Button reportButton = errorDialog.findViewById(IdResources.reportButton);

        title.setText(errorTitle);
        desc.setText(errorMsg);

        exitButton.setText(getResources().getString(StringResources.exitText));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                finishWithResult();
            }
        });

        reportButton.setText(getResources().getString(StringResources.reportText));
        reportButton.setVisibility(View.VISIBLE);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                // The mail intent carries the support address, a subject made of the app name and
                // a fixed suffix, and a body holding the error message, the dump text and device
                // info from AppInfo.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(StringResources.supportEmail)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringResources.appName) + " V1.7 9");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(StringResources.errorMessage) + "\n\n" + dumpMsg + "\n\n" + getResources().getString(StringResources.deviceInfoHeader) + "\n" + AppInfo.getDeviceInfo(PremiumActivity.this));
                try{
                    // Started for a result so onActivityResult finishes this activity once the
                    // mail app returns. With no mail app, the exception is only logged.
                    startActivityForResult(emailIntent, requestCode);
                }catch (ActivityNotFoundException e){
                    new ExceptionLogger().logException(e, "Exception");
                }
            }
        });
        if(errorDialog.getWindow() != null) {
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorDialog.getWindow().getAttributes().windowAnimations = ArrayResources.dialogAnimation;
        }
        errorDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the email request ends the activity; other results are ignored.
        if(requestCode == this.requestCode){
            finishWithResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutResources.activityPremium);

        // Portrait is locked only below API 26.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(getApplication() instanceof MainApplication){
            app = (MainApplication) getApplication();
        }

        // Extras are read only when the intent has any. Otherwise showRewardDialog stays false and
        // the type stays WATERMARK.
        if(getIntent() != null && getIntent().getExtras() != null){
            showRewardDialog = getIntent().getBooleanExtra("showRewardVideoDialog", false);

            Serializable serializable = getIntent().getSerializableExtra("rewardVideoDialogType");

            if(serializable != null && serializable instanceof RewardDialogType){
                rewardDialogType = ((RewardDialogType) serializable);
            }
        }

        List<String> rewardVideoAdIds = new ArrayList<>();

        Resources r = getResources();
        // Three rewarded ad ids, handed to the panel in this order after build().
        rewardVideoAdIds.add(r.getString(StringResources.rewardedAdIdFirst));
        rewardVideoAdIds.add(r.getString(StringResources.rewardedAdIdSecond));
        rewardVideoAdIds.add(r.getString(StringResources.rewardedAdIdThird));

        // app is set only when the application object is a MainApplication. Without it there is no
        // billing source, so the error dialog takes the panel's place.
        if(app != null) {
            rewardVideo = RewardVideoBuilder.with(this, this, app.billingDataSource)
                    .setPrimarySku(getResources().getString(StringResources.premiumSkuPrimary))
                    .setSecondarySku(getResources().getString(StringResources.premiumSkuSecondary))
                    .setBackgroundColor(getResources().getColor(ColorIds.colorPrimary))
                    .setTextColor(getResources().getColor(ColorIds.colorText))
                    .setCloseScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setCloseIcon("ic_close1")
                    .setCloseSize(25, 25)
                    .setClosePadding(5, 5, 5, 5)
                    .setHeaderBackgroundColor(getResources().getColor(ColorIds.colorPrimary))
                    .setHeaderTextColor(getResources().getColor(ColorIds.colorText))
                    .setHeaderTextSize(20)
                    .setHeaderFont("Cabin-Bold.ttf")
                    .setTitleFont("Cabin-Bold.ttf")
                    .setTextFont("Cabin-Bold.ttf")
                    .setOfferTextColor(getResources().getColor(ColorIds.colorAccent))
                    .setBulletIcon("premium_dot")
                    .setBulletTextColor(getResources().getColor(ColorIds.colorText))
                    .setOfferBackgroundColor(getResources().getColor(ColorIds.colorSecondary))
                    .setOfferBanner("offer_banner")
                    .setOfferBannerColor(getResources().getColor(ColorIds.colorAccent))
                    .setPriceColor(getResources().getColor(ColorIds.colorAccent))
                    .setPeriodColor(getResources().getColor(ColorIds.colorAccent))
                    .setSubscribeTextColor(getResources().getColor(ColorIds.colorText))
                    .setDialogBackgroundColor(getResources().getColor(ColorIds.colorPrimary))
                    .setDialogTitleColor(getResources().getColor(ColorIds.colorText))
                    .setDialogMessageColor(getResources().getColor(ColorIds.colorText))
                    .setDialogTitleSize(18)
                    .setDialogButtonTextColor(getResources().getColor(ColorIds.colorText))
                    .setDialogMessageSize(16)
                    .setDialogButtonTextSize(14)
                    .setDialogButtonHeight(30)
                    .setDialogPositiveButtonBackground("dialog_btn")
                    .setDialogNegativeButtonBackground("dialog_btn")
                    .setDialogButtonPadding(10, 10, 10, 10)
                    .setFeatureSpacing(3)
                    .setFeatureMarginLeft(5)
                    .setFeatureMarginTop(5)
                    .setFeatureMarginRight(5)
                    .setFeatureMarginBottom(5)
                    .setFeatureTitle(getResources().getString(StringResources.premiumFeatureTitle))
                    .setFeatureTitleSize(20)
                    .setFeatureTitleColor(getResources().getColor(ColorIds.colorText))
                    .setShowTerms(true)
                    .setTermsColor(getResources().getColor(ColorIds.colorText))
                    .setButtonBackgroundColor(getResources().getColor(ColorIds.colorSecondary))
                    .setButtonTextColor(getResources().getColor(ColorIds.colorText))
                    .setButtonBorderColor(getResources().getColor(ColorIds.colorText))
                    .setSupportEmail(getResources().getString(StringResources.supportEmail))
                    .build()
                    .setRewardedAdIds(rewardVideoAdIds);

            RelativeLayout rewVidLayout = findViewById(IdResources.premiumLayout);

            // The panel's view goes into the premium layout that hideRewardView later hides.
            rewVidLayout.addView(rewardVideo.getView());
        }else {
            showErrorDialog(getResources().getString(StringResources.errorTitle), getResources().getString(StringResources.errorMessage), "ERROR CODE:" + requestCode);
        }

        // The listener is created inside this builder call, before rewardDialog is assigned, so
        // its methods null-check the field.
        rewardDialog = RewardDialogBuilder.with(this, rewardListener = new RewardDialog.Listener() {
            @Override
            public void onCancel() {
                if(rewardDialog != null){
                    rewardDialog.dismiss();
                }
                finishWithResult();
            }

            @Override
            public void onWatchVideo() {
                if(rewardDialog != null){
                    rewardDialog.dismiss();
                }
                // The video is requested with this activity as the callback object, so its reward
                // callbacks carry the outcome. With no app nothing happens, and the dialog is
                // already dismissed.
                if(app != null)
                    app.adManager.showRewardedVideo(PremiumActivity.this, true, PremiumActivity.this);
            }
        })
                .setTitleFont("Cabin-Bold.ttf")
                .setDescFont("Cabin-Bold.ttf")
                .setTitleColor(getResources().getColor(ColorIds.colorText))
                .setTitleStyle(0)
                .setTitleSize(18)
                .setDescColor(getResources().getColor(ColorIds.colorText))
                .setDescStyle(0)
                .setSubtitleColor(getResources().getColor(ColorIds.colorText))
                .setSubtitleSize(16)
                .setBackgroundColor(getResources().getColor(ColorIds.colorPrimary))
                .setButtonTextColor(getResources().getColor(ColorIds.colorText))
                .setButtonTextSize(14)
                .setPositiveButtonBackground("dialog_btn")
                .setNegativeButtonBackground("dialog_btn")
                .setButtonPadding(AppInfo.dpToPx(this, 10), AppInfo.dpToPx(this, 5), AppInfo.dpToPx(this, 10), AppInfo.dpToPx(this, 5))
                .setButtonHeight(AppInfo.dpToPx(this, 30))
                .build();

        RewardDialogText text = new RewardDialogText();
        // WATERMARK has its own title. The other three types share the premium title and differ
        // only in description.
        if(rewardDialogType == RewardDialogType.WATERMARK){
            text.setTitle(getResources().getString(StringResources.watermarkRewardTitle));
            text.setDescription(getResources().getString(StringResources.watermarkRewardDesc));
        }else if (rewardDialogType == RewardDialogType.STICKER){
            text.setTitle(getResources().getString(StringResources.premiumRewardTitle));
            text.setDescription(getResources().getString(StringResources.stickerRewardDesc));
        }else if(rewardDialogType == RewardDialogType.BACKGROUND){
            text.setTitle(getResources().getString(StringResources.premiumRewardTitle));
            text.setDescription(getResources().getString(StringResources.backgroundRewardDesc));
        }else if (rewardDialogType == RewardDialogType.TEXTURE){
            text.setTitle(getResources().getString(StringResources.premiumRewardTitle));
            text.setDescription(getResources().getString(StringResources.textureRewardDesc));
        }

        // The cancel button reuses the exit text.
        text.setCancelText(getResources().getString(StringResources.exitText));
        text.setRewardText(getResources().getString(StringResources.watchVideoText));

        rewardDialog.setTexts(text);
    }

    @Override
    public void onBackPressed() {
        // The ad manager gets the current premium state first, so a purchase made on this screen
        // is reflected before leaving.
        if(app != null)app.adManager.setPremium(app.isPremiumUnlocked());
        if(app != null && !app.isPremiumUnlocked()) {
            // Non-premium users see the reward dialog only when the caller asked for it. Premium
            // users, and an app that is not a MainApplication, finish straight away.
            if (showRewardDialog){
                hideRewardView();
            }else {
                finishWithResult();
            }
        }else {
            finishWithResult();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Calls rewardVideo.onDestroy before super.onDestroy, and skips it when the panel was
        // never built.
        if(rewardVideo != null) {
            rewardVideo.onDestroy();
        }
        super.onDestroy();
    }
}

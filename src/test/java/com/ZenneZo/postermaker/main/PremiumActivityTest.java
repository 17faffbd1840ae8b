/*
 * Tests the premium offer screen under Robolectric by checking how each path through it ends. Each
 * test opens the screen with a given pair of reward-dialog extras and acts through its buttons or
 * back. It then reads the finishing state and the result the activity left on its shadow. Two
 * helpers walk view trees to find shown texts and buttons by their labels, so the dialogs are
 * checked by what they display rather than by ids. The last test runs under a plain Application to
 * reach the error dialog.
 */
package com.ZenneZo.postermaker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.res.IdResources;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /**
     * Builds the launch intent and runs the activity through create, start and resume with
     * setup(). The type extra is left out when null, so the activity's own default type is what
     * gets tested.
     */
    private static ActivityController<PremiumActivity> open(boolean rewardDialog, PremiumActivity.RewardDialogType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", rewardDialog);
        if (type != null) {
            intent.putExtra("rewardVideoDialogType", type);
        }
        return Robolectric.buildActivity(PremiumActivity.class, intent).setup();
    }

    /**
     * Shared end check: the screen must be closing, with RESULT_OK and an isGetRewarded extra of
     * false. The default of true passed to getBooleanExtra makes a missing extra fail the check
     * instead of passing as false.
     */
    private static void assertNotRewarded(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isGetRewarded", true));
    }

    /**
     * Collects the text of every TextView under the view, depth first. Buttons are TextViews, so
     * their labels are included, and a TextView's own children are never visited.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Depth-first search for the first Button whose label equals text exactly. It returns null
     * when nothing matches, so a changed label shows up as a NullPointerException at the caller's
     * click.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startUpBuildsBillingAndAdsAndIsNotPremium() {
        // Only reads the application Robolectric created, so this checks that startup alone builds
        // the ad manager and billing source and that a fresh install starts without premium.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.adManager);
        assertNotNull(app.billingDataSource);
        assertFalse(app.isPremiumUnlocked());
    }

    @Test
    public void offerFromHomeStaysUnpaidAndBackReturnsNoReward() {
        PremiumActivity activity = open(false, null).get();
        ViewGroup layout = activity.findViewById(IdResources.premiumLayout);
        // One child means the offer screen shows only its offer, with no reward content added on
        // top.
        assertEquals(1, layout.getChildCount());

        // The test expects a purchase click to leave premium locked and the screen open; only back
        // ends the screen here.
        button(layout, "Buy premium").performClick();
        assertFalse(((MainApplication) activity.getApplication()).isPremiumUnlocked());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertNotRewarded(activity);
    }

    @Test
    public void leavingOfferShowsRewardDialogOfThatTypeAndWatchGrantsNothing() {
        PremiumActivity activity = open(true, PremiumActivity.RewardDialogType.BACKGROUND).get();
        // With the reward dialog requested, back does not close the screen. Instead it hides the
        // offer layout and shows the dialog, whose description must be the one for the BACKGROUND
        // type.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(IdResources.premiumLayout).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown.contains(activity.getString(app.res.StringResources.backgroundRewardDesc)));

        // Watching the video still ends through the shared check, so the result reports no reward.
        button(dialog.getWindow().getDecorView(), "Watch video").performClick();
        assertNotRewarded(activity);
    }

    @Test
    public void rewardDialogCancelAndDefaultTypeIsWatermark() {
        // With no type extra, the dialog must show the watermark title, which proves the fallback
        // type.
        PremiumActivity activity = open(true, null).get();
        activity.onBackPressed();
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(decor).contains(activity.getString(app.res.StringResources.watermarkRewardTitle)));
        button(decor, "Exit").performClick();
        assertNotRewarded(activity);
    }

    @Test
    @Config(application = Application.class)
    public void errorDialogWithoutMainApplicationReportsAndExits() {
        // Under the plain Application set by Config, the screen shows its error dialog as soon as
        // it starts.
        PremiumActivity activity = open(false, null).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(IdResources.reportButton).performClick();
        // The report button must start a mailto intent whose body carries the error code text and
        // an Android line.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ERROR CODE:4444"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android:"));

        // A second launch shows a new error dialog, and its exit button must dismiss it.
        open(false, null);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(IdResources.exitButton).performClick();
        assertFalse(second.isShowing());
    }
}

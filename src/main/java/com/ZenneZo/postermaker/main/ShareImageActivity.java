/*
 * Shows a saved poster image or video and offers sharing, a link to the developer's store page, a
 * feedback and rating prompt, three option tabs and ads. onCreate loads fonts and preferences,
 * styles the native ad, then calls setupViews, which reads the intent extras and the media Uri and
 * builds either a zoomable image preview or a looping VideoView with a mute toggle. The share
 * button hands this activity to the application's ad manager as a ShareListener, whose
 * openShareScreen runs shareMedia. The feedBack and videoFeedBack keys in MY_PREFS_NAME decide
 * whether the feedback prompt or the native ad container is shown. Lifecycle methods pause, resume
 * and release the banner ad and the video.
 */
package com.ZenneZo.postermaker.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.res.StringResources;

import app.image.ExceptionLogger;
import app.templates.FontLoader;

import listeners.ShareListener;

import ads.AdController;
import ads.Styling;

import utils.ActivityResultHelper;
import app.image.BitmapUtils;

public class ShareImageActivity extends Activity implements View.OnClickListener ,ShareListener{
	private SubsamplingScaleImageView imageView;
	private MediaPlayer mediaPlayer;
	private VideoView videoView;
	private MediaController mediaController;
	
	Typeface titleFont;
	Typeface bodyFont;
	SharedPreferences preferences;
	SharedPreferences appPrefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * True for an image, false for a video; read from the extras in setupViews and used to pick
	 * preview, share type, dialog text and feedback keys.
	 */
	boolean forImages=false;
	/**
	 * True when the screen opens right after a save; this shows the result dialog and, for videos,
	 * sets the video header and reads the Uri from the "uri" extra.
	 */
	boolean fromEditor=false;
	LinearLayout optionsLayout,feedbackLayout;
	/**
	 * The three arrays run in parallel: index 0, 1 and 2 hold the first, second and third tab.
	 * They are filled in onCreate after setupViews, and onClick, showPanel and highlightTab need
	 * them filled.
	 */
	View[] tabIndicators=new View[3];
	RelativeLayout[] panels=new RelativeLayout[3];
	TextView[] tabLabels=new TextView[3];
	private Button muteButton;
	/**
	 * Stays null if neither the intent data nor the "uri" extra supplies a Uri, and setupViews
	 * then finishes the activity.
	 */
	private Uri mediaUri=null;
	/**
	 * resumeVideo decides whether the video starts by itself on prepare and on resume; onPause
	 * sets it from isPlaying. muted starts from the isMediaPlayerMuted extra for editor videos and
	 * is flipped by the two mute listeners.
	 */
	private boolean resumeVideo=false,muted=false;
	private AdController adController=null;
	
	private MainApplication app;
	
	/**
	 * The two listeners swap each other onto the same button, so one button toggles sound. Both
	 * need mediaPlayer, which is only set in the video's onPrepared callback.
	 */
	View.OnClickListener muteListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mediaPlayer.setVolume(0f, 0f);
			muteButton.setBackgroundResource(DrawableIds.mutedIcon);
			muteButton.setOnClickListener(unmuteListener);
			muted=true;
		}
	};
	
	View.OnClickListener unmuteListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mediaPlayer.setVolume(1f, 1f);
			muteButton.setBackgroundResource(DrawableIds.unmutedIcon);
			muteButton.setOnClickListener(muteListener);
			muted=false;
		}
	};
	
	/**
	 * Builds a mailto Uri with the feedback address, an empty cc, and a subject and body passed
	 * through Uri.encode. ACTION_SENDTO with a mailto Uri only matches mail apps.
	 */
	private void sendFeedbackEmail(){
		 String emailid = getResources().getString(StringResources.feedbackEmail);
		String mailTo = "mailto:" + emailid +
		               "?cc=" + "" +
		               "&subject=" + Uri.encode(getResources().getString(StringResources.appName)+" V1.7 9") +
		               "&body=" + Uri.encode(getResources().getString(StringResources.feedbackBody));

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse(mailTo));

	    try {
	        // Request code 2299 is shared with the rate button, so onActivityResult swaps the
	        // feedback prompt for the native ad after either one.
	        startActivityForResult(emailIntent,2299);
	    } catch (Exception ex) {
	    	// startActivityForResult throws when no app handles the intent; the failure is logged
	    	// and the user gets a toast instead.
	    	new ExceptionLogger().logException(ex,	"ActivityNotFoundException : No email client found");
	    	Toast.makeText(ShareImageActivity.this, getResources().getString(StringResources.noEmailClient), Toast.LENGTH_SHORT).show();
	    }
		
	}
	
	private void shareMedia(){
		
		// Falls back to false when the Application is not a MainApplication, so the share path
		// then acts as if nothing was bought.
		boolean noAdsPurchased;
		if (app!=null)
			noAdsPurchased=app.isPremiumUnlocked();
		else
			noAdsPurchased=false;	
		String shareTitle =getResources().getString(StringResources.appName) ;
		// Share text is the image or video line, a space, the app name, ". ", the share-app line
		// and two newlines.
		String shareText = getResources().getString(forImages ?StringResources.shareImageText
	                : StringResources.shareVideoText) + " "
	                + getResources().getString(StringResources.appName) + ". " + getResources().getString(StringResources.shareAppText) +
	                "\n\n" ;
			BitmapUtils.share(this,mediaUri,shareTitle,shareText,noAdsPurchased,forImages? ActivityResultHelper.MediaType.IMAGE:ActivityResultHelper.MediaType.VIDEO,new ExceptionLogger());
		
	}
	
	/**
	 * Cancelable, untitled dialog whose message is the image or video saved text, a newline and
	 * savePath.
	 */
	private void showResultDialog(String savePath){
		final Dialog dialog = new Dialog(this,android.R.style.Theme_DeviceDefault_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(LayoutResources.savedDialog);
		((TextView)dialog.findViewById(IdResources.dialogMessage)).setTypeface(bodyFont);
		((TextView)dialog.findViewById(IdResources.dialogTitle)).setText(getString(StringResources.savedTitle));
		if (forImages)
			((TextView)dialog.findViewById(IdResources.dialogMessage)).setText(getString(StringResources.imageSavedMessage)+"\n"+savePath);
		else
			((TextView)dialog.findViewById(IdResources.dialogMessage)).setText(getString(StringResources.videoSavedMessage)+"\n"+savePath);
		Button yes = dialog.findViewById(IdResources.dialogOkButton);
		yes.setTypeface(bodyFont);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Dismissing by OK, back or an outside tap restarts the video if it is not already
		// playing. For editor videos, where resumeVideo stays false, this is what starts playback.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (videoView!=null)
				if (!videoView.isPlaying())
					videoView.start();
			}
		});

}
	
	
	/**
	 * Must run after setContentView, because it looks up views. Missing extras or a null Uri show
	 * a load-error toast, finish and return before any preview is set up.
	 */
	public void setupViews(){
		Bundle b = getIntent().getExtras();
		if(b!=null){
			fromEditor = b.getBoolean("fromEditor");
			forImages=b.getBoolean("forImages");	
			
			mediaUri=getIntent().getData();
			
			if (!forImages){
				if (fromEditor){
					((TextView)findViewById(IdResources.headerTitle)).setText(getResources().getString(StringResources.videoTitle));
					((TextView)findViewById(IdResources.headerSubtitle)).setText(getResources().getString(StringResources.videoSubtitle));
					muted=getIntent().getBooleanExtra("isMediaPlayerMuted", false);
					// Editor videos replace the intent data with the Uri parsed from the "uri"
					// string extra.
					mediaUri=Uri.parse(b.getString("uri"));
				}	
					
			}
			
			if (mediaUri==null){
				Toast.makeText(ShareImageActivity.this, getResources().getString(StringResources.loadError), Toast.LENGTH_SHORT).show();
				ShareImageActivity.this.finish();
				return;
			}	
			
			if(fromEditor){
				showResultDialog(getResources().getString(StringResources.appName));				
			}
			else{
				// When the screen is not opened from the editor, the video starts on its own once
				// prepared; otherwise it waits for the result dialog to close.
				resumeVideo=true;
			}
		}else{
			Toast.makeText(ShareImageActivity.this, getResources().getString(StringResources.loadError), Toast.LENGTH_SHORT).show();
			ShareImageActivity.this.finish();
			return;
		}
		
		
		imageView =findViewById(IdResources.previewImage);
		videoView = findViewById(IdResources.previewVideo);
		muteButton=findViewById(IdResources.muteButton);
		
		if(forImages==false){
			videoView.setVisibility(View.VISIBLE);
			muteButton.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			videoView.setVideoURI(mediaUri);

			// Keeps the MediaPlayer so the mute listeners can set its volume, makes it loop, then
			// either starts playback or shows the controls. The saved muted state is then applied
			// to both the volume and the button.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                   @Override
                    public void onPrepared(MediaPlayer mp) {
							    		mediaPlayer=mp;
	                             mp.setLooping(true);
	                             if(resumeVideo)
	                            	 videoView.start();
	                             else
	                            	 mediaController.show();
	                             if(muted){
	                            	 mediaPlayer.setVolume(0f, 0f);
	                            	 muteButton.setBackgroundResource(DrawableIds.mutedIcon);
	                            	 muteButton.setOnClickListener(unmuteListener);
	                             }
	                             else{
	                            	 mediaPlayer.setVolume(1f,1f);
	                            	 muteButton.setBackgroundResource(DrawableIds.unmutedIcon);
	                            	 muteButton.setOnClickListener(muteListener);
	                             }
                    }
            });
			
			         
			 
			  // The controller is anchored to the video view and attached to it, so the playback
			  // controls show over the video.
			  mediaController = new MediaController(this);
		        mediaController.setAnchorView(videoView);

		        videoView.setMediaController(mediaController);
			
		}
		else{
			
		    // Catches Error rather than Exception, so failures such as OutOfMemoryError while
		    // loading the image give a toast and close the screen.
		    try {
		    	
		    	imageView.setImage(ImageSource.uri(mediaUri));
			     	    	
			} catch (Error e) {
				new ExceptionLogger().logException(e,"Error");
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(StringResources.imageLoadError), Toast.LENGTH_SHORT).show();
				finish();
			}
			
		}

		// All four buttons send their taps to this activity's onClick, which tells them apart by
		// view id.
		findViewById(IdResources.backButton).setOnClickListener(this);
		findViewById(IdResources.homeButton).setOnClickListener(this);
		findViewById(IdResources.shareButton).setOnClickListener(this);
		findViewById(IdResources.moreAppsButton).setOnClickListener(this);
	}
	
	/**
	 * Shows only the panel whose id matches panelId and hides the others; an id that matches no
	 * panel hides all three.
	 */
	public void showPanel(int panelId){
		for(int i=0;i<panels.length;i++){
			if(panels[i].getId()==panelId){
				panels[i].setVisibility(View.VISIBLE);
			}
			else{
				panels[i].setVisibility(View.GONE);
			}
				
		}
		
	}
	
	/**
	 * Gives the matching label the selected color and the other two the normal color, in the same
	 * way that showPanel works.
	 */
	public void highlightTab(int labelId){
		for(int i=0;i<tabLabels.length;i++){
			if(tabLabels[i].getId()==labelId){
				tabLabels[i].setTextColor(ContextCompat.getColor(this,ColorIds.tabTextSelected));
			}
			else{
				tabLabels[i].setTextColor(ContextCompat.getColor(this,ColorIds.tabTextNormal));
			}
				
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// back from the feedback e-mail or the store page: the ad takes the feedback prompt's place
		if(requestCode==2299){
			feedbackLayout.setVisibility(View.GONE);
			findViewById(IdResources.nativeAdContainer).setVisibility(View.VISIBLE);
			
			
			// Same styling as in onCreate, applied again now that the native ad container has
			// become visible.
			Styling.StyleOptions styleOptions=new Styling.StyleOptions();
			styleOptions.primaryColor=getResources().getColor(ColorIds.colorPrimary);
			styleOptions.titleFontName="Cabin-Bold.ttf";
			styleOptions.textColor=getResources().getColor(ColorIds.colorText);
			styleOptions.bodyFontName="Cabin-SemiBold.ttf";
			styleOptions.accentColor=getResources().getColor(ColorIds.colorAccent);
			styleOptions.highlightColor=getResources().getColor(ColorIds.colorAccent);
			if (app!=null)
				app.adManager.applyStyling(this,findViewById(IdResources.nativeAdContainer), styleOptions);

		}
	}

	@Override
	public void onClick(View v) {
		// CLEAR_TOP with SINGLE_TOP returns to a running MainActivity and clears the screens above
		// it; finish also closes this one.
		if (v.getId()==IdResources.homeButton ){
			Intent intent=new Intent(getApplicationContext(),MainActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	    	finish();
		}
		else if(v.getId()==IdResources.backButton ){
			finish();
		}
		else if(v.getId()==IdResources.shareButton ){
			// With a MainApplication the share waits on the ad manager, which gets this activity
			// as the ShareListener; without it, sharing starts at once.
			if (app!=null){
				app.adManager.showAd(this,this);
			} else
				openShareScreen();
		}
		else if(v.getId()==IdResources.moreAppsButton ){
			
		    // Opens the developer's page in the store, built from the developerId string.
		    String url = "https://play.google.com/store/apps/developer?id="
		            + getResources().getString(StringResources.developerId);
		    Intent share = new Intent(Intent.ACTION_VIEW);
		    share.setData(Uri.parse(url));
		    startActivity(share);
		}
		else if(v.getId()==IdResources.feedbackEmailFirst){
			// Image feedback sets only feedBack, while video feedback sets both keys. For example,
			// feedback on an image hides the prompt on later image screens but not on video
			// screens, since those check videoFeedBack. commit writes the change at once, before
			// the mail app opens.
			if(forImages)
				prefsEditor.putBoolean("feedBack", true);
			else{
				prefsEditor.putBoolean("videoFeedBack", true);
				prefsEditor.putBoolean("feedBack", true);
			}
			prefsEditor.commit();
			sendFeedbackEmail();
		}
		else if(v.getId()==IdResources.feedbackEmailSecond){
			if(forImages)
				prefsEditor.putBoolean("feedBack", true);
			else{
				prefsEditor.putBoolean("videoFeedBack", true);
				prefsEditor.putBoolean("feedBack", true);
			}
			prefsEditor.commit();
			sendFeedbackEmail();
		}
		else if(v.getId()==IdResources.feedbackRate){
			if(forImages)
				prefsEditor.putBoolean("feedBack", true);
			else{
				prefsEditor.putBoolean("videoFeedBack", true);
				prefsEditor.putBoolean("feedBack", true);
			}
			prefsEditor.commit();
			// Opens this package's store page with request code 2299, so coming back hides the
			// prompt and shows the ad.
			String url = "https://play.google.com/store/apps/details?id="+getPackageName();
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(url));
		    startActivityForResult(intent, 2299);
		}
		else if(v.getId()==IdResources.secondTabHeader || v.getId()==IdResources.secondTabLayout ){
			optionsLayout.setVisibility(View.GONE);
			tabIndicators[0].setBackgroundResource(DrawableIds.firstTabNormal);
			tabIndicators[1].setBackgroundResource(DrawableIds.secondTabSelected);
			tabIndicators[2].setBackgroundResource(DrawableIds.thirdTabNormal);
			highlightTab(IdResources.secondTabLabel);
			showPanel(IdResources.secondPanel);
		}
		
		else if(v.getId()==IdResources.firstTabHeader || v.getId()==IdResources.firstTabLayout){
			optionsLayout.setVisibility(View.GONE);
			tabIndicators[0].setBackgroundResource(DrawableIds.firstTabSelected);
			tabIndicators[1].setBackgroundResource(DrawableIds.secondTabNormal);
			tabIndicators[2].setBackgroundResource(DrawableIds.thirdTabNormal);
			highlightTab(IdResources.firstTabLabel);
			showPanel(IdResources.firstPanel);
		}
		else if(v.getId()==IdResources.thirdTabHeader || v.getId()  ==IdResources.thirdTabLayout ){
			optionsLayout.setVisibility(View.GONE);
			tabIndicators[0].setBackgroundResource(DrawableIds.firstTabNormal);
			tabIndicators[1].setBackgroundResource(DrawableIds.secondTabNormal);
			tabIndicators[2].setBackgroundResource(DrawableIds.thirdTabSelected);
			highlightTab(IdResources.thirdTabLabel);
			showPanel(IdResources.thirdPanel);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activityShareImage);

		if (getApplication() instanceof MainApplication) {
			app = (MainApplication) getApplication();
		}
		
		// appPrefs and prefsEditor both use MY_PREFS_NAME, so values committed in onClick are read
		// back by the visibility check below on later visits.
		prefsEditor=getSharedPreferences("MY_PREFS_NAME",MODE_PRIVATE).edit();
		appPrefs=getSharedPreferences("MY_PREFS_NAME",MODE_PRIVATE);
		// Fonts must load before setupViews, because showResultDialog uses bodyFont.
		titleFont = FontLoader.getTitleTypeface(this);
	    bodyFont = FontLoader.getSimpleTypeface(this);
		preferences = getSharedPreferences ("PosterMakerPref", MODE_PRIVATE);
		
		
		Styling.StyleOptions styleOptions=new Styling.StyleOptions();
		styleOptions.primaryColor=getResources().getColor(ColorIds.colorPrimary);
		styleOptions.titleFontName="Cabin-Bold.ttf";
		styleOptions.textColor=getResources().getColor(ColorIds.colorText);
		styleOptions.bodyFontName="Cabin-SemiBold.ttf";
		styleOptions.accentColor=getResources().getColor(ColorIds.colorAccent);
		styleOptions.highlightColor=getResources().getColor(ColorIds.colorAccent);
		if (app!=null)
			app.adManager.applyStyling(this,findViewById(IdResources.nativeAdContainer), styleOptions);

		
		((TextView)findViewById(IdResources.headerTitle)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.removeAdsText)).setTypeface(titleFont);
		// The remove-ads text only shows when a MainApplication reports that premium is not
		// unlocked.
		if(app!=null && app.isPremiumUnlocked()==false){
			((TextView)findViewById(IdResources.removeAdsText)).setVisibility(View.VISIBLE);
		}
		setupViews();
		
	    ((RelativeLayout)findViewById(IdResources.secondTabLayout)).setOnClickListener(this);
		((RelativeLayout)findViewById(IdResources.firstTabLayout)).setOnClickListener(this);
		((RelativeLayout)findViewById(IdResources.thirdTabLayout)).setOnClickListener(this);
		((RelativeLayout)findViewById(IdResources.secondTabHeader)).setOnClickListener(this);
		((RelativeLayout)findViewById(IdResources.firstTabHeader)).setOnClickListener(this);
		((RelativeLayout)findViewById(IdResources.thirdTabHeader)).setOnClickListener(this);
		// These arrays are filled only after setupViews, so code run by setupViews must not touch
		// the tabs.
		tabIndicators[0]=findViewById(IdResources.firstTabIndicator);
		tabIndicators[1]=findViewById(IdResources.secondTabIndicator);
		tabIndicators[2]=findViewById(IdResources.thirdTabIndicator);
		tabLabels[0]=findViewById(IdResources.firstTabLabel);
		tabLabels[1]=findViewById(IdResources.secondTabLabel);
		tabLabels[2]=findViewById(IdResources.thirdTabLabel);
		panels[0]=findViewById(IdResources.firstPanel);
		panels[1]=findViewById(IdResources.secondPanel);
		panels[2]=findViewById(IdResources.thirdPanel);
		
		((RelativeLayout)findViewById(IdResources.feedbackEmailFirst)).setOnClickListener(this);
		((RelativeLayout)findViewById(IdResources.feedbackEmailSecond)).setOnClickListener(this);
		((RelativeLayout)findViewById(IdResources.feedbackRate)).setOnClickListener(this);
		
		feedbackLayout=findViewById(IdResources.feedbackLayout);
		optionsLayout=findViewById(IdResources.optionsLayout);
		
		
		// videoFeedBack true hides the prompt on every screen. Otherwise image screens hide it
		// only if feedBack is true, and video screens always show it, with the native ad hidden
		// while it is shown.
		if(appPrefs.getBoolean("videoFeedBack", false)){
			feedbackLayout.setVisibility(View.GONE);
			findViewById(IdResources.nativeAdContainer).setVisibility(View.VISIBLE);
		}
		else if(forImages){
			if (appPrefs.getBoolean("feedBack", false)){
				feedbackLayout.setVisibility(View.GONE);
				findViewById(IdResources.nativeAdContainer).setVisibility(View.VISIBLE);
			}
			else{
				feedbackLayout.setVisibility(View.VISIBLE);
				findViewById(IdResources.nativeAdContainer).setVisibility(View.GONE);
			}
		}
		else{
			feedbackLayout.setVisibility(View.VISIBLE);
			findViewById(IdResources.nativeAdContainer).setVisibility(View.GONE);
		}
			
		
		
		
		((TextView)findViewById(IdResources.headerSubtitle)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.secondTabLabel)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.firstTabLabel)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.thirdTabLabel)).setTypeface(titleFont);
		
		((TextView)findViewById(IdResources.secondTabText)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.firstTabText)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.thirdTabText)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.panelLabel1)).setTypeface(titleFont);
		
		((TextView)findViewById(IdResources.panelLabel3)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.panelLabel4)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.panelLabel5)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.panelLabel6)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.panelLabel7)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.panelLabel8)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.panelLabel9)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.panelLabel10)).setTypeface(titleFont);
		((TextView)findViewById(IdResources.panelLabel2)).setTypeface(titleFont);
			// The banner is loaded last; adController stays null without a MainApplication, and
			// the pause, resume and destroy methods check for that.
			if (app!=null)
				adController=app.adManager.loadBanner(findViewById(IdResources.bannerContainer));
	}

	@Override
	protected void onDestroy() {
		// Destroys the banner, releases the kept MediaPlayer, drops the font and image references
		// and then asks the runtime for finalization and garbage collection.
		super.onDestroy();
		if (adController!=null)
			adController.destroy();
		try {
			if (mediaPlayer != null) {
					try {
						mediaPlayer.release();
						mediaPlayer=null;
					} catch (Exception e) {
						e.printStackTrace();
						new ExceptionLogger().logException(e, "Unexpected Exception");
					}
			}

		} catch (Exception e1) {

			e1.printStackTrace();
			new ExceptionLogger().logException(e1,	"IabAsyncInProgressException and IllegalArgumentException");
		}

		titleFont=null;
		imageView=null;
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
		Log.i("testing", "In PosterMaker OnDestroy");
	}
	
	/**
	 * Records whether the video was playing, so onResume only restarts it in that case.
	 */
	@Override
	public void onPause() {
	if(videoView!=null)
		resumeVideo=videoView.isPlaying();
	if (adController!=null)
		adController.pause();

    super.onPause();
	}
	@Override
	public void onResume() {
	super.onResume();

		// If premium was unlocked while the screen was away, the banner is disabled and its
		// reference is dropped, so later pause and destroy calls skip it.
		if (app!=null && app.isPremiumUnlocked()){
			if (adController!=null){
				adController.disable();
				adController=null;
			}

		} else {
			if (adController!=null)
				adController.resume();
		}
	if(resumeVideo && videoView!=null)
		videoView.start();

	
	}
	/**
	 * ShareListener callback that runs the actual share.
	 */
	@Override
	public void openShareScreen() {

		shareMedia();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}

/*
 * Hosts the template browser: a ViewPager filled by MyTemplatesPagerAdapter and kept in step with
 * a MaterialTabHost, so swiping selects a tab and tapping a tab moves the pager. onCreate resets
 * the isChanged flag in MY_PREFS_NAME, builds the tabs and loads a banner ad. When isChanged is
 * true on resume, the templates of pages 1 and 0 are reloaded, the pager lands on page 0 if update
 * is DRAFT and on page 1 otherwise, and both keys are reset. Activity results go to the fragment
 * of the current page.
 */
package com.ZenneZo.postermaker.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.res.ColorIds;
import app.res.IdResources;
import app.res.LayoutResources;

import app.image.ExceptionLogger;
import app.templates.FontLoader;
import app.templates.TemplateFragment;

import tabs.TabItem;
import tabs.TabListener;

import adapters.MyTemplatesPagerAdapter;

import ads.AdController;

import it.neokree.materialtabs.MaterialTabHost;

import java.lang.reflect.Field;

public class TemplatesActivity extends Activity implements TabListener{
	MaterialTabHost tabHost;
	ViewPager viewPager;
	private Typeface titleFont;
	private Typeface bodyFont;
	MyTemplatesPagerAdapter pagerAdapter;
	SharedPreferences preferences,defaultPreferences;
	private SharedPreferences.Editor prefsEditor;
	private MainApplication app;
	boolean changed=false;
	private AdController adController=null;
	/**
	 * Adds one TabItem per adapter page, titled with getPageTitle, with this activity as its
	 * listener. The page-change listener moves the tab selection and indicator color along with
	 * swipes.
	 */
	private void setupTabs(){
		
		tabHost=findViewById(IdResources.materialTabHost);
		viewPager=findViewById(IdResources.viewPager);
		pagerAdapter=new MyTemplatesPagerAdapter(this, getFragmentManager());
		pagerAdapter.notifyDataSetChanged();
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		    @Override
		    public void onPageSelected(int position) {
		    	tabHost.setSelectedNavigationItem(position);
		    	tabHost.getCurrentTab().setIndicatorColor(ContextCompat.getColor(TemplatesActivity.this, ColorIds.tabIndicator));
		    	
		    }

		    @Override
		    public void onPageScrollStateChanged(int state) {}
		});

		    for (int i = 0; i < pagerAdapter.getCount(); i++) {
		    	TabItem t=new TabItem(this, false);
		        tabHost.addTab(
		                t.setText(pagerAdapter.getPageTitle(i))
		                        .setTabListener(this)
		        );
				
				 // Reads TabItem's private field f by reflection, casts its value to TextView and
				 // sets the title font on it. Any failure is logged and the tab keeps its default
				 // font.
				 try {
					
					 	Field f=TabItem.class.getDeclaredField("f");
					  // Allows us to read/change private variables
					  f.setAccessible(true);
					  
					  TextView textField = (TextView) f.get(t);
					  textField.setTypeface(titleFont);
					} catch (Exception e) {
						new ExceptionLogger().logException(e,	"Unexpected Exception.");
						e.printStackTrace();
					}
				
		    }
	}
	
	
	/**
	 * Colors the selected tab's indicator and scrolls the pager to that tab's position; exceptions
	 * are logged, not rethrown.
	 */
	@Override
	public void onTabSelected(TabItem tab) {
		 try {
			 tab.setIndicatorColor(ContextCompat.getColor(this, ColorIds.tabIndicator));
			  if (viewPager!=null)
			 viewPager.setCurrentItem(tab.getPosition(), true);
			 
			} catch (Exception e) {
				new ExceptionLogger().logException(e,	"Unexpected Exception");
				e.printStackTrace();
			}
	}
	
	/**
	 * Forwards the result to the fragment shown on the current page, only when the pager has child
	 * views.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (viewPager.getChildCount()!=0){
			pagerAdapter.getFragment(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
		}
		
	}



	/**
	 * A tab that loses selection gets a white indicator; the selected and reselected tabs get the
	 * tabIndicator color.
	 */
	@Override
	public void onTabUnselected(TabItem tab) {
		tab.setIndicatorColor(Color.WHITE);
		
	}



	@Override
	public void onTabReselected(TabItem tab) {
		tab.setIndicatorColor(ContextCompat.getColor(this, ColorIds.tabIndicator));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activityTemplates);
		
		if (getApplication() instanceof MainApplication) {
			app = (MainApplication) getApplication();
		}
		titleFont = FontLoader.getTitleTypeface(this);
		bodyFont= FontLoader.getSimpleTypeface(this);
		preferences = getSharedPreferences ("MY_PREFS_NAME", MODE_PRIVATE);
		prefsEditor=getSharedPreferences("MY_PREFS_NAME",MODE_PRIVATE).edit();
		
		// Resetting isChanged here means only changes flagged after this screen opened trigger the
		// reload in onResume.
		prefsEditor.putBoolean("isChanged", false);
		prefsEditor.commit();
		defaultPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		defaultPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		((TextView)findViewById(IdResources.templatesTitle)).setTypeface(bodyFont);
		setupTabs();
		((ImageButton)findViewById(IdResources.templatesBackButton)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			} 
		});
		
		
		if (app!=null) {

			adController = app.adManager.loadBanner(findViewById(IdResources.bannerContainer));
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if (adController !=null)
			adController.destroy();
		super.onDestroy();
	}


	@Override
	protected void onPause()

    {

        super.onPause();

		if (adController!=null)
			adController.pause();

    }
	@Override
	protected void onResume()

    {

        super.onResume();
		// isChanged is read again on every resume, so a flag set by another screen is picked up
		// when the user returns.
		changed=preferences.getBoolean("isChanged", false);		
		
	    if(changed){
	    	// Visits page 1 and then page 0, reloading each page's templates when its fragment is
	    	// a TemplateFragment.
	    	tabHost.setSelectedNavigationItem(1);
	    	pagerAdapter.notifyDataSetChanged();
	        viewPager.setCurrentItem(1, true);
	        Fragment f=pagerAdapter.getFragment(viewPager.getCurrentItem());
			if (f instanceof TemplateFragment){
				((TemplateFragment) f).reloadTemplates();
			}
			viewPager.postInvalidate();
	    	
	    	tabHost.setSelectedNavigationItem(0);
	    	pagerAdapter.notifyDataSetChanged();
	        viewPager.setCurrentItem(0, true);
	        f=pagerAdapter.getFragment(viewPager.getCurrentItem());
			if (f instanceof TemplateFragment){
				((TemplateFragment) f).reloadTemplates();
			}
			viewPager.postInvalidate();
	        
	        // update equal to DRAFT lands on page 0; any other value, including the empty default,
	        // lands on page 1. Both keys are then cleared, so the reload runs once for each
	        // change.
	        if (preferences.getString("update", "").equals("DRAFT")){
	        	tabHost.setSelectedNavigationItem(0);
	        	pagerAdapter.notifyDataSetChanged();
	        	viewPager.setCurrentItem(0, true);	        	
	        }
	        else{
	        	tabHost.setSelectedNavigationItem(1);
	        	pagerAdapter.notifyDataSetChanged();
	        	viewPager.setCurrentItem(1, true);
	        }
	        
	        
	        prefsEditor.putBoolean("isChanged", false);
			prefsEditor.putString("update", "");
			prefsEditor.commit();
	    }
	    // If premium was unlocked while away, the banner is disabled and the reference dropped;
	    // otherwise it resumes.
	    if (app!=null && app.isPremiumUnlocked()){
			if (adController!=null){
				adController.disable();
				adController=null;
			}

		} else {
			if (adController!=null)
				adController.resume();
		}
    }


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}

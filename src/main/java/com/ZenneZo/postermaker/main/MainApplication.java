/*
 * Application object that owns the app-wide billing source and ad manager. onCreate sets them up
 * in that order because the ad manager is built with the premium state that isPremiumUnlocked
 * reads from billing. PremiumActivity reaches both through this instance.
 */
package com.ZenneZo.postermaker.main;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.quareto.android_module_billing.BillingDataSource;

import app.res.StringResources;
import app.image.ExceptionLogger;
import ads.AdManager;

public class MainApplication extends Application {
    public AdManager adManager;
    BillingDataSource billingDataSource;

    /**
     * Returns true when billingDataSource.D is true for either the primary or the secondary
     * premium SKU. billingDataSource stays null until onCreate, so calling this earlier throws.
     */
    public boolean isPremiumUnlocked(){
        return billingDataSource.D(getResources().getString(StringResources.premiumSkuPrimary)) || billingDataSource.D(getResources().getString(StringResources.premiumSkuSecondary));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        billingDataSource = BillingDataSource.x(this, null, new String[]{getResources().getString(StringResources.premiumSkuPrimary), getResources().getString(StringResources.premiumSkuSecondary)}, null, getResources().getString(StringResources.billingLicenseKey));
        adManager = AdManager.with(this, isPremiumUnlocked(), getPackageName())
                .setAppId(getString(StringResources.adAppId))
                .setBannerId(getString(StringResources.bannerAdId))
                .setInterstitialId(getString(StringResources.interstitialAdId))
                .setRewardedId(getString(StringResources.rewardedAdId))
                .setExceptionLogger(new ExceptionLogger())
                .build();
    }
}

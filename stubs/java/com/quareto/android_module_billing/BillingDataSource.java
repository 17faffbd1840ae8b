// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package com.quareto.android_module_billing;

import android.app.Activity;
import android.app.Application;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the app-store billing module, which can't be had here. No store is reached and
 * nothing is ever bought through it: every SKU answers unpaid. Only a test's own call to
 * recordPurchase marks a SKU as owned.
 */
public class BillingDataSource {
    private static BillingDataSource instance;

    private final Set<String> knownSkus = new HashSet<>();
    private final Set<String> ownedSkus = new HashSet<>();

    private BillingDataSource(String[] inAppSkus, String[] subscriptionSkus, String[] autoConsumeSkus) {
        for (String[] skus : new String[][]{inAppSkus, subscriptionSkus, autoConsumeSkus}) {
            if (skus != null) {
                knownSkus.addAll(Arrays.asList(skus));
            }
        }
    }

    /** Creates the data source for the given SKUs; the licence key is kept by the real module only. */
    public static synchronized BillingDataSource x(Application application, String[] inAppSkus, String[] subscriptionSkus, String[] autoConsumeSkus, String licenseKey) {
        instance = new BillingDataSource(inAppSkus, subscriptionSkus, autoConsumeSkus);
        return instance;
    }

    /** Whether the SKU is owned. */
    public synchronized boolean D(String sku) {
        return ownedSkus.contains(sku);
    }

    /** Starts a purchase flow. There is no store here, so nothing is bought. */
    public boolean launchBillingFlow(Activity activity, String sku) {
        return false;
    }

    /** For a test's own call only: records that the SKU was bought. */
    public synchronized void recordPurchase(String sku) {
        if (knownSkus.contains(sku)) {
            ownedSkus.add(sku);
        }
    }
}

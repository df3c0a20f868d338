/*
 * Holds price details per sku and the set of purchased skus; looking up an unknown sku gives false
 * or null.
 */
package com.telronex.hoppycross.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private final Set<String> mPurchases = new HashSet<String>();

    public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

    public boolean hasPurchase(String sku) { return mPurchases.contains(sku); }

    /**
     * A repeated sku replaces its details; addPurchase ignores duplicates.
     */
    public void addSkuDetails(String sku, SkuDetails details) { mSkuMap.put(sku, details); }

    public void addPurchase(String sku) { mPurchases.add(sku); }
}

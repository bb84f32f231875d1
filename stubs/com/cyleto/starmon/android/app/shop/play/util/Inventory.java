// Stand-in for the Play in-app billing v3 helper class Inventory (not served here; see
// IabHelper): the purchases owned and not yet consumed.
package com.cyleto.starmon.android.app.shop.play.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<String, Purchase>(purchases);
    }

    /**
     * Null when the sku is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

// Stand-in for Google Play Billing's Purchase: the products one purchase covers.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    private final List<String> products;

    /**
     * Built from a product id, not purchase JSON.
     */
    Purchase(String productId) {
        this.products = Collections.singletonList(productId);
    }

    public List<String> getProducts() {
        return products;
    }
}

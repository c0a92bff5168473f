// Stand-in for Google Analytics' ecommerce ProductAction: what was done with products (click, checkout, purchase) and its details.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public final class ProductAction {

    private final Map<String, String> fields = new HashMap<>();

    public ProductAction(String action) {
        fields.put("product_action", action);
    }

    /** Sets the transaction id. */
    public ProductAction a(String transactionId) {
        fields.put("transaction_id", transactionId);
        return this;
    }

    /** Sets the affiliation. */
    public ProductAction b(String affiliation) {
        fields.put("affiliation", affiliation);
        return this;
    }

    /** Sets the coupon code (a purchase) or the checkout step (a checkout). */
    public ProductAction c(String value) {
        fields.put("coupon_or_step", value);
        return this;
    }

    /** Sets the store (a purchase) or the checkout option (a checkout). */
    public ProductAction d(String value) {
        fields.put("option", value);
        return this;
    }

    /** Sets the product list. */
    public ProductAction e(String list) {
        fields.put("list", list);
        return this;
    }

    /** Sets the revenue. */
    public ProductAction a(double revenue) {
        fields.put("revenue", String.valueOf(revenue));
        return this;
    }

    public Map<String, String> fields() {
        return new HashMap<>(fields);
    }
}

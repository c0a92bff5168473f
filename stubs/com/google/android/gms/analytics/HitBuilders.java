// Stand-in for Google Analytics' HitBuilders: builds hits (maps of fields) from events, screen views and transactions.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder fills one field map, starting from a hit type, and build returns a copy; keys here
 * are plain names such as "hit_type", unlike Google Analytics, which uses measurement protocol
 * parameters such as "&t".
 */
public final class HitBuilders {

    private HitBuilders() {
    }

    static class HitBuilder {
        final Map<String, String> fields = new HashMap<>();
        int products;
        int impressions;

        void addProduct(Product product) {
            products++;
            fields.putAll(product.fields("product" + products + "_"));
        }

        /**
         * Each impression takes its own index, so two in one list give impression1_ and
         * impression2_; Google Analytics instead numbers the lists, then products within each.
         */
        void addImpression(Product product, String list) {
            impressions++;
            fields.put("impression" + impressions + "_list", list);
            fields.putAll(product.fields("impression" + impressions + "_"));
        }

        void setProductAction(ProductAction action) {
            fields.putAll(action.fields());
        }

        Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static final class EventBuilder extends HitBuilder {

        public EventBuilder() {
            fields.put("hit_type", "event");
        }

        /** Sets the category. */
        public EventBuilder a(String category) {
            fields.put("category", category);
            return this;
        }

        /** Sets the action. */
        public EventBuilder b(String action) {
            fields.put("action", action);
            return this;
        }

        /** Sets the label. */
        public EventBuilder c(String label) {
            fields.put("label", label);
            return this;
        }

        /** Sets the value. */
        public EventBuilder a(long value) {
            fields.put("value", String.valueOf(value));
            return this;
        }

        /** Adds fields. */
        public EventBuilder a(Map<String, String> params) {
            if (params != null) {
                fields.putAll(params);
            }
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> a() {
            return build();
        }
    }

    public static final class ScreenViewBuilder extends HitBuilder {

        public ScreenViewBuilder() {
            fields.put("hit_type", "screenview");
        }

        /** Adds a product impression in a list. */
        public ScreenViewBuilder a(Product product, String list) {
            addImpression(product, list);
            return this;
        }

        /** Adds a product. */
        public ScreenViewBuilder a(Product product) {
            addProduct(product);
            return this;
        }

        /** Sets the product action. */
        public ScreenViewBuilder a(ProductAction action) {
            setProductAction(action);
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> a() {
            return build();
        }
    }

    public static final class TransactionBuilder extends HitBuilder {

        public TransactionBuilder() {
            fields.put("hit_type", "transaction");
        }

        /** Adds a product. */
        public TransactionBuilder a(Product product) {
            addProduct(product);
            return this;
        }

        /** Sets the product action. */
        public TransactionBuilder a(ProductAction action) {
            setProductAction(action);
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> a() {
            return build();
        }
    }
}

// Stand-in for Google Analytics' ecommerce Product: a product's fields for a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public final class Product {

    private final Map<String, String> fields = new HashMap<>();

    /** Sets the id. */
    public Product a(String id) {
        fields.put("id", id);
        return this;
    }

    /** Sets the name. */
    public Product b(String name) {
        fields.put("name", name);
        return this;
    }

    /** Sets the brand. */
    public Product c(String brand) {
        fields.put("brand", brand);
        return this;
    }

    /** Sets the variant. */
    public Product d(String variant) {
        fields.put("variant", variant);
        return this;
    }

    /** Sets the category. */
    public Product e(String category) {
        fields.put("category", category);
        return this;
    }

    /** Sets a custom dimension. */
    public Product a(int index, String value) {
        fields.put("dimension" + index, value);
        return this;
    }

    /** The fields, each key prefixed. */
    public Map<String, String> fields(String prefix) {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            out.put(prefix + e.getKey(), e.getValue());
        }
        return out;
    }
}

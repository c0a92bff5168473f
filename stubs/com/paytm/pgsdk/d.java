// Stand-in for Paytm's order (com.paytm.pgsdk.d): the order's parameters (ORDER_ID, TXN_AMOUNT, ...).
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public final class d {

    final Map<String, String> params;

    public d(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }
}

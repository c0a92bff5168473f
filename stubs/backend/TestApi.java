/*
 * Registers test-only routes, for any method, that read a number's last OTP, force an order or its
 * parent to a status, override a setting, reset the store to its seed, or stop the server from a
 * separate thread.
 */
package backend;

import com.google.gson.JsonElement;

/**
 * Paths under _test/ that the static test helpers of BackendServer use (also usable with curl):
 * ping, otp?mobile=, order_status?order_id=&status=, setting?key=&value=, stop, reset.
 */
final class TestApi {

    private TestApi() {
    }

    static void register(BackendServer.Router router) {
        router.add("*", "_test/ping", (s, r) -> AppApi.ok("backend"));

        router.add("*", "_test/otp", (s, r) -> {
            String otp = BackendServer.lastOtp(r.param("mobile", ""));
            return otp == null ? BackendServer.status(404, AppApi.error("No OTP for that number.", "404")) : AppApi.ok("otp", otp);
        });

        router.add("*", "_test/order_status", (s, r) -> {
            int id = (int) AppApi.parseLong(r.param("order_id", ""));
            String status = r.param("status", "").toLowerCase();
            if (!status.matches("confirmed|dispatched|delivered|cancelled")) {
                return BackendServer.status(400, AppApi.error("status must be confirmed, dispatched, delivered or cancelled", "400"));
            }
            Store.Parent parent = s.parents.get(id);
            if (parent == null && s.orders.containsKey(id)) parent = s.parents.get(s.orders.get(id).parentId);
            if (parent == null) return BackendServer.status(404, AppApi.error("No order " + id, "404"));
            if ("pending".equals(parent.status) && !"cancelled".equals(status)) s.confirm(parent);
            for (Integer orderId : parent.orderIds) {
                Store.Order order = s.orders.get(orderId);
                if (parent.id != id && order.id != id) continue;
                if ("delivered".equals(status) && !"dispatched".equals(order.status)) s.setStatus(order, "dispatched", Store.now());
                if (!status.equals(order.status)) s.setStatus(order, status, Store.now());
            }
            if ("cancelled".equals(status)) parent.status = "cancelled";
            return AppApi.ok("Order " + id + " is " + status + ".");
        });

        router.add("*", "_test/setting", (s, r) -> {
            JsonElement value = Js.parse(r.param("value", "null"));
            s.settingOverrides.put(r.param("key", ""), value);
            return AppApi.ok("Setting " + r.param("key", "") + " = " + value + ".");
        });

        router.add("*", "_test/stop", (s, r) -> {
            new Thread(BackendServer::stop).start();
            return AppApi.ok("Backend stopping.");
        });

        router.add("*", "_test/reset", (s, r) -> {
            BackendServer.resetStore();
            return AppApi.ok("Backend reset to its seed.");
        });
    }
}

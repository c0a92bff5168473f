/*
 * Serves the tracking routes from the shared Store. Each dispatched order appears as a delivery
 * action whose user is the single runner. Its status, positions, polylines and display text are
 * derived afresh from the order after Store.refresh on every request. Actions and users that
 * callers create are kept as JSON under the posts kinds tracker_action and tracker_user and are
 * changed in place. Lookups try a delivery's action first, then the caller's actions. Ending a
 * caller's action removes it from its user's pending_actions. Deliveries can be completed but
 * never cancelled. A placeline is rebuilt on each request from a user's non-cancelled actions
 * assigned that day.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The live-tracking library's server (com.dranetec.lib BuildConfig.BASE_URL, api/v1/, with the
 * HTConstants paths). A dispatched order has an action (TrackedOrder.hyper_track_task_id) whose
 * user is the delivery runner, moving from the kitchen to the delivery address; the action is
 * "started" while the order is dispatched and "completed" once delivered. A caller of the library
 * creates actions of its own for its users (POST actions/), which are assigned, completed or
 * canceled, and make up the users' placelines. Paths end in '/', which keeps them apart from the
 * app's own api/v1/... .json paths.
 */
final class TrackerApi {

    private TrackerApi() {
    }

    static JsonObject fail(String detail) {
        return Js.o("detail", detail, "status", "error", "message", detail);
    }

    static void register(BackendServer.Router router) {
        router.add("GET", "api/v1/actions/track/", (s, r) -> tracked(s, r.param("id", r.param("ids", ""))));
        router.add("GET", "api/v1/actions/{action_id}/track/", (s, r) -> tracked(s, r.vars.get("action_id")));
        router.add("GET", "api/v1/actions/{action_id}/", (s, r) -> {
            JsonObject action = actionById(s, r.vars.get("action_id"));
            return action == null ? BackendServer.status(404, fail("Action not found.")) : action;
        });
        router.add("GET", "api/v1/actions/", (s, r) -> {
            JsonArray found = new JsonArray();
            String id = r.param("id", "");
            String lookup = r.param("lookup_id", "");
            String shortCode = r.param("short_code", "");
            String collection = r.param("collection_id", "");
            for (Store.Order order : s.orders.values()) {
                s.refresh(order);
                if (order.actionId == null) continue;
                boolean match = (!id.isEmpty() && csvContains(id, order.actionId))
                        || (!lookup.isEmpty() && lookup.equals(String.valueOf(order.id)))
                        || (!shortCode.isEmpty() && shortCode.equalsIgnoreCase(shortCode(order)))
                        || (!collection.isEmpty() && collection.equals(String.valueOf(order.parentId)));
                if (match) found.add(action(s, order));
            }
            for (JsonObject own : stored(s, "tracker_action")) {
                boolean match = (!id.isEmpty() && csvContains(id, Js.str(own, "id", "")))
                        || (!lookup.isEmpty() && lookup.equals(Js.str(own, "lookup_id", "")))
                        || (!shortCode.isEmpty() && shortCode.equalsIgnoreCase(Js.str(own, "short_code", "")))
                        || (!collection.isEmpty() && collection.equals(Js.str(own, "collection_id", "")));
                if (match) found.add(withUser(s, own));
            }
            return page(found);
        });
        router.add("POST", "api/v1/actions/", (s, r) -> {
            JsonObject user = trackerUser(s, r.param("user_id", ""));
            if (user == null) return BackendServer.status(404, fail("User not found."));
            String id = "act-" + s.token().substring(0, 12);
            String lookup = r.param("lookup_id", "");
            JsonObject action = Js.o("id", id,
                    "short_code", r.boolParam("set_lookup_id_as_short_code", false) && !lookup.isEmpty() ? lookup : id.substring(4, 10).toUpperCase(Locale.ENGLISH),
                    "lookup_id", lookup, "collection_id", r.param("collection_id", ""), "type", r.param("type", "visit"),
                    "status", "assigned", "user_id", Js.str(user, "id", ""), "expected_place", r.object("expected_place"),
                    "expected_at", r.param("expected_at"), "assigned_at", Store.iso(Store.now()),
                    "start_location", r.object("current_location"), "metadata", r.object("metadata"),
                    "tracking_url", s.base + "pages/track/" + id);
            s.post("tracker_action", action);
            Js.array(user, "pending_actions").add(id);
            return withUser(s, action);
        });
        router.add("POST", "api/v1/actions/{action_id}/complete/", (s, r) -> {
            Store.Order order = order(s, r.vars.get("action_id"));
            JsonObject own = callerAction(s, r.vars.get("action_id"));
            if (order == null && own == null) return BackendServer.status(404, fail("Action not found."));
            if (own != null) return withUser(s, end(s, own, "completed", r.object("completion_location")));
            if (!"delivered".equals(order.status)) s.setStatus(order, "delivered", Store.now());
            return action(s, order);
        });
        router.add("POST", "api/v1/actions/{action_id}/cancel/", (s, r) -> {
            JsonObject own = callerAction(s, r.vars.get("action_id"));
            if (own != null) return withUser(s, end(s, own, "canceled", null));
            if (order(s, r.vars.get("action_id")) == null) return BackendServer.status(404, fail("Action not found."));
            return BackendServer.status(400, fail("A delivery on its way can't be cancelled."));
        });
        router.add("*", "api/v1/complete_actions/", (s, r) -> {
            JsonArray done = new JsonArray();
            for (Store.Order order : s.orders.values()) {
                if (ofLookupOrCollection(order, r)) {
                    if (!"delivered".equals(order.status)) s.setStatus(order, "delivered", Store.now());
                    done.add(action(s, order));
                }
            }
            for (JsonObject own : ofLookupOrCollection(s, r)) done.add(withUser(s, end(s, own, "completed", r.object("completion_location"))));
            return page(done);
        });
        router.add("*", "api/v1/cancel_actions/", (s, r) -> {
            for (Store.Order order : s.orders.values()) {
                if (ofLookupOrCollection(order, r)) return BackendServer.status(400, fail("Deliveries on their way can't be cancelled."));
            }
            JsonArray canceled = new JsonArray();
            for (JsonObject own : ofLookupOrCollection(s, r)) canceled.add(withUser(s, end(s, own, "canceled", null)));
            return page(canceled);
        });

        router.add("POST", "api/v1/users/", (s, r) -> {
            for (JsonObject user : stored(s, "tracker_user")) {
                if (r.param("name", "").equals(Js.str(user, "name", "")) && r.param("phone", "").equals(Js.str(user, "phone", ""))
                        && r.param("lookup_id", "").equals(Js.str(user, "lookup_id", ""))) {
                    return user;
                }
            }
            JsonObject user = Js.o("id", "usr-" + s.token().substring(0, 12), "name", r.param("name", ""),
                    "phone", r.param("phone", ""), "photo", r.param("photo", ""), "lookup_id", r.param("lookup_id", ""),
                    "group_id", r.param("group_id", null), "availability_status", "online", "is_connected", true,
                    "location_status", "location_available", "pending_actions", new JsonArray(),
                    "created_at", Store.iso(Store.now()), "modified_at", Store.iso(Store.now()));
            s.post("tracker_user", user);
            return user;
        });
        router.add("GET", "api/v1/users/", (s, r) -> {
            JsonArray results = new JsonArray();
            String lookup = r.param("lookup_id", "");
            for (JsonObject user : stored(s, "tracker_user")) {
                if (lookup.isEmpty() || lookup.equals(Js.str(user, "lookup_id", ""))) results.add(user);
            }
            JsonObject runner = s.section("runner");
            if (lookup.isEmpty() || lookup.equals(Js.str(runner, "id", ""))) results.add(runner(s, null));
            return Js.o("count", results.size(), "next", null, "previous", null, "results", results);
        });
        router.add("GET", "api/v1/users/{tracker_user_id}/", (s, r) -> {
            String id = r.vars.get("tracker_user_id");
            if (id.equals(Js.str(s.section("runner"), "id", ""))) return runner(s, latestDispatched(s));
            JsonObject user = trackerUser(s, id);
            return user == null ? BackendServer.status(404, fail("User not found.")) : user;
        });
        router.add("*", "api/v1/users/{tracker_user_id}/", (s, r) -> {
            JsonObject user = trackerUser(s, r.vars.get("tracker_user_id"));
            if (user == null) return BackendServer.status(404, fail("User not found."));
            for (String key : new String[]{"name", "phone", "photo", "lookup_id", "group_id"}) {
                if (r.param(key) != null) user.addProperty(key, r.param(key));
            }
            return user;
        });
        router.add("POST", "api/v1/users/{tracker_user_id}/assign_actions/", (s, r) -> {
            JsonObject user = trackerUser(s, r.vars.get("tracker_user_id"));
            if (user == null) return BackendServer.status(404, fail("User not found."));
            List<JsonObject> taken = new ArrayList<>();
            for (JsonElement element : Js.array(r.body, "action_ids")) {
                String id = Js.text(element);
                if (order(s, id) != null) return BackendServer.status(400, fail("Only the delivery runner can take deliveries."));
                JsonObject own = callerAction(s, id);
                if (own == null) return BackendServer.status(404, fail("Action not found: " + id));
                taken.add(own);
            }
            for (JsonObject own : taken) {
                JsonObject from = trackerUser(s, Js.str(own, "user_id", ""));
                if (from != null) Js.array(from, "pending_actions").remove(own.get("id"));
                own.addProperty("user_id", Js.str(user, "id", ""));
                own.addProperty("assigned_at", Store.iso(Store.now()));
                if (!Js.array(user, "pending_actions").contains(own.get("id"))) Js.array(user, "pending_actions").add(own.get("id"));
            }
            return user;
        });

        router.add("POST", "api/v1/gcmdevices/", (s, r) -> {
            s.post("tracker_device", Js.copy(r.body));
            return Js.o("registration_id", r.param("registration_id", ""), "active", true);
        });
        router.add("GET", "api/v1/places/search/", (s, r) -> {
            String q = r.param("q", "").toLowerCase(Locale.ENGLISH);
            JsonArray results = new JsonArray();
            for (JsonObject locality : s.localities.values()) {
                if (Js.str(locality, "name", "").toLowerCase(Locale.ENGLISH).contains(q)) {
                    results.add(place("loc-" + Js.i(locality, "id", 0), Js.str(locality, "name", ""),
                            Js.str(locality, "name", "") + ", " + s.city + " " + Js.i(locality, "pin_code", 0),
                            Js.d(locality, "latitude", 0), Js.d(locality, "longitude", 0)));
                }
            }
            return results;
        });
        // The ETA here is the straight-line distance stretched by 1.3 at a fixed speed for each
        // vehicle type. For example, 10 km straight by motorcycle gives a distance of 13000 m and
        // a duration of 2340 s. No road routing or traffic is used, unlike a live routing service.
        router.add("GET", "api/v1/get_eta/", (s, r) -> {
            double[] from = latLng(r.param("origin", ""));
            double[] to = latLng(r.param("destination", ""));
            if (from == null || to == null) return BackendServer.status(400, fail("origin and destination are needed as lat,lng."));
            double km = Store.distanceKm(from[0], from[1], to[0], to[1]) * 1.3;
            String vehicle = r.param("vehicle_type", "motorcycle");
            double kmPerHour = "walking".equals(vehicle) ? 5 : "bicycle".equals(vehicle) ? 12 : "car".equals(vehicle) ? 25 : "van".equals(vehicle) ? 22 : 20;
            return Js.o("duration", (int) Math.round(km / kmPerHour * 3600), "distance", (int) Math.round(km * 1000),
                    "vehicle_type", vehicle);
        });
        router.add("GET", "api/v1/simulate/", (s, r) -> {
            double[] from = latLng(r.param("origin", ""));
            double[] to = latLng(r.param("destination", ""));
            if (from == null) return BackendServer.status(400, fail("origin is needed as lat,lng."));
            if (to == null) to = new double[]{from[0] + 0.01, from[1] + 0.01};
            long start = Store.now();
            return Js.o("time_aware_polyline", timeAwarePolyline(from, to, 20, start, start + 15 * 60 * 1000L));
        });
        router.add("GET", "api/v1/placeline/", (s, r) -> placeline(s, r.param("user_id", ""), r.param("date", Store.today().format(Store.DAY))));
        router.add("POST", "api/v1/logs/", (s, r) -> {
            s.post("tracker_log", Js.copy(r.body));
            return new JsonObject();
        });
        router.add("POST", "api/v1/logs_file/", (s, r) -> {
            s.post("tracker_log_file", Js.o("bytes", r.rawBody.length()));
            return new JsonObject();
        });
    }

    static List<JsonObject> stored(Store s, String kind) {
        List<JsonObject> list = s.posts.get(kind);
        return list == null ? new ArrayList<JsonObject>() : list;
    }

    static boolean csvContains(String csv, String value) {
        for (String part : csv.split(",")) {
            if (part.trim().equals(value)) return true;
        }
        return false;
    }

    static Store.Order order(Store s, String actionId) {
        Integer orderId = s.actions.get(actionId);
        if (orderId == null) return null;
        return s.refresh(s.orders.get(orderId));
    }

    static String shortCode(Store.Order order) {
        return "RLN" + order.id;
    }

    static Store.Order latestDispatched(Store s) {
        Store.Order latest = null;
        for (Store.Order order : s.orders.values()) {
            s.refresh(order);
            if ("dispatched".equals(order.status) && (latest == null || order.dispatchedAt > latest.dispatchedAt)) latest = order;
        }
        return latest;
    }

    static JsonObject page(JsonArray results) {
        return Js.o("count", results.size(), "next", null, "previous", null, "results", results);
    }

    /** The consumer view of the listed action ids: one entry per user with the user and their actions. */
    static JsonObject tracked(Store s, String csv) {
        Map<String, JsonObject> byUser = new LinkedHashMap<>();
        for (String id : csv.split(",")) {
            JsonObject action = actionById(s, id.trim());
            if (action == null) continue;
            JsonObject user = Js.obj(action, "user");
            String userId = Js.str(user, "id", "");
            if (!byUser.containsKey(userId)) byUser.put(userId, Js.o("user", user, "actions", new JsonArray()));
            Js.array(byUser.get(userId), "actions").add(action);
        }
        JsonArray results = new JsonArray();
        for (JsonObject entry : byUser.values()) results.add(entry);
        return Js.o("count", results.size(), "results", results);
    }

    /** An action as the server answers it, a delivery's or a caller's; null when there is none. */
    static JsonObject actionById(Store s, String id) {
        Store.Order order = order(s, id);
        if (order != null) return action(s, order);
        JsonObject own = callerAction(s, id);
        return own == null ? null : withUser(s, own);
    }

    static JsonObject trackerUser(Store s, String id) {
        for (JsonObject user : stored(s, "tracker_user")) {
            if (id.equals(Js.str(user, "id", ""))) return user;
        }
        return null;
    }

    /** An action a caller created (createAndAssignAction), kept with its user's id. */
    static JsonObject callerAction(Store s, String id) {
        for (JsonObject own : stored(s, "tracker_action")) {
            if (id.equals(Js.str(own, "id", ""))) return own;
        }
        return null;
    }

    static JsonObject withUser(Store s, JsonObject own) {
        JsonObject json = Js.copy(own);
        String status = Js.str(own, "status", "");
        JsonObject display = Js.put(display(status, 0, 0), "status_text", status.substring(0, 1).toUpperCase(Locale.ENGLISH) + status.substring(1));
        JsonObject user = Js.copy(trackerUser(s, Js.str(own, "user_id", "")));
        if (user != null) user.add("display", display);
        json.add("user", user);
        json.add("display", display);
        return json;
    }

    /** Whether the delivery's action has the request's action_lookup_id or action_collection_id. */
    static boolean ofLookupOrCollection(Store.Order order, Req r) {
        return order.actionId != null && (String.valueOf(order.id).equals(r.param("action_lookup_id"))
                || String.valueOf(order.parentId).equals(r.param("action_collection_id")));
    }

    static List<JsonObject> ofLookupOrCollection(Store s, Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject own : stored(s, "tracker_action")) {
            if (Js.str(own, "lookup_id", "").equals(r.param("action_lookup_id"))
                    || Js.str(own, "collection_id", "").equals(r.param("action_collection_id"))) found.add(own);
        }
        return found;
    }

    /**
     * Ends an assigned action of a caller: completed (at the location given, else at its expected
     * place) or canceled; it leaves its user's pending actions. An ended action stays as it is.
     */
    static JsonObject end(Store s, JsonObject own, String status, JsonObject location) {
        if (!"assigned".equals(Js.str(own, "status", ""))) return own;
        own.addProperty("status", status);
        if ("completed".equals(status)) {
            JsonObject place = Js.obj(own, "expected_place") == null ? new JsonObject() : Js.copy(Js.obj(own, "expected_place"));
            if (location != null) place.add("location", location);
            own.add("completed_place", place);
            own.addProperty("completed_at", Store.iso(Store.now()));
        }
        JsonObject user = trackerUser(s, Js.str(own, "user_id", ""));
        if (user != null) Js.array(user, "pending_actions").remove(own.get("id"));
        return own;
    }

    /**
     * A user's day from their actions assigned that day (the date in this server's zone): a trip
     * from where the action was assigned (or the last stop) to its place, and a stop where it was
     * completed, until the next trip.
     */
    static JsonObject placeline(Store s, String userId, String date) {
        List<JsonObject> day = new ArrayList<>();
        for (JsonObject own : stored(s, "tracker_action")) {
            if (userId.equals(Js.str(own, "user_id", "")) && !"canceled".equals(Js.str(own, "status", ""))
                    && date.equals(Instant.parse(Js.str(own, "assigned_at", "")).atZone(ZoneId.systemDefault()).toLocalDate().format(Store.DAY))) {
                day.add(own);
            }
        }
        day.sort(Comparator.comparing(own -> Js.str(own, "assigned_at", "")));
        JsonArray segments = new JsonArray();
        JsonObject from = null, stop = null;
        long lastEnd = 0;
        for (JsonObject own : day) {
            long started = Math.max(millis(Js.str(own, "assigned_at", "")), lastEnd);
            if (stop != null) {
                stop.addProperty("ended_at", Store.iso(started));
                stop.addProperty("duration", (started - lastEnd) / 1000);
            }
            if (Js.obj(own, "start_location") != null) from = Js.obj(Js.obj(own, "start_location"), "geojson");
            boolean completed = "completed".equals(Js.str(own, "status", ""));
            JsonObject to = Js.obj(Js.obj(own, "expected_place"), "location");
            long ended = completed ? millis(Js.str(own, "completed_at", "")) : Store.now();
            double[] a = point(from), b = point(to);
            segments.add(Js.o("id", Js.str(own, "id", "") + "-trip", "type", "trip", "started_at", Store.iso(started),
                    "ended_at", completed ? Store.iso(ended) : null, "duration", (ended - started) / 1000,
                    "distance", a == null || b == null ? null : (int) Math.round(Store.distanceKm(a[0], a[1], b[0], b[1]) * 1000),
                    "start_location", from == null ? null : Js.o("geojson", from), "end_location", to == null ? null : Js.o("geojson", to),
                    "time_aware_polyline", a == null || b == null ? null : timeAwarePolyline(a, b, 10, started, ended)));
            stop = null;
            if (completed) {
                lastEnd = ended;
                JsonObject place = Js.obj(own, "completed_place");
                from = Js.obj(place, "location");
                stop = Js.o("id", Js.str(own, "id", "") + "-stop", "type", "stop", "started_at", Store.iso(ended), "ended_at", null,
                        "duration", (Store.now() - ended) / 1000, "place", place, "start_location", from == null ? null : Js.o("geojson", from));
                segments.add(stop);
            }
        }
        return Js.o("user_id", userId, "date", date, "segments", segments,
                "last_heartbeat_at", segments.size() == 0 ? null : Store.iso(Store.now()));
    }

    static long millis(String iso) {
        return Instant.parse(iso).toEpochMilli();
    }

    /** A GeoJSON point as {lat, lng}, or null. */
    static double[] point(JsonObject geojson) {
        JsonArray coordinates = Js.array(geojson, "coordinates");
        return coordinates.size() < 2 ? null : new double[]{coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble()};
    }

    static String actionStatus(Store.Order order) {
        return "delivered".equals(order.status) ? "completed" : "dispatched".equals(order.status) ? "started" : "assigned";
    }

    static JsonObject action(Store s, Store.Order order) {
        s.refresh(order);
        Store.Address address = s.addresses.get(order.addressId);
        double[] p = s.runnerPosition(order);
        JsonObject kitchen = s.kitchenOf(address == null ? 0 : s.parentOfAddress(address));
        String status = actionStatus(order);
        long expected = s.expectedDeliveryAt(order);
        long remainingSeconds = "started".equals(status) ? Math.max(60, (expected - Store.now()) / 1000) : 0;
        double remainingKm = Store.distanceKm(p[0], p[1], p[4], p[5]);
        double travelledKm = Store.distanceKm(p[2], p[3], p[0], p[1]);
        JsonObject display = display(status, remainingSeconds, remainingKm);
        return Js.o("id", order.actionId, "short_code", shortCode(order), "lookup_id", String.valueOf(order.id),
                "collection_id", String.valueOf(order.parentId), "type", "delivery", "status", status,
                "user", runner(s, order),
                "expected_place", place("addr-" + order.addressId, address == null ? "" : address.title,
                        address == null ? "" : address.address, p[4], p[5]),
                "started_place", place("kitchen", Js.str(kitchen, "name", ""), Js.str(kitchen, "address", ""), p[2], p[3]),
                "completed_place", "completed".equals(status) ? place("addr-" + order.addressId, address == null ? "" : address.title,
                        address == null ? "" : address.address, p[4], p[5]) : null,
                "assigned_at", Store.iso(order.dispatchedAt), "started_at", Store.iso(order.dispatchedAt),
                "completed_at", order.deliveredAt > 0 ? Store.iso(order.deliveredAt) : null,
                "expected_at", Store.iso(expected), "eta", Store.iso("completed".equals(status) ? order.deliveredAt : Store.now() + remainingSeconds * 1000),
                "initial_eta", Store.iso(expected), "distance", (int) Math.round(travelledKm * 1000),
                "duration", (int) ((("completed".equals(status) ? order.deliveredAt : Store.now()) - order.dispatchedAt) / 1000),
                "display", display,
                "encoded_polyline", encodedPolyline(new double[]{p[2], p[3]}, new double[]{p[0], p[1]}, 10),
                "time_aware_polyline", timeAwarePolyline(new double[]{p[2], p[3]}, new double[]{p[0], p[1]}, 10, order.dispatchedAt,
                        "completed".equals(status) ? order.deliveredAt : Store.now()),
                "tracking_url", s.base + "pages/track/" + order.actionId,
                "metadata", Js.o("order_id", String.valueOf(order.id)));
    }

    /**
     * Besides the status texts, is_late is always false, battery always 78 and speed always 5.5
     * here, whatever the action, rather than values reported by a device.
     */
    static JsonObject display(String status, long remainingSeconds, double remainingKm) {
        String text = "started".equals(status) ? "Arriving in " + Math.max(1, remainingSeconds / 60) + " min"
                : "completed".equals(status) ? "Delivered" : "Preparing";
        return Js.o("status", status, "status_text", text, "sub_status", "started".equals(status) ? "on_the_way" : status,
                "sub_status_text", "started".equals(status) ? String.format(Locale.ENGLISH, "%.1f km away", remainingKm) : "",
                "duration_remaining", String.valueOf(remainingSeconds), "show_summary", "completed".equals(status),
                "sub_status_duration", null, "distance_remaining", String.format(Locale.ENGLISH, "%.1f", remainingKm),
                "distance_unit", "km", "is_late", false, "battery", 78, "has_new_sdk", true, "speed", 5.5);
    }

    static JsonObject runner(Store s, Store.Order order) {
        JsonObject runner = s.section("runner");
        double[] p = order == null ? null : s.runnerPosition(order);
        JsonObject kitchen = s.kitchenOf(0);
        double lat = p == null ? Js.d(kitchen, "latitude", 0) : p[0];
        double lng = p == null ? Js.d(kitchen, "longitude", 0) : p[1];
        String status = order == null ? "assigned" : actionStatus(order);
        long time = Store.now();
        JsonObject location = Js.o("geojson", Js.o("type", "Point", "coordinates", Js.arr(lng, lat)),
                "accuracy", 10.0, "speed", "started".equals(status) ? 5.5 : 0.0, "bearing", 0.0, "altitude", 560.0,
                "activity", "started".equals(status) ? "automotive" : "stationary", "provider", "fused",
                "recorded_at", Store.iso(time));
        JsonArray pending = new JsonArray();
        if (order != null && "started".equals(status)) pending.add(order.actionId);
        double remainingKm = p == null ? 0 : Store.distanceKm(p[0], p[1], p[4], p[5]);
        long remainingSeconds = order == null || !"started".equals(status) ? 0 : Math.max(60, (s.expectedDeliveryAt(order) - time) / 1000);
        return Js.o("id", Js.str(runner, "id", "runner"), "name", Js.str(runner, "name", ""), "phone", Js.str(runner, "phone", ""),
                "photo", s.image("runner", Js.str(runner, "color", "")), "group_id", null, "lookup_id", Js.str(runner, "id", "runner"),
                "availability_status", "online", "is_connected", true, "location_status", "location_available",
                "pending_actions", pending, "last_location", location, "last_heartbeat_at", Store.iso(time),
                "last_online_at", Store.iso(time), "display", display(status, remainingSeconds, remainingKm),
                "created_at", Store.iso(time - 86400000L), "modified_at", Store.iso(time), "last_battery", 78,
                "distance", p == null ? "0" : String.valueOf((int) Math.round(Store.distanceKm(p[2], p[3], p[0], p[1]) * 1000)),
                "time_aware_polyline", p == null ? "" : timeAwarePolyline(new double[]{p[2], p[3]}, new double[]{p[0], p[1]}, 10,
                        order.dispatchedAt == 0 ? time : order.dispatchedAt, time),
                "encoded_polyline", p == null ? "" : encodedPolyline(new double[]{p[2], p[3]}, new double[]{p[0], p[1]}, 10));
    }

    static JsonObject place(String id, String name, String address, double lat, double lng) {
        return Js.o("id", id, "name", name, "address", address,
                "location", Js.o("type", "Point", "coordinates", Js.arr(lng, lat)));
    }

    static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The straight route from a to b in n steps, as a Google encoded polyline. */
    static String encodedPolyline(double[] a, double[] b, int steps) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i <= steps; i++) {
            long lat = Math.round((a[0] + (b[0] - a[0]) * i / steps) * 1e5);
            long lng = Math.round((a[1] + (b[1] - a[1]) * i / steps) * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /**
     * The same route with a time for each point: triples of latitude and longitude (1e-5 degree)
     * and Unix time (seconds), each written as a delta in the encoded-polyline number format.
     */
    static String timeAwarePolyline(double[] a, double[] b, int steps, long startMillis, long endMillis) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0, lastTime = 0;
        for (int i = 0; i <= steps; i++) {
            long lat = Math.round((a[0] + (b[0] - a[0]) * i / steps) * 1e5);
            long lng = Math.round((a[1] + (b[1] - a[1]) * i / steps) * 1e5);
            long time = (startMillis + (endMillis - startMillis) * i / steps) / 1000;
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            encode(time - lastTime, out);
            lastLat = lat;
            lastLng = lng;
            lastTime = time;
        }
        return out.toString();
    }

    static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}

/*
 * Serves each request path the app calls by registering a handler on a BackendServer.Router; each
 * handler gets the shared Store and the parsed Req and returns the JSON body. Success replies come
 * from ok(), which adds "status":"Success", and failures come from error(), which still answers
 * with a body carrying the message and an error_code. Handlers that need a signed-in user call
 * user(), which resolves auth_token and rejects a token whose user differs from the path's
 * {user_id}. All state (users, OTPs, addresses, orders, parent orders, issued checksums, paid
 * transactions, wallet purchases) lives in the Store, so the order of calls matters. A parent
 * order is created pending and then gets a checksum from build_paytm_checksum.json; the
 * verify_checksum callback records it as paid, and update_parent_order_status can then confirm it.
 * A wallet purchase follows the same steps under an "HM_" id and is settled by PUT
 * api/hola_money/{id}.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The app's own API: every ApiService path (Retrofit) and every URL the Volley callers use, with
 * the response shapes their models (Gson names) and JSONObject readers expect. Success is
 * {"status":"Success", ...}; a request the server can't serve gets {"status":"error",
 * "message", "error_code"} with HTTP 200, which is the shape the app reads.
 */
final class AppApi {

    private AppApi() {
    }

    static JsonObject ok(Object... keyValues) {
        JsonObject json = Js.o(keyValues);
        json.addProperty("status", "Success");
        return json;
    }

    static JsonObject ok(String message) {
        return ok("message", message);
    }

    static JsonObject error(String message, String code) {
        return Js.o("status", "error", "message", message, "error_code", code, "error", message);
    }

    static JsonObject signIn() {
        return error("Please sign in to continue.", "401");
    }

    /** The signed-in user (auth_token), who must also be the {user_id} of the path if it has one. */
    static Store.User user(Store s, Req r) {
        Store.User user = s.userByToken(r.param("auth_token"));
        if (user == null) return null;
        String pathUser = r.vars.get("user_id");
        if (pathUser != null && !pathUser.equals(String.valueOf(user.id))) return null;
        return user;
    }

    static void register(BackendServer.Router router) {
        accounts(router);
        places(router);
        menu(router);
        cart(router);
        orders(router);
        wallet(router);
        corporate(router);
        extras(router);
    }

    /* ---------------------------------------------------------------- sign-up, sign-in, OTP, passwords */

    private static void accounts(BackendServer.Router router) {
        router.add("POST", "api/users.json", (s, r) -> {
            String name = r.param("name", "").trim();
            String mobile = Store.normalizeMobile(r.param("mobile_number"));
            String email = r.param("email", "").trim();
            String password = r.param("password", "");
            String confirmation = r.param("password_confirmation", password);
            if (name.isEmpty()) return error("Please enter your name.", "invalid_name");
            if (mobile.length() != 10) return error("Please enter a valid 10-digit mobile number.", "invalid_mobile");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("Please enter a valid email address.", "invalid_email");
            if (password.length() < 6) return error("Password must be at least 6 characters.", "invalid_password");
            if (!password.equals(confirmation)) return error("Password and confirmation do not match.", "password_mismatch");
            Store.User existing = s.userByMobile(mobile);
            if (existing != null && existing.active) return error("This mobile number is already registered. Please sign in.", "mobile_taken");
            Store.User byEmail = s.userByEmail(email);
            if (byEmail != null && byEmail != existing && byEmail.active) return error("This email is already registered.", "email_taken");
            Store.User user = existing != null ? existing : s.newUser(name, email, mobile, password, 0);
            user.name = name;
            user.email = email;
            user.password = password;
            s.newOtp(mobile, "sign_up");
            return ok("message", "We have sent an OTP to " + mobile + ".", "id", String.valueOf(user.id));
        });

        router.add("POST", "users/sign_in.json", (s, r) -> {
            JsonObject body = r.object("user");
            if (body == null) body = r.body;
            String mobile = Js.str(body, "mobile_number", "");
            Store.User user = s.userByMobile(mobile);
            if (user == null) return error("This mobile number is not registered. Please sign up.", "user_not_registered");
            if (body.has("otp")) {
                Store.Otp otp = s.validOtp(mobile, Js.str(body, "otp", ""));
                if (otp == null) return error("The OTP is wrong or has expired.", "invalid_otp");
                s.otps.remove(Store.normalizeMobile(mobile));
                s.activate(user);
            } else {
                if (!user.password.equals(Js.str(body, "password", ""))) return error("Mobile number or password is wrong.", "invalid_credentials");
                if (!user.active) return error("Please verify your mobile number with the OTP we sent.", "not_verified");
            }
            return s.loginJson(user, "Signed in successfully.");
        });

        router.add("POST", "api/v1/users.json", (s, r) -> {
            // Sign-in with a Truecaller profile: the payload names the phone number.
            String payload = r.param("payload", "");
            for (Store.User user : s.users.values()) {
                if (user.active && !payload.isEmpty() && payload.contains(Store.normalizeMobile(user.mobile))) {
                    return s.loginJson(user, "Signed in successfully.");
                }
            }
            return error("user_not_registered", "user_not_registered");
        });

        router.add("GET", "api/users/generate_login_otp.json", (s, r) -> {
            String mobile = r.param("mobile_number", "");
            Store.User user = s.userByMobile(mobile);
            if (user == null) return error("This mobile number is not registered. Please sign up.", "user_not_registered");
            s.newOtp(mobile, user.active ? "login" : "sign_up");
            return ok("We have sent an OTP to " + Store.normalizeMobile(mobile) + ".");
        });

        router.add("GET", "api/users/generate_forgot_password_otp.json", (s, r) -> {
            String mobile = r.param("mobile_number", "");
            if (s.userByMobile(mobile) == null) return error("This mobile number is not registered.", "user_not_registered");
            s.newOtp(mobile, "forgot_password");
            return ok("We have sent an OTP to " + Store.normalizeMobile(mobile) + " to reset your password.");
        });

        router.add("GET", "api/users/otp_confirmation.json", (s, r) -> {
            String mobile = r.param("mobile_number", "");
            Store.User user = s.userByMobile(mobile);
            if (user == null) return error("This mobile number is not registered.", "user_not_registered");
            Store.Otp otp = s.validOtp(mobile, r.param("otp"));
            if (otp == null) return error("The OTP is wrong or has expired.", "invalid_otp");
            if (r.boolParam("forgot_password_page", false)) {
                otp.verified = true;
                JsonObject json = ok("message", "OTP verified. Please set a new password.");
                json.addProperty("mobile_number", user.mobile);
                return json;
            }
            s.otps.remove(Store.normalizeMobile(mobile));
            s.activate(user);
            return s.loginJson(user, "Your mobile number is verified.");
        });

        router.add("PUT", "api/users/change_password_with_otp.json", (s, r) -> {
            String mobile = r.param("mobile_number", "");
            Store.User user = s.userByMobile(mobile);
            if (user == null) return error("This mobile number is not registered.", "user_not_registered");
            Store.Otp otp = s.validOtp(mobile, r.param("otp"));
            if (otp == null) return error("The OTP is wrong or has expired. Please request a new one.", "invalid_otp");
            String password = r.param("new_password", "");
            if (password.length() < 6) return error("Password must be at least 6 characters.", "invalid_password");
            s.otps.remove(Store.normalizeMobile(mobile));
            user.password = password;
            s.activate(user);
            return s.loginJson(user, "Your password has been changed. Please sign in.");
        });

        router.add("PUT", "api/users/{user_id}/change_password.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            JsonObject body = r.object("user");
            if (body == null) body = r.body;
            if (!user.password.equals(Js.str(body, "current_password", ""))) return error("Your current password is wrong.", "invalid_password");
            String password = Js.str(body, "password", "");
            if (password.length() < 6) return error("Password must be at least 6 characters.", "invalid_password");
            if (!password.equals(Js.str(body, "password_confirmation", password))) return error("Password and confirmation do not match.", "password_mismatch");
            user.password = password;
            return ok("Your password has been changed.");
        });

        router.add("PUT", "api/users/{user_id}.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            JsonObject body = r.object("user");
            if (body == null) body = new JsonObject();
            String name = Js.str(body, "name", user.name).trim();
            String email = Js.str(body, "email", user.email).trim();
            if (name.isEmpty()) return error("Please enter your name.", "invalid_name");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("Please enter a valid email address.", "invalid_email");
            Store.User other = s.userByEmail(email);
            if (other != null && other != user) return error("This email is already registered.", "email_taken");
            user.name = name;
            user.email = email;
            return s.loginJson(user, "Your profile has been updated.");
        });

        router.add("POST", "api/users/devices_v2.json", (s, r) -> {
            String token = r.param("registration_id", "");
            if (token.isEmpty()) return error("registration_id is missing.", "invalid_device");
            s.post("device", Js.o("registration_id", token, "user_id", r.param("user_id", ""), "device_id", r.param("device_id", "")));
            return ok("Device registered.");
        });
    }

    /* ---------------------------------------------------------------- settings, localities, addresses */

    private static void places(BackendServer.Router router) {
        router.add("GET", "api/v1/settings.json", (s, r) -> {
            String localityId = r.param("locality_id");
            if (localityId != null && !localityId.isEmpty() && s.parentOf(localityId, null) == 0) {
                return error("We no longer deliver to your saved area. Please choose your location again.", "L_404");
            }
            JsonObject settings = s.settings();
            JsonObject byPin = s.localityByPin(r.param("pin_code"));
            if (byPin != null) settings.add("locality_by_pin_code", byPin);
            return ok("app_settings", settings);
        });

        router.add("GET", "api/v1/settings/user_settings.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            Store.Order order = user == null ? null : s.pendingReview(user);
            return ok("user_settings", Js.o("review_order", order == null ? null : s.reviewableOrderJson(order)));
        });

        router.add("GET", "api/v1/localities/get_service_area_locality.json", (s, r) -> {
            double latitude = Double.parseDouble(r.param("latitude", "0"));
            double longitude = Double.parseDouble(r.param("longitude", "0"));
            JsonObject locality = s.localityAt(latitude, longitude);
            if (locality == null) return error("Sorry, we don't deliver to this location yet.", "L_404");
            return ok("locality", locality);
        });

        router.add("GET", "api/users/{user_id}/addresses.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            int companyId = r.intParam("company_id", 0);
            boolean localitySpecific = r.boolParam("locality_specific", false);
            int parent = s.parentOf(r.param("locality_id"), r.param("parent_locality_id"));
            JsonArray list = new JsonArray();
            for (Store.Address address : s.addresses.values()) {
                boolean mine = companyId > 0 ? address.companyId == companyId && (address.userId == 0 || address.userId == user.id)
                        : address.userId == user.id;
                if (!mine) continue;
                boolean enabled = !localitySpecific || parent == 0 || s.parentOfAddress(address) == parent;
                list.add(s.addressJson(address, enabled));
            }
            return ok("addresses", list);
        });

        router.add("POST", "api/users/{user_id}/addresses.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            return createAddress(s, user, r.object("address"), 0);
        });

        router.add("PUT", "api/users/{user_id}/addresses/{address_id}.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            Store.Address address = s.addresses.get(parseLong(r.vars.get("address_id")));
            if (address == null || address.userId != user.id) return error("Address not found.", "not_found");
            JsonObject fields = r.object("address");
            if (fields == null) return error("Please fill in the address.", "invalid_address");
            String problem = addressProblem(fields, true);
            if (problem != null) return error(problem, "invalid_address");
            Store.Address edited = copy(address);
            if (!s.fillAddress(edited, fields)) return error("We don't deliver to that area yet.", "L_404");
            s.addresses.put(address.id, edited);
            JsonObject json = ok("message", "Address updated.");
            json.add("address", s.addressDetailsJson(edited, true));
            json.add("locality", s.localityJson(edited.localityId));
            return json;
        });

        router.add("DELETE", "api/users/{user_id}/addresses/{address_id}.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            Store.Address address = s.addresses.get(parseLong(r.vars.get("address_id")));
            if (address == null || address.userId != user.id) return error("Address not found.", "not_found");
            s.addresses.remove(address.id);
            return ok("Address deleted.");
        });
    }

    static long parseLong(String text) {
        try {
            return (long) Double.parseDouble(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String addressProblem(JsonObject fields, boolean editing) {
        if (!editing || fields.has("address")) {
            if (Js.str(fields, "address", "").trim().isEmpty()) return "Please enter the address.";
        }
        if (!editing || fields.has("name")) {
            if (Js.str(fields, "name", "").trim().isEmpty()) return "Please enter the name.";
        }
        return null;
    }

    static Store.Address copy(Store.Address from) {
        Store.Address to = new Store.Address();
        to.id = from.id;
        to.userId = from.userId;
        to.companyId = from.companyId;
        to.localityId = from.localityId;
        to.title = from.title;
        to.name = from.name;
        to.address = from.address;
        to.landmark = from.landmark;
        to.mobile = from.mobile;
        to.latitude = from.latitude;
        to.longitude = from.longitude;
        to.isDefault = from.isDefault;
        return to;
    }

    static JsonObject createAddress(Store s, Store.User user, JsonObject fields, int companyId) {
        if (fields == null) return error("Please fill in the address.", "invalid_address");
        String problem = addressProblem(fields, false);
        if (problem != null) return error(problem, "invalid_address");
        Store.Address address = new Store.Address();
        address.userId = user == null ? 0 : user.id;
        address.companyId = companyId > 0 ? companyId : Js.i(fields, "company_id", 0);
        if (!s.fillAddress(address, fields)) return error("We don't deliver to that area yet.", "L_404");
        address.id = s.newAddressId();
        boolean first = true;
        for (Store.Address other : s.addresses.values()) {
            if (user != null && other.userId == user.id) first = false;
        }
        address.isDefault = first;
        s.addresses.put(address.id, address);
        JsonObject json = ok("message", "Address saved.");
        json.add("address", s.addressDetailsJson(address, true));
        json.add("locality", s.localityJson(address.localityId));
        return json;
    }

    /* ---------------------------------------------------------------- menu */

    private static void menu(BackendServer.Router router) {
        router.add("GET", "api/v1/shops/shops_new.json", (s, r) -> {
            int parent = s.parentOf(r.param("locality_id"), r.param("parent_locality_id"));
            if (parent == 0) return error("Please choose your delivery location.", "L_404");
            LocalDate date = Store.parseDay(r.param("menu_date", Store.today().format(Store.DAY)));
            if (date == null) date = Store.today();
            List<JsonObject> dishes = s.menu(date, parent, 0);
            Set<Integer> shopIds = new HashSet<>();
            boolean anyInStock = false;
            for (JsonObject dish : dishes) {
                shopIds.add(Js.i(dish, "shop_id", 0));
                if (s.available(s.storeItemId(Js.i(dish, "id", 0), date)) > 0) anyInStock = true;
            }
            JsonArray shops = new JsonArray();
            for (JsonObject shop : s.shops.values()) {
                if (shopIds.contains(Js.i(shop, "id", 0))) shops.add(s.shopJson(shop));
            }
            JsonArray banners = new JsonArray();
            int n = 1;
            for (JsonElement e : Js.array(s.seed, "banners")) {
                JsonObject banner = e.getAsJsonObject();
                banners.add(Js.o("name", Js.str(banner, "name", ""), "url", s.image("banner-" + n++, Js.str(banner, "color", ""))));
            }
            JsonArray combos = new JsonArray();
            for (JsonElement e : Js.array(s.seed, "combo_meals")) {
                JsonObject combo = Js.copy(e.getAsJsonObject());
                combo.addProperty("combo_image_url", s.image("combo-" + Js.i(combo, "id", 0), Js.str(combo, "color", "")));
                combo.remove("color");
                combos.add(combo);
            }
            String soldOut = dishes.isEmpty() ? "There is no menu for " + date.format(Store.SHOW_DAY) + " yet. Please pick another day."
                    : !anyInStock ? "All dishes for " + date.format(Store.SHOW_DAY) + " are sold out. Please pick another day." : "";
            return ok("shops", shops, "banners", banners, "combo_meals", combos,
                    "pre_order_day_count", s.preOrderDays(), "sold_out_schedule_msg", soldOut,
                    "menu_date", date.format(Store.DAY));
        });

        router.add("GET", "api/v1/store_items.json", (s, r) -> {
            int parent = s.parentOf(r.param("locality_id"), r.param("parent_locality_id"));
            if (parent == 0) return error("Please choose your delivery location.", "L_404");
            LocalDate date = Store.parseDay(r.param("date_available", Store.today().format(Store.DAY)));
            if (date == null) return error("Please pick a valid date.", "invalid_date");
            int shopId = r.intParam("shop_id", 0);
            JsonArray items = new JsonArray();
            List<JsonObject> menu = s.menu(date, parent, shopId);
            Set<JsonObject> groupsListed = new HashSet<>();
            for (JsonObject dish : menu) {
                // A shop's menu lists the flavours of a multi-flavour group together in one row,
                // where its first flavour stands.
                JsonObject group = shopId == 0 ? null : s.flavourGroupOf(Js.i(dish, "id", 0));
                if (group == null) items.add(s.storeItemJson(s.storeItemId(Js.i(dish, "id", 0), date)));
                else if (groupsListed.add(group)) items.add(s.multiStoreItemJson(group, menu, date));
            }
            JsonArray tiles = new JsonArray();
            for (JsonElement e : Js.array(s.seed, "tiles")) {
                JsonObject tile = e.getAsJsonObject();
                long dayMillis = 24L * 3600 * 1000;
                long startOfToday = Store.today().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
                tiles.add(Js.o("image_url", s.image("tile-" + Js.i(tile, "position", 0), Js.str(tile, "color", "")),
                        "position", Js.i(tile, "position", 0),
                        "orderable_from", Store.stamp(startOfToday + Js.i(tile, "days_from", 0) * dayMillis),
                        "orderable_to", Store.stamp(startOfToday + (Js.i(tile, "days_to", 7) + 1) * dayMillis - 1),
                        "landing_course_type_id", Js.i(tile, "landing_course_type_id", 0),
                        "target_link", Js.str(tile, "target_link", ""), "display_title", Js.str(tile, "display_title", ""),
                        "action_type", Js.str(tile, "action_type", ""), "action_name", Js.str(tile, "action_name", ""),
                        "signin_required", Js.b(tile, "signin_required", false)));
            }
            JsonObject wish = Js.obj(s.seed, "user_wishlist");
            JsonObject wishlist = Js.o("course_type_id", Js.i(wish, "course_type_id", 0),
                    "user_wish_list_feature", Js.b(wish, "user_wish_list_feature", false),
                    "app_user_wishlist_position", Js.i(wish, "app_user_wishlist_position", 0),
                    "app_user_wishlist_image", Js.o("title", Js.str(wish, "title", ""), "image", s.image("wishlist", Js.str(wish, "color", ""))));
            return ok("store_items", items, "tile_items", tiles, "user_wishlist", wishlist, "is_store_item_update", true);
        });

        router.add("GET", "api/store_items/meal_suggestion_items.json", (s, r) -> {
            LocalDate date = Store.parseDay(r.param("date"));
            int mealType = r.intParam("meal_type_id", 0);
            int parent = s.parentOf(r.param("locality_id"), r.param("parent_locality_id"));
            Set<Integer> inCart = new HashSet<>();
            for (Store.Line line : Store.lines(s.parseCart(r.element("cart")))) inCart.add(line.dishId);
            Set<Integer> shopsInCart = new HashSet<>();
            for (Integer dishId : inCart) shopsInCart.add(Js.i(s.dishes.get(dishId), "shop_id", 0));
            JsonArray items = new JsonArray();
            if (date != null) {
                for (JsonObject dish : s.menu(date, parent, 0)) {
                    int dishId = Js.i(dish, "id", 0);
                    int storeItemId = s.storeItemId(dishId, date);
                    if (inCart.contains(dishId) || (mealType > 0 && Js.i(dish, "meal_type_id", 0) != mealType)
                            || shopsInCart.contains(Js.i(dish, "shop_id", 0)) || s.available(storeItemId) <= 0) {
                        continue;
                    }
                    items.add(s.storeItemJson(storeItemId));
                }
            }
            return ok("store_items", items);
        });

        router.add("GET", "api/store_items/{store_item_id}.json", (s, r) -> {
            int id = (int) parseLong(r.vars.get("store_item_id"));
            if (s.ref(id) == null) return error("This dish is not on the menu.", "not_found");
            JsonObject dish = s.storeItemJson(id);
            dish.addProperty("status", "Success");
            dish.addProperty("message", "");
            return dish;
        });

        router.add("GET", "api/v1/food_items/get_item.json", (s, r) -> {
            String slug = r.param("slug", "");
            for (JsonObject dish : s.dishes.values()) {
                if (!Js.str(dish, "slug", "").equalsIgnoreCase(slug)) continue;
                LocalDate wanted = Store.parseDay(r.param("date"));
                LocalDate date = wanted != null && s.onMenu(dish, wanted) ? wanted : s.nextDateOf(dish, wanted);
                if (date == null) return error(Js.str(dish, "name", "This dish") + " is not on the menu in the coming days.", "not_on_menu");
                JsonObject json = s.storeItemJson(s.storeItemId(Js.i(dish, "id", 0), date));
                // A dish page names the day the dish is served; the app moves the cart to it.
                json.getAsJsonObject("food_item").addProperty("is_scheduled", true);
                json.getAsJsonObject("food_item").addProperty("scheduled_date", date.format(Store.DAY));
                json.addProperty("status", "Success");
                json.addProperty("message", "");
                return json;
            }
            return error("Dish not found.", "not_found");
        });

        router.add("GET", "api/v1/food_items/{food_item_id}/product_page_meal_suggestions.json", (s, r) -> {
            int dishId = (int) parseLong(r.vars.get("food_item_id"));
            JsonObject dish = s.dishes.get(dishId);
            if (dish == null) return error("Dish not found.", "not_found");
            LocalDate date = Store.parseDay(r.param("date"));
            if (date == null || !s.onMenu(dish, date)) date = s.nextDateOf(dish, date);
            int parent = s.parentOf(r.param("locality_id"), r.param("parent_locality_id"));
            JsonArray items = new JsonArray();
            if (date != null) {
                for (JsonObject other : s.menu(date, parent, 0)) {
                    int otherId = Js.i(other, "id", 0);
                    if (otherId == dishId || Js.i(other, "meal_type_id", 0) != Js.i(dish, "meal_type_id", 0)) continue;
                    int storeItemId = s.storeItemId(otherId, date);
                    if (s.available(storeItemId) > 0 && items.size() < 4) items.add(s.storeItemJson(storeItemId));
                }
            }
            return ok("store_items", items);
        });

        router.add("GET", "api/v1/store_items/autocomplete.json", (s, r) -> {
            String term = r.param("term", "").trim().toLowerCase(Locale.ENGLISH);
            int parent = s.parentOf(r.param("locality_id"), r.param("parent_locality_id"));
            LocalDate menuDate = Store.parseDay(r.param("menu_date"));
            JsonArray items = new JsonArray();
            if (term.length() >= 2) {
                for (JsonObject dish : s.dishes.values()) {
                    if (!Js.str(dish, "name", "").toLowerCase(Locale.ENGLISH).contains(term) || !s.servedIn(dish, parent)) continue;
                    LocalDate date = menuDate != null && s.onMenu(dish, menuDate) ? menuDate : s.nextDateOf(dish, menuDate);
                    if (date == null) continue;
                    items.add(Js.o("id", String.valueOf(s.storeItemId(Js.i(dish, "id", 0), date)),
                            "name", Js.str(dish, "name", ""), "slug", Js.str(dish, "slug", ""),
                            "food_type", Js.str(dish, "food_type", ""), "date", date.format(Store.DAY)));
                }
            }
            return ok("store_items", items);
        });

        router.add("GET", "api/chefs/{chef_id}.json", (s, r) -> {
            int chefId = (int) parseLong(r.vars.get("chef_id"));
            JsonObject chef = s.chefs.get(chefId);
            if (chef == null) return error("Chef not found.", "not_found");
            Store.User user = s.userByToken(r.param("auth_token"));
            int parent = s.parentOf(r.param("locality_id"), r.param("parent_locality_id"));
            JsonArray served = new JsonArray();
            double ratingSum = 0;
            int ratingCount = 0, portions = 0;
            for (JsonObject dish : s.dishes.values()) {
                if (Js.i(dish, "chef_id", 0) != chefId) continue;
                int dishId = Js.i(dish, "id", 0);
                for (JsonObject review : s.reviewsOf(dishId)) {
                    ratingSum += Js.d(review, "rating", 0);
                    ratingCount++;
                }
                for (Map.Entry<Integer, Integer> count : s.sold.entrySet()) {
                    if (s.ref(count.getKey()).dishId == dishId) portions += count.getValue();
                }
                LocalDate date = s.nextDateOf(dish, null);
                if (date == null || !s.servedIn(dish, parent)) continue;
                JsonObject item = s.storeItemJson(s.storeItemId(dishId, date));
                JsonObject foodItem = item.getAsJsonObject("food_item");
                item.add("name", foodItem.get("name"));
                item.add("image_url", foodItem.get("image_url"));
                item.add("food_type", foodItem.get("food_type"));
                served.add(item);
            }
            int favorites = s.chefFavoriteBase.get(chefId);
            for (Store.User other : s.users.values()) if (other.favoriteChefs.contains(chefId)) favorites++;
            JsonObject json = s.chefJson(chef);
            json.addProperty("average_rating", ratingCount == 0 ? "" : String.format(Locale.ENGLISH, "%.1f", ratingSum / ratingCount));
            json.addProperty("dishes_served", String.valueOf(1200 + chefId * 150 + portions));
            json.addProperty("favorite_count", favorites);
            json.addProperty("favorite", user != null && user.favoriteChefs.contains(chefId));
            json.addProperty("about_chef", Js.str(chef, "about_chef", ""));
            json.add("food_item", served);
            return ok("chef", json);
        });

        router.add("POST", "api/chefs/{chef_id}/favorite.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            int chefId = (int) parseLong(r.vars.get("chef_id"));
            if (!s.chefs.containsKey(chefId)) return error("Chef not found.", "not_found");
            if (!user.favoriteChefs.add(chefId)) return error("This chef is already in your favourites.", "already_favorite");
            return ok("Favorited!");
        });

        router.add("DELETE", "api/chefs/{chef_id}/unfavorite.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            int chefId = (int) parseLong(r.vars.get("chef_id"));
            if (!user.favoriteChefs.remove(chefId)) return error("This chef is not in your favourites.", "not_favorite");
            return ok("Unfavorited!");
        });
    }

    /* ---------------------------------------------------------------- cart, coupons, slots, payment methods */

    private static void cart(BackendServer.Router router) {
        router.add("POST", "api/v1/users/{user_id}/coupons/apply.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            List<Store.Meal> meals = s.parseCart(r.element("carts"));
            String code = r.param("coupon_code", "");
            Store.Summary summary = s.price(user, Store.lines(meals), code, r.boolParam("used_wallet", false), true);
            // An empty code (the checkout's first load, or a removed coupon) answers unapplied
            // with the totals; the app then shows "have a coupon?" and no message.
            boolean success = summary.couponApplied;
            JsonObject json = Js.o("status", success ? "Success" : "error",
                    "message", summary.couponError != null ? summary.couponError : summary.couponMessage,
                    "error_code", success ? null : "invalid_coupon",
                    "coupon_code", summary.couponApplied ? summary.couponCode : "",
                    "payable_amt", summary.payable, "discount_amt", summary.discount,
                    "is_cashback_coupon", summary.cashbackCoupon, "cashback_amt", summary.cashback,
                    "used_wallet_amt", summary.walletUsed, "user_wallet_balance", summary.walletBalance,
                    "cart_total", summary.cartTotal, "delivery_charge", summary.delivery,
                    "refresh_time_slot", false, "payment_components", summary.components,
                    "company_id", summary.companyId);
            return json;
        });

        router.add("GET", "api/v1/users/{user_id}/coupons.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            JsonArray list = new JsonArray();
            for (JsonObject coupon : s.coupons) {
                boolean mine = Js.i(coupon, "owner_user_id", 0) == user.id;
                if ((Js.b(coupon, "public", false) || mine)
                        && !(Js.b(coupon, "first_order_only", false) && s.hasConfirmedOrder(user))) {
                    list.add(Js.o("coupon_code", Js.str(coupon, "code", ""), "description", Js.str(coupon, "description", "")));
                }
            }
            return ok("coupons", list);
        });

        router.add("POST", "api/validate_cart_menu_items.json", (s, r) -> {
            List<Store.Meal> meals = s.parseCart(r.element("cart"));
            if (meals.isEmpty()) return Js.o("status", "error", "message", "Your cart is empty.", "error_code", "empty_cart", "type", "empty_cart", "changed_dishes", new JsonArray());
            JsonObject problems = s.cartProblems(meals, r.boolParam("validate_prices", true));
            if (problems != null) return problems;
            return ok("type", "", "changed_dishes", new JsonArray(), "message", "");
        });

        router.add("POST", "api/validate_cart.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            List<Store.Meal> meals = s.parseCart(r.element("cart"));
            if (meals.isEmpty()) return Js.o("status", "error", "message", "Your cart is empty.", "error_code", "empty_cart", "type", "empty_cart", "changed_dishes", new JsonArray());
            JsonObject problems = s.cartProblems(meals, r.boolParam("validate_prices", true));
            if (problems != null) return problems;
            JsonObject delivery = deliveryProblem(s, user, meals);
            if (delivery != null) return delivery;
            String code = r.param("coupon_code", "");
            if (!code.trim().isEmpty()) {
                Store.Summary summary = s.price(user, Store.lines(meals), code, false, true);
                if (!summary.couponApplied) {
                    return Js.o("status", "error", "message", summary.couponError, "error_code", "invalid_coupon", "type", "invalid_coupon", "changed_dishes", new JsonArray());
                }
            }
            return ok("type", "", "changed_dishes", new JsonArray(), "message", "");
        });

        router.add("POST", "api/delivery_time_slots.json", (s, r) -> {
            LocalDate date = Store.parseDay(r.param("date"));
            List<Store.Meal> meals = s.parseCart(r.element("cart"));
            Set<Integer> mealTypes = new HashSet<>();
            for (Store.Meal meal : meals) mealTypes.add(meal.mealTypeId);
            if (mealTypes.isEmpty()) mealTypes.addAll(s.mealTypes.keySet());
            if (date == null && !meals.isEmpty()) date = meals.get(0).date;
            if (date == null) return error("Please pick a delivery date.", "invalid_date");
            JsonArray slots = new JsonArray();
            for (Integer mealType : mealTypes) {
                for (JsonObject slot : s.slotsFor(mealType, date)) slots.add(Js.copy(slot));
            }
            if (slots.size() == 0) return error("No delivery slots are left for " + date.format(Store.SHOW_DAY) + ". Please pick another day.", "no_slots");
            if (Js.b(s.settings(), "custom_delivery_time", false)) {
                // A free time between the first slot's start and the last slot's end, every 15 minutes.
                java.time.LocalTime from = null, to = null;
                for (JsonElement e : slots) {
                    java.time.LocalTime start = Store.slotStart(e.getAsJsonObject()), end = Store.slotEnd(e.getAsJsonObject());
                    if (from == null || start.isBefore(from)) from = start;
                    if (to == null || end.isAfter(to)) to = end;
                }
                return ok("time_range", true, "delivery_time_slots", new JsonArray(), "customized_delivery_time_slots",
                        Js.o("start_time", from + ":00", "end_time", to + ":00", "interval", 15));
            }
            return ok("time_range", false, "delivery_time_slots", slots, "customized_delivery_time_slots", null);
        });

        router.add("GET", "api/orders/get_payment_methods.json", (s, r) -> {
            int cartValue = r.intParam("cart_value", 0);
            boolean gifted = r.boolParam("gifted", false);
            boolean walletPurchase = r.boolParam("hola_money", false);
            boolean limitCheck = r.boolParam("max_order_value_limit_check", true);
            JsonArray list = new JsonArray();
            String limitMessage = "";
            boolean cod = false;
            for (JsonObject method : s.paymentMethods.values()) {
                if (Js.b(method, "hidden", false)) continue;
                if (walletPurchase && !Js.b(method, "wallet_purchase", false)) continue;
                if (gifted && !Js.b(method, "gifted", false)) continue;
                int max = Js.i(method, "max_cart_value", 0);
                if (limitCheck && max > 0 && cartValue > max) {
                    limitMessage = Js.str(method, "display_title", "") + " is available for orders up to " + Store.money(max) + ".";
                    continue;
                }
                if (Js.i(method, "id", 0) == 2) cod = true;
                list.add(Js.o("id", Js.i(method, "id", 0), "title", Js.str(method, "title", ""),
                        "display_title", Js.str(method, "display_title", ""), "coupon_applicable", Js.b(method, "coupon_applicable", true)));
            }
            return ok("payment_methods", list, "show_message", !limitMessage.isEmpty(), "max_order_limit_message", limitMessage,
                    "cod_exact_change_enable", cod && Js.b(s.section("cod_exact_change"), "enabled", false));
        });

        router.add("GET", "api/orders/get_cod_exact_change_options.json", (s, r) -> {
            int cartValue = r.intParam("cart_value", 0);
            JsonObject section = s.section("cod_exact_change");
            JsonArray options = new JsonArray();
            Set<Integer> seen = new HashSet<>();
            // Each option is a larger note the customer may pay with (the amount rounded up); the
            // change is added as Brownie Points instead of being handed back. The app shows
            // points + cart value as the cash to pay.
            for (JsonElement e : Js.array(section, "options")) {
                int roundTo = Math.max(1, Js.i(e.getAsJsonObject(), "round_to", 1));
                int cash = ((cartValue + roundTo - 1) / roundTo) * roundTo;
                if (cash > cartValue && seen.add(cash)) {
                    options.add(Js.o("available_cash", cash, "cod_exact_change_brownie_points", cash - cartValue));
                }
            }
            return ok("title", Js.str(section, "title", ""), "cod_exact_change_options", options);
        });
    }

    /** Slot, address and delivery area of each meal; null when all can be delivered. */
    static JsonObject deliveryProblem(Store s, Store.User user, List<Store.Meal> meals) {
        for (Store.Meal meal : meals) {
            if (meal.details == null) continue;
            if (meal.details.has("delivery_time_slot_id") || meal.details.has("hour")) {
                JsonObject slot = s.slot(Js.i(meal.details, "delivery_time_slot_id", 0));
                boolean custom = Js.i(meal.details, "hour", -1) >= 0;
                if (!custom && (slot == null || Js.i(slot, "meal_type_id", 0) != meal.mealTypeId || !s.slotOpen(slot, meal.date))) {
                    return Js.o("status", "error", "message", "The delivery slot you chose is no longer available. Please pick another one.",
                            "error_code", "time_slot_expired", "type", "time_slot_expired", "changed_dishes", new JsonArray());
                }
            }
            if (meal.details.has("delivery_address_id")) {
                Store.Address address = s.addresses.get((long) Js.d(meal.details, "delivery_address_id", 0));
                if (address == null || (user != null && address.userId != user.id && address.userId != 0)) {
                    return Js.o("status", "error", "message", "Please select a delivery address.", "error_code", "invalid_address",
                            "type", "invalid_address", "changed_dishes", new JsonArray());
                }
                int parent = s.parentOfAddress(address);
                for (Store.Line line : meal.lines) {
                    if (!s.servedIn(s.dishes.get(line.dishId), parent)) {
                        return Js.o("status", "error", "message", Js.str(s.dishes.get(line.dishId), "name", "A dish")
                                        + " can't be delivered to " + address.title + ". Please choose another address.",
                                "error_code", "PL_404", "type", "address_not_served", "changed_dishes", new JsonArray());
                    }
                }
            }
        }
        return null;
    }

    /* ---------------------------------------------------------------- orders */

    private static void orders(BackendServer.Router router) {
        router.add("POST", "api/v1/users/{user_id}/orders.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            List<Store.Meal> meals = s.parseCart(r.element("carts"));
            if (meals.isEmpty()) return Js.o("status", "error", "message", "Your cart is empty.", "error_code", "empty_cart", "type", "empty_cart");
            JsonObject problems = s.cartProblems(meals, r.boolParam("validate_prices", true));
            if (problems != null) return problems;
            for (Store.Meal meal : meals) {
                if (meal.details == null || !meal.details.has("delivery_address_id")) {
                    return error("Please select a delivery address.", "invalid_address");
                }
                if (Js.i(meal.details, "delivery_time_slot_id", 0) == 0 && Js.i(meal.details, "hour", -1) < 0) {
                    return Js.o("status", "error", "message", "Please select a delivery time.", "error_code", "time_slot_expired", "type", "time_slot_expired");
                }
            }
            JsonObject delivery = deliveryProblem(s, user, meals);
            if (delivery != null) return delivery;
            int methodId = r.intParam("payment_method_id", 0);
            JsonObject method = s.paymentMethods.get(methodId);
            if (method == null) return error("Please choose a payment method.", "invalid_payment_method");
            String code = r.param("coupon_code", "");
            Store.Summary summary = s.price(user, Store.lines(meals), code, r.boolParam("use_wallet", false), Js.b(method, "coupon_applicable", true));
            if (!code.trim().isEmpty() && !summary.couponApplied) {
                return Js.o("status", "error", "message", summary.couponError, "error_code", "invalid_coupon", "type", "invalid_coupon");
            }
            if (methodId == Js.i(s.settings(), "wallet_payment_method_id", 3) && summary.payable > 0) {
                return error("You don't have enough Brownie Points. Please choose another payment method.", "insufficient_wallet");
            }
            int max = Js.i(method, "max_cart_value", 0);
            if (max > 0 && summary.payable > max) {
                return error(Js.str(method, "display_title", "") + " is available for orders up to " + Store.money(max) + ".", "max_order_value");
            }
            boolean gifted = r.boolParam("gifted", false);
            if (gifted && !Js.b(method, "gifted", false)) return error("Gifted meals can't be paid with " + Js.str(method, "display_title", "") + ".", "invalid_payment_method");
            Store.Parent parent = s.createParent(user, meals, methodId, summary);
            parent.noCutlery = r.boolParam("no_cutlery", false);
            parent.gifted = gifted;
            parent.codPoints = methodId == 2 ? r.intParam("cod_exact_change_brownie_points", 0) : 0;
            JsonArray created = new JsonArray();
            for (Integer orderId : parent.orderIds) created.add(s.createdOrderJson(s.orders.get(orderId), parent));
            System.out.println("[backend] order " + parent.id + " created for user " + user.id + ": " + parent.payable + " to pay by " + s.methodTitle(methodId));
            return ok("message", "Order created.", "id", parent.id, "orders", created, "payment_components", summary.components,
                    "net_amount", summary.payable, "type", null, "changed_dishes", new JsonArray(),
                    "order_confirmation_web_view_link", s.base + "pages/orders/" + parent.id);
        });

        router.add("PUT", "api/orders/{parent_id}/update_parent_order_status.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            Store.Parent parent = s.parents.get((int) parseLong(r.vars.get("parent_id")));
            if (parent == null || parent.userId != user.id) return error("Order not found.", "not_found");
            String status = r.param("status", "").toLowerCase(Locale.ENGLISH);
            if ("cancelled".equals(status) || "failed".equals(status)) {
                if (!"pending".equals(parent.status)) return error("This order can no longer be cancelled.", "invalid_status");
                parent.status = "cancelled";
                for (Integer id : parent.orderIds) s.orders.get(id).status = "cancelled";
                return ok("Order cancelled.");
            }
            if (!"confirmed".equals(status)) return error("Unknown order status " + status + ".", "invalid_status");
            if (!"pending".equals(parent.status)) return ok("Your order is confirmed.");
            if (!paid(s, parent, r)) return error("We have not received the payment for this order yet.", "payment_pending");
            List<Store.Meal> meals = new ArrayList<>();
            for (Integer id : parent.orderIds) {
                Store.Meal meal = new Store.Meal();
                meal.date = s.orders.get(id).date;
                meal.lines.addAll(s.orders.get(id).lines);
                meals.add(meal);
            }
            JsonObject problems = s.cartProblems(meals, false);
            if (problems != null) return problems;
            s.confirm(parent);
            return ok("Your order is confirmed.");
        });

        router.add("GET", "api/get_order_payment_gateway_response.json", (s, r) -> {
            Store.Parent parent = s.parents.get(r.intParam("parent_order_id", 0));
            if (parent == null) return error("Order not found.", "not_found");
            return ok("payment_gateway_response", gatewayResponse(s.paidTransactions.contains(String.valueOf(parent.id))));
        });

        router.add("GET", "api/orders/order_history.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            boolean previous = "previous".equalsIgnoreCase(r.param("order_history_type", "upcoming"));
            List<Store.Order> list = new ArrayList<>();
            for (Store.Order order : s.orders.values()) {
                if (order.userId != user.id) continue;
                s.refresh(order);
                boolean active = "confirmed".equals(order.status) || "dispatched".equals(order.status);
                boolean deliveredToday = "delivered".equals(order.status) && !order.date.isBefore(Store.today()) && !order.reviewed;
                boolean past = "delivered".equals(order.status) || "cancelled".equals(order.status);
                if (previous ? past : (active || deliveredToday)) list.add(order);
            }
            Collections.sort(list, (a, b) -> {
                int byDate = a.date.compareTo(b.date);
                if (byDate == 0) byDate = Integer.compare(a.mealTypeId, b.mealTypeId);
                if (byDate == 0) byDate = Integer.compare(a.id, b.id);
                return previous ? -byDate : byDate;
            });
            JsonArray json = new JsonArray();
            if (previous) {
                int page = Math.max(1, r.intParam("page", 1));
                for (int i = (page - 1) * 10; i < Math.min(list.size(), page * 10); i++) json.add(s.previousOrderJson(list.get(i)));
                return ok("previous_order_histories", json, "page", page);
            }
            for (Store.Order order : list) json.add(s.upcomingOrderJson(order));
            return ok("upcoming_order_histories", json);
        });

        router.add("GET", "api/orders/{order_id}/track_order.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            Store.Order order = s.orders.get((int) parseLong(r.vars.get("order_id")));
            if (order == null || order.userId != user.id) return error("Order not found.", "not_found");
            return ok("order", s.trackedOrderJson(order));
        });

        router.add("POST", "api/orders/{order_id}/submit_order_review.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            Store.Order order = s.orders.get((int) parseLong(r.vars.get("order_id")));
            if (order == null || order.userId != user.id) return error("Order not found.", "not_found");
            s.refresh(order);
            if (!"delivered".equals(order.status)) return error("You can review an order once it is delivered.", "not_delivered");
            JsonObject review = r.object("review");
            if (review == null) review = new JsonObject();
            order.reviewed = true;
            if (Js.b(review, "skipped", false)) return ok("Review skipped.");
            String text = Js.str(review, "review", "");
            JsonArray items = Js.array(review, "reviews_attributes");
            float overall = (float) Js.d(review, "ratings", 0);
            for (JsonElement e : items) {
                JsonObject item = Js.asObject(e);
                if (item == null) continue;
                s.addReview(user, order.id, Js.i(item, "store_item_id", 0), (float) Js.d(item, "ratings", overall), text, null);
            }
            if (items.size() == 0 && overall > 0) {
                for (Store.Line line : order.lines) s.addReview(user, order.id, line.storeItemId, overall, text, null);
            }
            return ok("Thank you for your review!");
        });

        router.add("POST", "api/store_items/{store_item_id}/reviews/create_rates_and_review.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            int storeItemId = (int) parseLong(r.vars.get("store_item_id"));
            JsonObject review = r.object("review");
            if (review == null) return error("Please rate the dish.", "invalid_review");
            Store.Order order = s.orders.get(Js.i(review, "order_id", 0));
            if (order == null || order.userId != user.id) return error("Order not found.", "not_found");
            boolean inOrder = false;
            for (Store.Line line : order.lines) inOrder |= line.storeItemId == storeItemId;
            if (!inOrder) return error("This dish is not part of the order.", "not_found");
            float rating = (float) Js.d(review, "ratings", 0);
            if (rating <= 0 || rating > 5) return error("Please rate the dish from 1 to 5.", "invalid_review");
            s.addReview(user, order.id, storeItemId, rating, Js.str(review, "review", ""), Js.asArray(review.get("rating_type_ids")));
            return ok("Thank you! Your review has been saved.");
        });

        router.add("PUT", "api/gift_meals/mark_meal_is_gifted_with_message.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            JsonObject gift = r.object("gift_meal_message");
            if (gift == null) return error("The gift message is missing.", "invalid_message");
            Store.Parent parent = s.parents.get(Js.i(gift, "parent_order_id", 0));
            if (parent == null) {
                Store.Order order = s.orders.get(Js.i(gift, "parent_order_id", 0));
                parent = order == null ? null : s.parents.get(order.parentId);
            }
            if (parent == null || parent.userId != user.id) return error("Order not found.", "not_found");
            parent.gifted = true;
            parent.giftMessage = gift;
            s.post("gift_message", Js.copy(gift));
            return ok("Your message will be delivered with the meal.");
        });

        router.add("GET", "api/gift_meals/gift_meal_messages.json", (s, r) ->
                ok("gift_meal_messages", Js.array(s.seed, "gift_meal_messages")));

        router.add("GET", "api/gift_meals/gift_meal_procedures.json", (s, r) -> {
            JsonObject procedures = s.section("gift_meal_procedures");
            JsonObject header = Js.obj(procedures, "header");
            JsonArray body = new JsonArray();
            int n = 1;
            for (JsonElement e : Js.array(procedures, "body")) {
                JsonObject step = e.getAsJsonObject();
                body.add(Js.o("title", Js.str(step, "title", ""), "description", Js.str(step, "description", ""),
                        "image", s.image("gift-step-" + n++, Js.str(step, "color", ""))));
            }
            return ok("gift_meal_procedures", Js.o("header", Js.o("header_image", s.image("gift-header", Js.str(header, "color", "")),
                    "body_title", Js.str(header, "body_title", "")), "body", body));
        });

        router.add("GET", "api/v1/settings/data_after_order_confirmation.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            JsonObject rating = s.section("app_rating");
            int confirmed = 0;
            if (user != null) {
                for (Store.Parent parent : s.parents.values()) {
                    if (parent.userId == user.id && !"pending".equals(parent.status) && !"cancelled".equals(parent.status)) confirmed++;
                }
            }
            boolean ask = user != null && !user.appRatingShown && confirmed >= Js.i(rating, "min_orders", 1);
            if (ask) user.appRatingShown = true;
            return ok("data_after_order_confirmation", Js.o("review_app", Js.o("review_app", ask,
                    "image", s.image("rate-app", Js.str(rating, "color", "")),
                    "description", Js.str(rating, "description", ""), "rate_button_text", Js.str(rating, "rate_button_text", ""))));
        });
    }

    /**
     * Whether the parent order's payment is settled: by its method, or for an online method by the
     * gateway's own record of the transaction (or nothing left to pay).
     */
    static boolean paid(Store s, Store.Parent parent, Req r) {
        if (s.paidTransactions.contains(String.valueOf(parent.id))) return true;
        switch (parent.methodId) {
            case 2:
            case 3:
            case 6:
                return true;
            case 5:
                return !r.param("transaction_token", "").isEmpty();
            default:
                return parent.payable == 0;
        }
    }

    static JsonObject gatewayResponse(boolean paid) {
        return Js.o("status", paid ? "success" : "pending", "STATUS", paid ? "TXN_SUCCESS" : "PENDING",
                "wallet", Js.o("statuscode", paid ? "0" : "1"),
                "message", paid ? "Payment received." : "Payment not completed.");
    }

    /* ---------------------------------------------------------------- wallet (Brownie Points) */

    private static void wallet(BackendServer.Router router) {
        router.add("GET", "api/users/{user_id}/wallets/balance.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            JsonObject section = s.section("wallet");
            JsonArray images = new JsonArray();
            int n = 1;
            for (JsonElement e : Js.array(section, "images")) {
                JsonObject image = e.getAsJsonObject();
                images.add(Js.o("name", Js.str(image, "name", ""), "url", s.image("wallet-" + n++, Js.str(image, "color", ""))));
            }
            return ok("balance", String.valueOf(user.wallet), "wallet_images", images,
                    "terms_and_conditions_url", Js.str(section, "terms_and_conditions_url", ""),
                    "max_brownie_points", Js.i(s.settings(), "brownie_points_limit", 5000));
        });

        router.add("GET", "api/users/{user_id}/wallets/summary.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            int page = Math.max(1, r.intParam("page", 1));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * 10; i < Math.min(user.walletTxns.size(), page * 10); i++) list.add(s.walletTxnJson(user.walletTxns.get(i)));
            return ok("wallet_summary", list, "balance", String.valueOf(user.wallet), "page", page);
        });

        router.add("GET", "api/users/{user_id}/wallets/get_invoice.json", (s, r) -> {
            Store.User user = user(s, r);
            if (user == null) return signIn();
            Store.Order order = s.orders.get(r.intParam("order_id", 0));
            if (order == null || order.userId != user.id) return error("Order not found.", "not_found");
            s.post("invoice_request", Js.o("order_id", order.id, "email", user.email));
            return ok("The invoice for order #" + order.id + " has been sent to " + user.email + ".");
        });

        router.add("GET", "api/brownie_point_offers.json", (s, r) ->
                ok("brownie_point_offers", Js.array(s.seed, "wallet_offers")));

        router.add("POST", "api/hola_money.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            JsonObject offer = null;
            for (JsonElement e : Js.array(s.seed, "wallet_offers")) {
                if (Js.i(e.getAsJsonObject(), "id", 0) == r.intParam("brownie_point_offer_id", 0)) offer = e.getAsJsonObject();
            }
            if (offer == null) return error("This offer is no longer available.", "not_found");
            JsonObject method = s.paymentMethods.get(r.intParam("payment_method_id", 0));
            if (method == null || !Js.b(method, "wallet_purchase", false)) return error("Please choose an online payment method.", "invalid_payment_method");
            int limit = Js.i(s.settings(), "brownie_points_limit", 5000);
            if (user.wallet + Js.i(offer, "brownie_points", 0) > limit) return error("Your Brownie Points balance can't exceed " + limit + ".", "wallet_limit");
            Store.WalletPurchase purchase = new Store.WalletPurchase();
            purchase.id = s.newPurchaseId();
            purchase.userId = user.id;
            purchase.offerId = Js.i(offer, "id", 0);
            purchase.points = Js.i(offer, "brownie_points", 0);
            purchase.price = Js.i(offer, "price", 0);
            purchase.methodId = Js.i(method, "id", 0);
            purchase.createdAt = Store.now();
            s.walletPurchases.put(purchase.id, purchase);
            return Js.o("status", "draft", "message", "Complete the payment to add the points.", "id", purchase.id,
                    "net_amount", String.valueOf(purchase.price), "brownie_point_offer", offer,
                    "payment_method_id", purchase.methodId);
        });

        router.add("PUT", "api/hola_money/{id}.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            Store.WalletPurchase purchase = s.walletPurchases.get((int) parseLong(r.vars.get("id")));
            if (purchase == null || purchase.userId != user.id) return error("Purchase not found.", "not_found");
            if ("confirmed".equals(purchase.status)) return ok("hola_money", Js.o("message", "These points were already added."));
            if (!s.paidTransactions.contains("HM_" + purchase.id)) return error("We have not received the payment yet.", "payment_pending");
            purchase.status = "confirmed";
            s.credit(user, purchase.points, "Bought " + purchase.points + " Brownie Points", 0, s.methodTitle(purchase.methodId));
            String message = purchase.points + " Brownie Points have been added to your account.";
            return ok("message", message, "hola_money", Js.o("message", message, "brownie_points", purchase.points), "balance", String.valueOf(user.wallet));
        });

        router.add("GET", "api/orders/paytm_additional_parameters.json", (s, r) -> {
            String orderId = r.param("ORDER_ID", "");
            String amount = r.param("TXN_AMOUNT", "");
            if (orderId.isEmpty() || amount.isEmpty()) return error("ORDER_ID and TXN_AMOUNT are needed.", "invalid_request");
            JsonObject params = Js.o("MID", "RALRONO00000000000000", "ORDER_ID", orderId, "CUST_ID", r.param("CUST_ID", ""),
                    "TXN_AMOUNT", amount, "CHANNEL_ID", "WAP", "INDUSTRY_TYPE_ID", "Retail", "WEBSITE", "APPSTAGING",
                    "CALLBACK_URL", r.param("CALLBACK_URL", s.base + "api/orders/verify_checksum"),
                    "EMAIL", "", "MOBILE_NO", r.param("mobile_number", ""));
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : params.entrySet()) list.add(Js.o("key", e.getKey(), "value", Js.text(e.getValue())));
            return ok("android_additional_parameters", list, "additional_parameters", params);
        });

        router.add("GET", "api/orders/build_paytm_checksum.json", (s, r) -> {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : r.query.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('|');
            String orderId = r.param("parent_order_id", r.param("ORDER_ID", ""));
            s.checksums.put(orderId, sha256(text.toString()));
            return ok("CHECKSUMHASH", s.checksums.get(orderId), "ORDER_ID", orderId, "payt_STATUS", "1");
        });

        router.add("*", "api/orders/verify_checksum", (s, r) -> {
            // The payment gateway's callback: only a successful transaction with the checksum issued
            // for its order marks the order paid.
            String orderId = r.param("ORDER_ID", r.param("orderid", ""));
            boolean valid = !orderId.isEmpty() && r.param("CHECKSUMHASH", "").equals(s.checksums.get(orderId));
            boolean success = valid && "TXN_SUCCESS".equalsIgnoreCase(r.param("STATUS", ""));
            if (success) s.paidTransactions.add(orderId.startsWith("HM_") ? orderId : String.valueOf(parseLong(orderId)));
            return Js.o("status", success ? "Success" : "error", "IS_CHECKSUM_VALID", valid ? "Y" : "N", "ORDER_ID", orderId,
                    "STATUS", success ? "TXN_SUCCESS" : "TXN_FAILURE", "message", success ? "Payment received." : "Payment not completed.");
        });
    }

    static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /* ---------------------------------------------------------------- corporate offers */

    private static void corporate(BackendServer.Router router) {
        router.add("GET", "api/corporates/companies_list.json", (s, r) -> {
            String term = r.param("term", r.param("q", "")).trim().toLowerCase(Locale.ENGLISH);
            JsonArray list = new JsonArray();
            for (JsonObject company : s.companies.values()) {
                if (!Js.b(company, "approved", true)) continue;
                if (term.isEmpty() || Js.str(company, "name", "").toLowerCase(Locale.ENGLISH).contains(term)) {
                    list.add(Js.o("id", Js.i(company, "id", 0), "name", Js.str(company, "name", "")));
                }
            }
            return ok("companies_list", list);
        });

        router.add("GET", "api/corporates/company_details.json", (s, r) -> {
            int companyId = r.intParam("company_id", 0);
            JsonObject company = s.companies.get(companyId);
            if (company == null) return error("Company not found.", "not_found");
            JsonObject details = s.section("corporate_details");
            String coupon = Js.str(company, "coupon", "");
            String color = Js.str(company, "color", "");
            JsonArray addresses = new JsonArray();
            for (Store.Address address : s.addresses.values()) {
                if (address.companyId == companyId && address.userId == 0) addresses.add(s.addressJson(address, true));
            }
            return ok("company_details", Js.o("company_logo", s.image("company-" + companyId, color),
                    "header_image_url", s.image("company-" + companyId + "-header", color),
                    "coupon", coupon, "coupon_above_text", coupon.isEmpty() ? "" : "Use code",
                    "coupon_bottom_text", coupon.isEmpty() ? "Your company's offer is being set up. We'll let you know." : "at checkout for deliveries to your office",
                    "terms_and_conditions_url", s.base + "pages/corporate-terms",
                    "corporate_coupon_discount_title", Js.str(details, "corporate_coupon_discount_title", ""),
                    "pre_order", true, "order_now_button_text", "Order now",
                    "share_text", Js.str(details, "share_text", "") + " " + s.base + "pages/corporate?company=" + companyId,
                    "share_subject", Js.str(details, "share_subject", ""),
                    "id", companyId, "name", Js.str(company, "name", "")),
                    "addresses", addresses);
        });

        router.add("GET", "api/corporates/corporate_details.json", (s, r) -> {
            JsonObject details = s.section("corporate_details");
            return ok("corporate_details", Js.o("header_image_url", s.image("corporate-header", "1565C0"),
                    "share_text", Js.str(details, "share_text", ""), "share_subject", Js.str(details, "share_subject", ""),
                    "share_url", s.base + "pages/corporate", "how_it_works_url", s.base + "pages/corporate-how-it-works",
                    "terms_and_conditions_url", s.base + "pages/corporate-terms",
                    "corporate_coupon_discount_title", Js.str(details, "corporate_coupon_discount_title", ""),
                    "corporate_first_time_discount_title", Js.str(details, "corporate_first_time_discount_title", "")));
        });

        router.add("POST", "api/corporates/company_registration_request.json", (s, r) -> {
            String name = r.param("company_name", "").trim();
            if (name.isEmpty()) return error("Please enter the company name.", "invalid_company");
            if (r.param("address", "").trim().isEmpty()) return error("Please enter the office address.", "invalid_address");
            for (JsonObject company : s.companies.values()) {
                if (Js.str(company, "name", "").equalsIgnoreCase(name)) {
                    return ok("message", name + " is already registered.", "company_details", Js.o("id", Js.i(company, "id", 0), "name", Js.str(company, "name", "")));
                }
            }
            int id = s.newCompanyId();
            JsonObject locality = s.localityByPin(r.param("pincode"));
            if (locality == null) locality = s.localityAt(Double.parseDouble(r.param("latitude", "0")), Double.parseDouble(r.param("longitude", "0")));
            JsonObject company = Js.o("id", id, "name", name, "coupon", "", "color", "546E7A", "url", r.param("url", ""),
                    "requested_by", r.param("user_id", ""));
            s.companies.put(id, company);
            if (locality != null) {
                Store.Address address = new Store.Address();
                address.id = s.newAddressId();
                address.companyId = id;
                s.fillAddress(address, Js.o("title", name, "name", name, "address", r.param("address", ""),
                        "landmark", r.param("landmark", ""), "locality_id", Js.i(locality, "id", 0),
                        "latitude", Js.d(r.body, "latitude", 0), "longitude", Js.d(r.body, "longitude", 0)));
                s.addresses.put(address.id, address);
            }
            s.post("company_registration", Js.copy(r.body));
            return ok("message", "Thanks! We have registered " + name + ". Our corporate team will contact you.",
                    "company_details", Js.o("id", id, "name", name));
        });

        router.add("POST", "api/corporates/create_corporate_address.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            JsonObject fields = r.object("address");
            int companyId = fields == null ? 0 : Js.i(fields, "company_id", r.intParam("company_id", 0));
            if (!s.companies.containsKey(companyId)) return error("Company not found.", "not_found");
            return createAddress(s, user, fields, companyId);
        });

        router.add("POST", "api/corporates/{company_id}/create_address.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            int companyId = (int) parseLong(r.vars.get("company_id"));
            if (!s.companies.containsKey(companyId)) return error("Company not found.", "not_found");
            long fromId = parseLong(r.param("corporative_address_id", "-1"));
            Store.Address office = s.addresses.get(fromId);
            if (office != null) {
                if (office.companyId != companyId) return error("This address does not belong to the company.", "not_found");
                for (Store.Address mine : s.addresses.values()) {
                    if (mine.userId == user.id && mine.companyId == companyId && mine.address.equals(office.address)) {
                        return ok("message", "Address saved.", "address", s.addressDetailsJson(mine, true), "locality", s.localityJson(mine.localityId));
                    }
                }
                Store.Address copy = copy(office);
                copy.id = s.newAddressId();
                copy.userId = user.id;
                copy.name = user.name;
                copy.mobile = user.mobile;
                copy.isDefault = false;
                s.addresses.put(copy.id, copy);
                return ok("message", "Address saved.", "address", s.addressDetailsJson(copy, true), "locality", s.localityJson(copy.localityId));
            }
            return createAddress(s, user, r.object("address"), companyId);
        });
    }

    /* ---------------------------------------------------------------- offers, referral, party orders, feedback, wishlist */

    private static void extras(BackendServer.Router router) {
        router.add("GET", "api/coupons/earned_coupons.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            JsonArray list = new JsonArray();
            for (JsonObject coupon : s.coupons) {
                if (Js.i(coupon, "owner_user_id", 0) != user.id) continue;
                list.add(Js.o("created_at", Js.str(coupon, "created_at", Store.today().format(Store.DAY)),
                        "code", Js.str(coupon, "code", ""), "discount_type", Js.str(coupon, "discount_type", ""),
                        "discount", String.valueOf(Js.i(coupon, "discount", 0)), "owner_name", Js.str(coupon, "owner_name", ""),
                        "expire_at", Js.str(coupon, "expire_at", ""), "description", Js.str(coupon, "description", "")));
            }
            return ok("coupons", list);
        });

        router.add("GET", "api/coupons/referral_coupon.json", (s, r) -> {
            Store.User user = s.userByToken(r.param("auth_token"));
            if (user == null) return signIn();
            JsonObject referral = s.section("referral");
            return ok("code", user.referralCode, "referral_url", s.base + "pages/refer?code=" + user.referralCode,
                    "invite_friend_text", Js.str(referral, "invite_friend_text", ""),
                    "friend_discount", Js.i(referral, "friend_discount", 0));
        });

        router.add("POST", "api/add_to_wishlist.json", (s, r) -> {
            JsonObject wish = r.object("user_wishlist");
            if (wish == null) return error("Please tell us the dish you would like.", "invalid_wishlist");
            String dish = Js.str(wish, "dish_name", "").trim();
            if (dish.isEmpty()) return error("Please tell us the dish you would like.", "invalid_wishlist");
            if (!Js.str(wish, "email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("Please enter a valid email address.", "invalid_email");
            s.post("wishlist", Js.copy(wish));
            return ok("Thanks! We will let you know when " + dish + " is on the menu.");
        });

        router.add("POST", "api/feedbacks.json", (s, r) -> {
            String comment = r.param("comment", "").trim();
            if (comment.isEmpty()) return error("Please write your message.", "invalid_feedback");
            s.post("feedback", Js.o("name", r.param("name", ""), "email", r.param("email", ""),
                    "contact_no", r.param("contact_no", ""), "comment", comment));
            return ok("Thanks for writing to us. We will get back to you soon.");
        });

        router.add("GET", "api/party_orders/get_party_order_detail.json", (s, r) -> {
            JsonObject party = s.section("party_order");
            return ok("message", "", "title", Js.str(party, "title", ""), "description", Js.str(party, "description", ""),
                    "bg_image_url", s.image("party", Js.str(party, "color", "")), "min_people", Js.i(party, "min_people", 0));
        });

        router.add("GET", "api/party_orders/get_cuisine_list.json", (s, r) ->
                ok("cuisine_list", Js.array(s.section("party_order"), "cuisines")));

        router.add("GET", "api/party_orders/get_food_type_list.json", (s, r) ->
                ok("food_type_list", Js.array(s.section("party_order"), "food_types")));

        router.add("POST", "api/party_orders/create_party_order.json", (s, r) -> {
            JsonObject party = s.section("party_order");
            int people = r.intParam("number_of_people", 0);
            LocalDate eventAt = Store.parseDay(r.param("event_at"));
            if (r.param("cuisines", "").trim().isEmpty()) return error("Please choose at least one cuisine.", "invalid_party_order");
            if (eventAt == null || eventAt.isBefore(Store.today().plusDays(1))) return error("Please choose an event date from tomorrow on.", "invalid_party_order");
            if (people < Js.i(party, "min_people", 15)) return error("Party orders are for " + Js.i(party, "min_people", 15) + " people or more.", "invalid_party_order");
            if (r.param("name", "").trim().isEmpty() || Store.normalizeMobile(r.param("contact_no")).length() != 10) {
                return error("Please enter your name and a valid mobile number.", "invalid_party_order");
            }
            JsonObject stored = Js.copy(r.body);
            stored.remove("auth_token");
            s.post("party_order", stored);
            return ok("Thanks " + r.param("name", "").trim() + "! Our party-order team will call you on " + r.param("contact_no", "")
                    + " about your event for " + people + " people on " + eventAt.format(Store.SHOW_DAY) + ".");
        });
    }
}

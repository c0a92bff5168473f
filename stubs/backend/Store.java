package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The backend's state: the seed (stubs/backend/seed.json) and everything the app has sent since
 * (users, OTPs, addresses, orders, reviews, wallet, posts). In memory only; callers hold the
 * store's lock while they use it.
 */
final class Store {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    static final DateTimeFormatter SHOW_DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter SHOW_TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter SLOT_TIME = DateTimeFormatter.ofPattern("HH:mm a", Locale.ENGLISH);

    final String base;
    final JsonObject seed;
    final String city;
    final Map<Integer, JsonObject> localities = new LinkedHashMap<>();
    final Map<Integer, JsonObject> parentLocalities = new LinkedHashMap<>();
    final Map<Integer, JsonObject> shops = new LinkedHashMap<>();
    final Map<Integer, JsonObject> chefs = new LinkedHashMap<>();
    final Map<Integer, JsonObject> dishes = new LinkedHashMap<>();
    final Map<Integer, JsonObject> companies = new LinkedHashMap<>();
    final Map<Integer, JsonObject> mealTypes = new LinkedHashMap<>();
    final Map<Integer, JsonObject> paymentMethods = new LinkedHashMap<>();
    final List<JsonObject> timeSlots = new ArrayList<>();
    final List<JsonObject> coupons = new ArrayList<>();
    final Map<String, JsonElement> settingOverrides = new LinkedHashMap<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Long, Address> addresses = new LinkedHashMap<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<Integer, StoreItemRef> storeItems = new HashMap<>();
    final Map<Integer, Integer> sold = new HashMap<>();
    final Map<Integer, Parent> parents = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, Integer> actions = new HashMap<>();
    final Map<Integer, List<JsonObject>> dishReviews = new HashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<Integer, WalletPurchase> walletPurchases = new LinkedHashMap<>();
    final Set<String> paidTransactions = new HashSet<>();
    /** The Paytm checksum issued for each order id (build_paytm_checksum), which its callback must bring back. */
    final Map<String, String> checksums = new HashMap<>();
    final Map<Integer, Integer> chefFavoriteBase = new HashMap<>();

    /** Everything else the app posts and no screen reads back: kept by kind. */
    final Map<String, List<JsonObject>> posts = new LinkedHashMap<>();

    private int nextUserId = 1;
    private long nextAddressId = 1;
    private int nextParentId = 5001;
    private int nextOrderId = 10001;
    private int nextPurchaseId = 7001;
    private int nextCompanyId = 1;
    private final SecureRandom random = new SecureRandom();

    Store(String base, String seedText) {
        this.base = base;
        this.seed = Js.asObject(Js.parse(seedText.replace("{base}", base)));
        this.city = Js.str(seed, "city", "");
        for (JsonElement e : Js.array(seed, "parent_localities")) index(parentLocalities, e);
        for (JsonElement e : Js.array(seed, "localities")) index(localities, e);
        for (JsonElement e : Js.array(seed, "shops")) index(shops, e);
        for (JsonElement e : Js.array(seed, "chefs")) index(chefs, e);
        for (JsonElement e : Js.array(seed, "dishes")) index(dishes, e);
        for (JsonElement e : Js.array(seed, "companies")) index(companies, e);
        for (JsonElement e : Js.array(seed, "meal_types")) index(mealTypes, e);
        for (JsonElement e : Js.array(seed, "payment_methods")) index(paymentMethods, e);
        for (JsonElement e : Js.array(seed, "time_slots")) timeSlots.add(e.getAsJsonObject());
        for (JsonElement e : Js.array(seed, "coupons")) coupons.add(e.getAsJsonObject());
        for (Integer id : companies.keySet()) nextCompanyId = Math.max(nextCompanyId, id + 1);
        for (Integer id : chefs.keySet()) chefFavoriteBase.put(id, 40 + id * 17);
        for (JsonObject dish : dishes.values()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement r : Js.array(dish, "reviews")) {
                JsonArray review = r.getAsJsonArray();
                list.add(Js.o("user_name", review.get(0).getAsString(),
                        "review_date", today().minusDays(review.get(1).getAsInt()).format(SHOW_DAY),
                        "review", review.get(2).getAsString(),
                        "rating", review.get(3).getAsFloat()));
            }
            dishReviews.put(Js.i(dish, "id", 0), list);
        }
        for (JsonElement e : Js.array(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            User user = newUser(Js.str(u, "name", ""), Js.str(u, "email", ""), Js.str(u, "mobile_number", ""),
                    Js.str(u, "password", ""), Js.i(u, "id", 0));
            user.active = true;
            if (Js.i(u, "wallet", 0) > 0) {
                credit(user, Js.i(u, "wallet", 0), "Opening balance", 0, "Brownie Points");
            }
            for (JsonElement a : Js.array(u, "addresses")) {
                JsonObject ad = a.getAsJsonObject();
                Address address = new Address();
                address.id = Js.i(ad, "id", 0);
                nextAddressId = Math.max(nextAddressId, address.id + 1);
                address.userId = user.id;
                fillAddress(address, ad);
                address.isDefault = Js.b(ad, "default", false);
                addresses.put(address.id, address);
            }
        }
        for (JsonObject company : companies.values()) {
            JsonObject ad = Js.obj(company, "address");
            if (ad != null) {
                Address address = new Address();
                address.id = nextAddressId++;
                address.companyId = Js.i(company, "id", 0);
                fillAddress(address, ad);
                address.name = Js.str(company, "name", "");
                address.mobile = "";
                addresses.put(address.id, address);
            }
        }
    }

    private static void index(Map<Integer, JsonObject> map, JsonElement e) {
        JsonObject json = e.getAsJsonObject();
        map.put(Js.i(json, "id", 0), json);
    }

    /* ---------------------------------------------------------------- seed file */

    /**
     * The seed's text: the system property backend.seed (a path), else the classpath resource
     * backend/seed.json, else stubs/backend/seed.json found from the working directory or from
     * where this class was loaded, walking up the parent directories.
     */
    static String loadSeedText() throws IOException {
        String property = System.getProperty("backend.seed");
        if (property != null && new File(property).isFile()) return read(new File(property));
        InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
        if (in != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir", ".")).getAbsoluteFile());
        try {
            URL location = Store.class.getProtectionDomain().getCodeSource().getLocation();
            starts.add(new File(location.toURI()).getAbsoluteFile());
        } catch (Exception ignored) {
        }
        for (File start : starts) {
            for (File dir = start; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/backend/seed.json");
                if (candidate.isFile()) return read(candidate);
                candidate = new File(dir, "backend/seed.json");
                if (candidate.isFile()) return read(candidate);
            }
        }
        throw new IOException("backend seed not found: set -Dbackend.seed=<path to stubs/backend/seed.json>");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /* ---------------------------------------------------------------- time */

    static LocalDate today() {
        return LocalDate.now();
    }

    /**
     * The wall clock. Read through java.time: under Robolectric, direct System.currentTimeMillis()
     * calls from instrumented classes are redirected to its paused clock.
     */
    static long now() {
        return java.time.Instant.now().toEpochMilli();
    }

    /**
     * A timestamp in the app's Gson date format, yyyy-MM-dd'T'HH:mm:ss.SSSz, with the zone written
     * as a GMT offset (e.g. GMT+05:30) so that it parses back to the same instant.
     */
    static String stamp(long millis) {
        TimeZone local = TimeZone.getDefault();
        int offset = local.getOffset(millis) / 60000;
        String id = String.format(Locale.ENGLISH, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(id));
        return format.format(new Date(millis));
    }

    /** ISO 8601 in UTC, for the tracking library. */
    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static LocalDate parseDay(String text) {
        if (text == null) return null;
        try {
            return LocalDate.parse(text.trim().length() > 10 ? text.trim().substring(0, 10) : text.trim(), DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String money(int amount) {
        return "\u20B9" + amount;
    }

    /* ---------------------------------------------------------------- settings */

    JsonObject settings() {
        JsonObject settings = Js.copy(Js.obj(seed, "app_settings"));
        settings.add("rating_types", Js.array(seed, "rating_types"));
        for (Map.Entry<String, JsonElement> override : settingOverrides.entrySet()) {
            settings.add(override.getKey(), override.getValue());
        }
        return settings;
    }

    JsonObject section(String name) {
        JsonObject section = Js.obj(seed, name);
        return section == null ? new JsonObject() : section;
    }

    /* ---------------------------------------------------------------- localities */

    JsonObject localityJson(int id) {
        JsonObject locality = localities.get(id);
        if (locality == null) return null;
        JsonObject parent = parentLocalities.get(Js.i(locality, "parent_id", 0));
        return Js.o("id", id,
                "name", Js.str(locality, "name", ""),
                "pin_code", Js.i(locality, "pin_code", 0),
                "parent_id", Js.i(locality, "parent_id", 0),
                "parent_locality_name", parent == null ? city : Js.str(parent, "name", city),
                "latitude", Js.d(locality, "latitude", 0),
                "longitude", Js.d(locality, "longitude", 0),
                "selected_display_name", Js.str(locality, "name", ""),
                "city", city);
    }

    JsonObject localityByPin(String pin) {
        for (JsonObject locality : localities.values()) {
            if (String.valueOf(Js.i(locality, "pin_code", -1)).equals(pin == null ? "" : pin.trim())) {
                return localityJson(Js.i(locality, "id", 0));
            }
        }
        return null;
    }

    /** The served locality nearest the point, if within the service radius. */
    JsonObject localityAt(double latitude, double longitude) {
        double radius = Js.d(seed, "service_radius_km", 2.5);
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonObject locality : localities.values()) {
            double km = distanceKm(latitude, longitude, Js.d(locality, "latitude", 0), Js.d(locality, "longitude", 0));
            if (km < bestKm) {
                bestKm = km;
                best = locality;
            }
        }
        return best != null && bestKm <= radius ? localityJson(Js.i(best, "id", 0)) : null;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The parent locality id of a locality id (or of a parent id given directly), 0 if unknown. */
    int parentOf(String localityId, String parentLocalityId) {
        try {
            if (localityId != null && !localityId.trim().isEmpty()) {
                JsonObject locality = localities.get((int) Double.parseDouble(localityId.trim()));
                return locality == null ? 0 : Js.i(locality, "parent_id", 0);
            }
            if (parentLocalityId != null && !parentLocalityId.trim().isEmpty()) {
                int parent = (int) Double.parseDouble(parentLocalityId.trim());
                return parentLocalities.containsKey(parent) ? parent : 0;
            }
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    JsonObject kitchenOf(int parentId) {
        JsonObject parent = parentLocalities.get(parentId);
        JsonObject kitchen = parent == null ? null : Js.obj(parent, "kitchen");
        if (kitchen == null) {
            JsonObject first = parentLocalities.values().iterator().next();
            kitchen = Js.obj(first, "kitchen");
        }
        return kitchen;
    }

    /* ---------------------------------------------------------------- users and OTPs */

    static final class User {
        int id;
        String name, email, mobile, password, token, referralCode;
        boolean active, appRatingShown;
        int wallet;
        long createdAt;
        final List<WalletTxn> walletTxns = new ArrayList<>();
        final Set<Integer> favoriteChefs = new HashSet<>();
    }

    static final class WalletTxn {
        long time;
        String description, via;
        int points, orderId;
        boolean credit;
    }

    static final class Otp {
        String code, purpose;
        long expiresAt;
        boolean verified;
    }

    User newUser(String name, String email, String mobile, String password, int id) {
        User user = new User();
        user.id = id > 0 ? id : nextUserId;
        nextUserId = Math.max(nextUserId, user.id + 1);
        user.name = name;
        user.email = email;
        user.mobile = mobile;
        user.password = password;
        user.token = token();
        user.createdAt = now();
        user.referralCode = "REF" + (1000 + user.id);
        users.put(user.id, user);
        JsonObject personal = Js.o("code", "HELLO" + user.id, "description", "Your welcome coupon: 20% off up to 60",
                "discount_type", "Percentage", "discount", 20, "max_discount", 60, "min_cart_value", 0,
                "first_order_only", false, "cashback", false, "company_id", 0, "public", false,
                "owner_user_id", user.id, "owner_name", "Ralrono", "created_at", today().format(DAY),
                "expire_at", today().plusDays(30).format(SHOW_DAY));
        coupons.add(personal);
        return user;
    }

    /** Marks a signed-up user verified; the first time, the sign-up bonus goes to their wallet. */
    void activate(User user) {
        if (user.active) return;
        user.active = true;
        int bonus = Js.i(section("wallet"), "signup_bonus", 0);
        if (bonus > 0) credit(user, bonus, "Welcome bonus", 0, "Sign up");
    }

    String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    User userByMobile(String mobile) {
        String wanted = normalizeMobile(mobile);
        for (User user : users.values()) {
            if (normalizeMobile(user.mobile).equals(wanted)) return user;
        }
        return null;
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email == null ? "" : email.trim())) return user;
        }
        return null;
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User user : users.values()) {
            if (token.equals(user.token)) return user;
        }
        return null;
    }

    static String normalizeMobile(String mobile) {
        if (mobile == null) return "";
        String digits = mobile.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** Makes a new 4-digit OTP for the mobile and purpose, replacing any earlier one, and logs it. */
    String newOtp(String mobile, String purpose) {
        Otp otp = new Otp();
        otp.code = String.format(Locale.ENGLISH, "%04d", 1000 + random.nextInt(9000));
        otp.purpose = purpose;
        otp.expiresAt = now() + 10 * 60 * 1000L;
        otps.put(normalizeMobile(mobile), otp);
        BackendServer.recordOtp(normalizeMobile(mobile), otp.code);
        System.out.println("[backend] OTP for " + normalizeMobile(mobile) + ": " + otp.code + " (" + purpose + ")");
        return otp.code;
    }

    Otp validOtp(String mobile, String code) {
        Otp otp = otps.get(normalizeMobile(mobile));
        if (otp == null || code == null || otp.expiresAt < now() || !otp.code.equals(code.trim())) return null;
        return otp;
    }

    JsonObject loginJson(User user, String message) {
        return Js.o("status", "Success", "message", message,
                "id", String.valueOf(user.id), "name", user.name, "email", user.email,
                "mobile_number", user.mobile, "authentication_token", user.token,
                "referral_code", user.referralCode, "wallet_balance", user.wallet);
    }

    void credit(User user, int points, String description, int orderId, String via) {
        WalletTxn txn = new WalletTxn();
        txn.time = now();
        txn.description = description;
        txn.points = points;
        txn.credit = true;
        txn.orderId = orderId;
        txn.via = via;
        user.wallet += points;
        user.walletTxns.add(0, txn);
    }

    void debit(User user, int points, String description, int orderId) {
        WalletTxn txn = new WalletTxn();
        txn.time = now();
        txn.description = description;
        txn.points = points;
        txn.credit = false;
        txn.orderId = orderId;
        txn.via = "Order";
        user.wallet -= points;
        user.walletTxns.add(0, txn);
    }

    JsonObject walletTxnJson(WalletTxn txn) {
        Order order = txn.orderId > 0 ? orders.get(txn.orderId) : null;
        Parent parent = order == null && txn.orderId > 0 ? parents.get(txn.orderId) : null;
        String status = order != null ? refresh(order).status : parent != null ? parent.status : "";
        return Js.o("date", LocalDateTime.ofInstant(new Date(txn.time).toInstant(), ZoneId.systemDefault()).format(SHOW_DAY),
                "description", txn.description, "points", txn.points,
                "transaction_type", txn.credit ? "credit" : "debit",
                "order_id", txn.orderId > 0 ? String.valueOf(txn.orderId) : "",
                "order_status", status, "via", txn.via == null ? "" : txn.via);
    }

    /* ---------------------------------------------------------------- addresses */

    static final class Address {
        long id;
        int userId, companyId, localityId;
        String title = "", name = "", address = "", landmark = "", mobile = "";
        double latitude, longitude;
        boolean isDefault;
    }

    /** Copies the posted fields onto the address; false when its locality is unknown. */
    boolean fillAddress(Address address, JsonObject fields) {
        if (fields.has("title")) address.title = Js.str(fields, "title", "");
        if (fields.has("name")) address.name = Js.str(fields, "name", "");
        if (fields.has("address")) address.address = Js.str(fields, "address", "");
        if (fields.has("landmark")) address.landmark = Js.str(fields, "landmark", "");
        if (fields.has("mobile")) address.mobile = Js.str(fields, "mobile", "");
        int localityId = Js.i(fields, "locality_id", Js.i(fields, "pin_code_id", address.localityId));
        if (!localities.containsKey(localityId)) {
            JsonObject byPin = localityByPin(Js.str(fields, "pin_code", null));
            if (byPin == null) return false;
            localityId = Js.i(byPin, "id", 0);
        }
        boolean moved = address.localityId != 0 && address.localityId != localityId;
        address.localityId = localityId;
        JsonObject locality = localities.get(localityId);
        double lat = Js.d(fields, "latitude", moved ? 0 : address.latitude);
        double lng = Js.d(fields, "longitude", moved ? 0 : address.longitude);
        address.latitude = lat != 0 ? lat : Js.d(locality, "latitude", 0);
        address.longitude = lng != 0 ? lng : Js.d(locality, "longitude", 0);
        return true;
    }

    JsonObject addressDetailsJson(Address address, boolean enabled) {
        JsonObject locality = localities.get(address.localityId);
        return Js.o("id", address.id, "name", address.name, "address", address.address,
                "landmark", address.landmark, "title", address.title, "default", address.isDefault,
                "mobile", address.mobile, "sub_area", locality == null ? "" : Js.str(locality, "name", ""),
                "latitude", address.latitude, "longitude", address.longitude, "enable", enabled,
                "locality_id", address.localityId, "pin_code", locality == null ? 0 : Js.i(locality, "pin_code", 0),
                "company_id", address.companyId);
    }

    JsonObject addressJson(Address address, boolean enabled) {
        return Js.o("address", addressDetailsJson(address, enabled), "locality", localityJson(address.localityId));
    }

    int parentOfAddress(Address address) {
        JsonObject locality = localities.get(address.localityId);
        return locality == null ? 0 : Js.i(locality, "parent_id", 0);
    }

    /* ---------------------------------------------------------------- menu */

    static final class StoreItemRef {
        int id, dishId;
        LocalDate date;
    }

    /**
     * The store item (a dish on one date): dish id * 1000 + the date's day number mod 1000, so the
     * same dish and date always get the same id, across restarts too (e.g. dish 1 on a date: 1xxx).
     */
    int storeItemId(int dishId, LocalDate date) {
        return dishId * 1000 + (int) Math.floorMod(date.toEpochDay(), 1000L);
    }

    /** The dish and date of a store item id, or null if the id names no dish within 500 days of today. */
    StoreItemRef ref(int storeItemId) {
        if (storeItemId <= 0) return null;
        StoreItemRef ref = storeItems.get(storeItemId);
        if (ref != null) return ref;
        int dishId = storeItemId / 1000;
        if (!dishes.containsKey(dishId)) return null;
        long today = today().toEpochDay();
        long date = today - Math.floorMod(today, 1000L) + storeItemId % 1000;
        if (date > today + 500) date -= 1000;
        if (date < today - 500) date += 1000;
        ref = new StoreItemRef();
        ref.id = storeItemId;
        ref.dishId = dishId;
        ref.date = LocalDate.ofEpochDay(date);
        storeItems.put(storeItemId, ref);
        return ref;
    }

    int preOrderDays() {
        return Js.i(section("delivery"), "pre_order_day_count", 3);
    }

    boolean onMenu(JsonObject dish, LocalDate date) {
        long offset = ChronoUnit.DAYS.between(today(), date);
        if (offset < 0 || offset > preOrderDays()) return false;
        for (JsonElement day : Js.array(dish, "days")) {
            if (day.getAsInt() == offset) return true;
        }
        return false;
    }

    boolean servedIn(JsonObject dish, int parentId) {
        if (parentId == 0) return true;
        for (JsonElement parent : Js.array(dish, "parents")) {
            if (parent.getAsInt() == parentId) return true;
        }
        return false;
    }

    /** The dishes on the menu of a date, for a parent locality (0 = all) and shop (0 = all). */
    List<JsonObject> menu(LocalDate date, int parentId, int shopId) {
        List<JsonObject> list = new ArrayList<>();
        if (date == null) return list;
        for (JsonObject dish : dishes.values()) {
            if (onMenu(dish, date) && servedIn(dish, parentId) && (shopId == 0 || Js.i(dish, "shop_id", 0) == shopId)) {
                list.add(dish);
            }
        }
        return list;
    }

    /** The first date from today on which the dish is on the menu, or null. */
    LocalDate nextDateOf(JsonObject dish, LocalDate from) {
        LocalDate start = from == null || from.isBefore(today()) ? today() : from;
        for (LocalDate date = start; !date.isAfter(today().plusDays(preOrderDays())); date = date.plusDays(1)) {
            if (onMenu(dish, date)) return date;
        }
        return null;
    }

    int available(int storeItemId) {
        StoreItemRef ref = ref(storeItemId);
        if (ref == null) return 0;
        JsonObject dish = dishes.get(ref.dishId);
        if (!onMenu(dish, ref.date)) return 0;
        Integer count = sold.get(storeItemId);
        return Math.max(0, Js.i(dish, "quantity", 0) - (count == null ? 0 : count));
    }

    int price(int dishId) {
        return Js.i(dishes.get(dishId), "price", 0);
    }

    String image(String name, String color) {
        return base + "images/" + name + ".png?c=" + (color == null || color.isEmpty() ? "CCCCCC" : color);
    }

    JsonObject shopJson(JsonObject shop) {
        String slug = Js.str(shop, "slug", "");
        String color = Js.str(shop, "color", "");
        return Js.o("id", Js.i(shop, "id", 0), "name", Js.str(shop, "name", ""),
                "display_name", Js.str(shop, "display_name", ""),
                "image_url", image("shop-" + slug, color), "grid_image_url", image("shop-" + slug + "-grid", color),
                "list_image_url", image("shop-" + slug + "-list", color), "slug", slug);
    }

    JsonObject chefJson(JsonObject chef) {
        return Js.o("id", Js.i(chef, "id", 0), "name", Js.str(chef, "name", ""),
                "image_url", image("chef-" + Js.i(chef, "id", 0), Js.str(chef, "color", "")),
                "level", Js.str(chef, "level", ""));
    }

    List<JsonObject> reviewsOf(int dishId) {
        List<JsonObject> list = dishReviews.get(dishId);
        return list == null ? new ArrayList<JsonObject>() : list;
    }

    String averageRating(int dishId) {
        List<JsonObject> list = reviewsOf(dishId);
        if (list.isEmpty()) return "";
        double sum = 0;
        for (JsonObject review : list) sum += Js.d(review, "rating", 0);
        return String.format(Locale.ENGLISH, "%.1f", sum / list.size());
    }

    /** The multi-flavour group of the seed ("multi_flavours") that holds the dish, or null. */
    JsonObject flavourGroupOf(int dishId) {
        for (JsonElement e : Js.array(seed, "multi_flavours")) {
            for (JsonElement id : Js.array(e.getAsJsonObject(), "dishes")) {
                if (id.getAsInt() == dishId) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A StoreItem row of a group's flavours on the given menu (multi_store_items; no food_item). */
    JsonObject multiStoreItemJson(JsonObject group, List<JsonObject> menu, LocalDate date) {
        JsonArray flavours = new JsonArray();
        for (JsonObject dish : menu) {
            if (flavourGroupOf(Js.i(dish, "id", 0)) == group) flavours.add(storeItemJson(storeItemId(Js.i(dish, "id", 0), date)));
        }
        return Js.o("multi_store_items", Js.o("multi_flavour", Js.o("name", Js.str(group, "name", ""),
                "description", Js.str(group, "description", "")), "multi_flavour_store_items", flavours), "cart_count", 0);
    }

    /** A StoreItem as the app's Gson model reads it (food_item, first_chef, filter_attributes). */
    JsonObject storeItemJson(int storeItemId) {
        StoreItemRef ref = ref(storeItemId);
        JsonObject dish = dishes.get(ref.dishId);
        JsonObject shop = shops.get(Js.i(dish, "shop_id", 0));
        JsonObject chef = chefs.get(Js.i(dish, "chef_id", 0));
        JsonObject mealType = mealTypes.get(Js.i(dish, "meal_type_id", 0));
        int available = available(storeItemId);
        int priceValue = price(ref.dishId);
        JsonArray tastes = new JsonArray();
        int tasteId = 1;
        for (JsonElement taste : Js.array(dish, "tastes")) {
            tastes.add(Js.o("id", tasteId++, "name", taste.getAsString(), "image_url", image("taste-" + taste.getAsString().toLowerCase().replace(' ', '-'), "FFCC80")));
        }
        JsonArray allergens = new JsonArray();
        for (JsonElement allergen : Js.array(dish, "allergens")) {
            allergens.add(Js.o("name", allergen.getAsString(), "image_url", image("allergen-" + allergen.getAsString().toLowerCase(), "EF9A9A")));
        }
        JsonArray ingredients = new JsonArray();
        for (JsonElement ingredient : Js.array(dish, "ingredients")) ingredients.add(Js.o("name", ingredient.getAsString()));
        JsonArray nutritions = new JsonArray();
        for (JsonElement nutrition : Js.array(dish, "nutritions")) {
            nutritions.add(Js.o("name", nutrition.getAsJsonArray().get(0).getAsString(), "value", nutrition.getAsJsonArray().get(1).getAsString()));
        }
        JsonArray reviewContents = new JsonArray();
        for (JsonObject review : reviewsOf(ref.dishId)) reviewContents.add(review);
        StringBuilder tags = new StringBuilder();
        for (JsonElement taste : Js.array(dish, "tastes")) tags.append(tags.length() > 0 ? ", " : "").append(taste.getAsString());
        String rating = averageRating(ref.dishId);
        String label = Js.str(dish, "label", "");
        String color = Js.str(dish, "color", "");
        String message = available <= 0 ? "Sold out" : available <= 5 ? "Only " + available + " left" : "";
        JsonObject foodItem = Js.o(
                "id", storeItemId, "store_item_id", storeItemId, "food_item_id", ref.dishId,
                "name", Js.str(dish, "name", ""), "image_url", image("dish-" + Js.str(dish, "slug", ""), color),
                "meal_type", mealType == null ? "" : Js.str(mealType, "name", ""),
                "meal_type_id", Js.i(dish, "meal_type_id", 0), "food_type", Js.str(dish, "food_type", ""),
                "course_type", shop == null ? "" : Js.str(shop, "name", ""),
                "course_type_id", Js.i(dish, "shop_id", 0), "category", shop == null ? "" : Js.str(shop, "name", ""),
                "remaining_quantity_for_combo", 0, "is_combo_meal", false,
                "sub_course_type_name", Js.str(dish, "sub_category", ""), "sub_course_type_position", 1,
                "dish_rating", rating, "average_rating", rating,
                "label", label, "label_html", label.isEmpty() ? "" : "<b>" + label + "</b>", "label_image", "",
                "label_bg_color", label.isEmpty() ? "" : "#" + color, "sponsor_icon_url", "",
                "display_dish_price_html", "<b>" + money(priceValue) + "</b>", "dish_tags", tags.toString(),
                "availability_message", message, "slug", Js.str(dish, "slug", ""),
                "available_quantity", available, "orderable_quantity", Math.min(available, 10),
                "sell_price", priceValue, "sold_out", available <= 0, "active_store_item", true,
                "is_available", available > 0, "date", ref.date.format(DAY),
                "description", Js.str(dish, "description", ""), "taste_contents", tastes,
                "allergene_contents", allergens, "ingredients", ingredients, "nutritions", nutritions,
                "review_contents", reviewContents,
                "food_sub_category", Js.arr(Js.o("display_name", Js.str(dish, "sub_category", ""))),
                "minimum_prebook_date", today().format(DAY),
                "chef_name", chef == null ? "" : Js.str(chef, "name", ""));
        return Js.o("food_item", foodItem,
                "first_chef", chef == null ? null : chefJson(chef),
                "filter_attributes", Js.o("course_type", shop == null ? null : shopJson(shop)),
                "multi_store_items", null, "cart_count", 0);
    }

    /* ---------------------------------------------------------------- carts and pricing */

    static final class Line {
        int storeItemId, dishId, quantity, price, sentPrice, mealTypeId;
        LocalDate date;
    }

    /** One date and meal type of a cart with its delivery details. */
    static final class Meal {
        LocalDate date;
        int mealTypeId;
        final List<Line> lines = new ArrayList<>();
        JsonObject details;
    }

    /**
     * Reads a cart ({"yyyy-MM-dd": {"<meal type id>": {"order_items": [{item_id, quantity,
     * price}], delivery details...}}}), given as an object or as its JSON text.
     */
    List<Meal> parseCart(JsonElement cartElement) {
        List<Meal> meals = new ArrayList<>();
        JsonObject cart = Js.asObject(cartElement);
        if (cart == null) return meals;
        for (Map.Entry<String, JsonElement> day : cart.entrySet()) {
            JsonObject byMealType = Js.asObject(day.getValue());
            if (byMealType == null) continue;
            for (Map.Entry<String, JsonElement> mealEntry : byMealType.entrySet()) {
                JsonObject mealJson = Js.asObject(mealEntry.getValue());
                if (mealJson == null) continue;
                Meal meal = new Meal();
                meal.date = parseDay(day.getKey());
                try {
                    meal.mealTypeId = Integer.parseInt(mealEntry.getKey().trim());
                } catch (NumberFormatException e) {
                    meal.mealTypeId = 0;
                }
                meal.details = mealJson;
                for (JsonElement itemElement : Js.array(mealJson, "order_items")) {
                    JsonObject item = Js.asObject(itemElement);
                    if (item == null) continue;
                    Line line = new Line();
                    line.storeItemId = Js.i(item, "item_id", Js.i(item, "store_item_id", 0));
                    line.quantity = Js.i(item, "quantity", 0);
                    line.sentPrice = (int) Math.round(Js.d(item, "price", -1));
                    StoreItemRef ref = ref(line.storeItemId);
                    if (ref != null) {
                        line.dishId = ref.dishId;
                        line.price = price(ref.dishId);
                        line.date = ref.date;
                        line.mealTypeId = Js.i(dishes.get(ref.dishId), "meal_type_id", 0);
                    }
                    if (line.quantity > 0) meal.lines.add(line);
                }
                if (!meal.lines.isEmpty()) meals.add(meal);
            }
        }
        return meals;
    }

    static List<Line> lines(List<Meal> meals) {
        List<Line> all = new ArrayList<>();
        for (Meal meal : meals) all.addAll(meal.lines);
        return all;
    }

    /**
     * Checks that each line is a known store item on its date, in stock, and (when asked) at the
     * price the server has. Null when all is well, else the CartAlert the app reads (type and
     * changed_dishes).
     */
    JsonObject cartProblems(List<Meal> meals, boolean validatePrices) {
        JsonArray changed = new JsonArray();
        boolean priceChanged = false, soldOut = false;
        for (Meal meal : meals) {
            for (Line line : meal.lines) {
                StoreItemRef ref = ref(line.storeItemId);
                int stock = ref == null ? 0 : available(line.storeItemId);
                boolean wrongPrice = ref != null && validatePrices && line.sentPrice >= 0 && line.sentPrice != line.price;
                boolean short_ = ref == null || stock < line.quantity || (meal.date != null && !meal.date.equals(ref.date));
                if (wrongPrice) priceChanged = true;
                if (short_) soldOut = true;
                if (wrongPrice || short_) {
                    changed.add(Js.o("store_item_id", line.storeItemId, "price", ref == null ? line.sentPrice : line.price,
                            "available_quantity", short_ && ref != null && meal.date != null && !meal.date.equals(ref.date) ? 0 : stock,
                            "name", ref == null ? "" : Js.str(dishes.get(ref.dishId), "name", "")));
                }
            }
        }
        if (!priceChanged && !soldOut) return null;
        String type = priceChanged && soldOut ? "dish_price_changed_and_dish_sold_out" : priceChanged ? "dish_price_changed" : "insufficient_inventory";
        String message = priceChanged && soldOut ? "Prices of some dishes have changed and some are sold out. Please review your cart."
                : priceChanged ? "Prices of some dishes in your cart have changed. Please review your cart."
                : "Some dishes in your cart are sold out or have fewer portions left. Please review your cart.";
        return Js.o("status", "error", "message", message, "error_code", "cart_changed", "type", type, "changed_dishes", changed);
    }

    JsonObject coupon(String code) {
        if (code == null || code.trim().isEmpty()) return null;
        for (JsonObject coupon : coupons) {
            if (Js.str(coupon, "code", "").equalsIgnoreCase(code.trim())) return coupon;
        }
        return null;
    }

    boolean hasConfirmedOrder(User user) {
        for (Parent parent : parents.values()) {
            if (parent.userId == user.id && !"pending".equals(parent.status) && !"cancelled".equals(parent.status)) return true;
        }
        return false;
    }

    static final class Summary {
        int cartTotal, delivery, discount, cashback, walletUsed, payable, walletBalance, companyId;
        boolean cashbackCoupon, couponApplied;
        String couponCode = "", couponMessage = "", couponError = null;
        JsonArray components = new JsonArray();
    }

    /** Cart total, delivery charge, coupon discount or cashback, wallet deduction and the payable amount. */
    Summary price(User user, List<Line> lines, String couponCode, boolean useWallet, boolean couponAllowed) {
        Summary s = new Summary();
        for (Line line : lines) s.cartTotal += line.price * line.quantity;
        JsonObject delivery = section("delivery");
        s.delivery = s.cartTotal == 0 || s.cartTotal >= Js.i(delivery, "free_above", 250) ? 0 : Js.i(delivery, "charge", 30);
        if (couponCode != null && !couponCode.trim().isEmpty()) {
            JsonObject coupon = coupon(couponCode);
            if (coupon == null) {
                s.couponError = "Invalid coupon code " + couponCode.trim();
            } else if (!couponAllowed) {
                s.couponError = "Coupons can't be used with this payment method";
            } else if (Js.i(coupon, "owner_user_id", 0) != 0 && (user == null || Js.i(coupon, "owner_user_id", 0) != user.id)) {
                s.couponError = "This coupon belongs to another account";
            } else if (s.cartTotal < Js.i(coupon, "min_cart_value", 0)) {
                s.couponError = "Add dishes worth " + money(Js.i(coupon, "min_cart_value", 0) - s.cartTotal) + " more to use " + Js.str(coupon, "code", "");
            } else if (Js.b(coupon, "first_order_only", false) && user != null && hasConfirmedOrder(user)) {
                s.couponError = Js.str(coupon, "code", "") + " is valid on your first order only";
            } else {
                int value = Js.i(coupon, "discount", 0);
                int amount = "Percentage".equalsIgnoreCase(Js.str(coupon, "discount_type", "")) ? s.cartTotal * value / 100 : value;
                int cap = Js.i(coupon, "max_discount", 0);
                if (cap > 0) amount = Math.min(amount, cap);
                amount = Math.min(amount, s.cartTotal);
                s.couponApplied = true;
                s.couponCode = Js.str(coupon, "code", "");
                s.companyId = Js.i(coupon, "company_id", 0);
                if (Js.b(coupon, "cashback", false)) {
                    s.cashbackCoupon = true;
                    s.cashback = amount;
                    s.couponMessage = "Coupon applied! You get " + amount + " Brownie Points back after delivery.";
                } else {
                    s.discount = amount;
                    s.couponMessage = "Coupon applied! You save " + money(amount) + ".";
                }
            }
        }
        int due = s.cartTotal + s.delivery - s.discount;
        s.walletBalance = user == null ? 0 : user.wallet;
        s.walletUsed = useWallet && user != null ? Math.max(0, Math.min(user.wallet, due)) : 0;
        s.payable = due - s.walletUsed;
        s.components.add(component("cart_total", "Cart total", money(s.cartTotal), "", false));
        s.components.add(component("delivery_charge", "Delivery charge", s.delivery == 0 ? "FREE" : money(s.delivery),
                "Free delivery on orders of " + money(Js.i(delivery, "free_above", 250)) + " or more", false));
        if (s.discount > 0) s.components.add(component("discount", "Coupon discount (" + s.couponCode + ")", "- " + money(s.discount), "", false));
        if (s.cashback > 0) s.components.add(component("cashback", "Cashback (" + s.couponCode + ")", s.cashback + " Brownie Points",
                "Added to your Brownie Points after delivery", false));
        if (s.walletUsed > 0) s.components.add(component("wallet", "Brownie Points used", "- " + money(s.walletUsed), "", false));
        s.components.add(component("payable_amount", "To pay", money(s.payable), "", true));
        return s;
    }

    /** A payment component row, with both the snake_case and camelCase key spellings. */
    static JsonObject component(String key, String name, String value, String info, boolean bold) {
        JsonObject style = Js.o("font_weight", bold ? "bold" : "normal", "text_color", bold ? "#212121" : "#616161",
                "textStyle", bold ? "bold" : "normal", "textColor", bold ? "#212121" : "#616161");
        return Js.o("key", key, "display_name", name, "displayName", name, "value", value,
                "info_text", info, "infoText", info, "help_text", "", "helpText", "", "style", style);
    }

    /* ---------------------------------------------------------------- time slots */

    List<JsonObject> slotsFor(int mealTypeId, LocalDate date) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject slot : timeSlots) {
            if (Js.i(slot, "meal_type_id", 0) == mealTypeId && slotOpen(slot, date)) list.add(slot);
        }
        return list;
    }

    JsonObject slot(int id) {
        for (JsonObject slot : timeSlots) {
            if (Js.i(slot, "id", 0) == id) return slot;
        }
        return null;
    }

    static LocalTime slotStart(JsonObject slot) {
        return slotTime(Js.str(slot, "delivery_time_from", "12:00 PM"));
    }

    static LocalTime slotEnd(JsonObject slot) {
        return slotTime(Js.str(slot, "delivery_time_to", "12:00 PM"));
    }

    /** Slot times are written as the app parses them ("HH:mm a", 24-hour clock). */
    static LocalTime slotTime(String text) {
        try {
            String[] parts = text.trim().split("[: ]");
            return LocalTime.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException e) {
            return LocalTime.NOON;
        }
    }

    /** Today's slots close lead_minutes before they start, when same_day_cutoff is on. */
    boolean slotOpen(JsonObject slot, LocalDate date) {
        JsonObject delivery = section("delivery");
        if (date == null || date.isBefore(today())) return false;
        if (!date.equals(today()) || !Js.b(delivery, "same_day_cutoff", false)) return true;
        return LocalTime.now().plusMinutes(Js.i(delivery, "lead_minutes", 30)).isBefore(slotStart(slot));
    }

    static String slotText(JsonObject slot) {
        return slotStart(slot).format(SHOW_TIME) + " - " + slotEnd(slot).format(SHOW_TIME);
    }

    /* ---------------------------------------------------------------- orders */

    static final class Parent {
        int id, userId, methodId, cartTotal, delivery, discount, cashback, walletUsed, payable, codPoints;
        String coupon = "", status = "pending";
        boolean noCutlery, gifted;
        long createdAt;
        JsonObject giftMessage;
        final List<Integer> orderIds = new ArrayList<>();
    }

    static final class Order {
        int id, parentId, userId, mealTypeId, slotId, itemsTotal, totalAmount;
        int hour = -1, minute = -1;
        long addressId, confirmedAt, dispatchedAt, deliveredAt;
        LocalDate date;
        String status = "pending", actionId, cakeMessage;
        boolean reviewed;
        final List<Line> lines = new ArrayList<>();
    }

    static final class Review {
        int userId, orderId, storeItemId, dishId;
        float rating;
        String text, userName;
        JsonArray ratingTypeIds;
        long time;
    }

    static final class WalletPurchase {
        int id, userId, offerId, points, price, methodId;
        String status = "draft";
        long createdAt;
    }

    Parent createParent(User user, List<Meal> meals, int methodId, Summary summary) {
        Parent parent = new Parent();
        parent.id = nextParentId++;
        parent.userId = user.id;
        parent.methodId = methodId;
        parent.cartTotal = summary.cartTotal;
        parent.delivery = summary.delivery;
        parent.discount = summary.discount;
        parent.cashback = summary.cashback;
        parent.walletUsed = summary.walletUsed;
        parent.payable = summary.payable;
        parent.coupon = summary.couponApplied ? summary.couponCode : "";
        parent.createdAt = now();
        int remainingDiscount = summary.discount, remainingWallet = summary.walletUsed;
        for (int m = 0; m < meals.size(); m++) {
            Meal meal = meals.get(m);
            Order order = new Order();
            order.id = nextOrderId++;
            order.parentId = parent.id;
            order.userId = user.id;
            order.date = meal.date;
            order.mealTypeId = meal.mealTypeId;
            order.slotId = Js.i(meal.details, "delivery_time_slot_id", 0);
            order.hour = Js.i(meal.details, "hour", -1);
            order.minute = Js.i(meal.details, "minute", -1);
            order.addressId = (long) Js.d(meal.details, "delivery_address_id", 0);
            order.cakeMessage = Js.str(meal.details, "message_on_cake", "");
            order.lines.addAll(meal.lines);
            for (Line line : meal.lines) order.itemsTotal += line.price * line.quantity;
            boolean last = m == meals.size() - 1;
            int discountShare = last ? remainingDiscount : summary.cartTotal == 0 ? 0 : summary.discount * order.itemsTotal / summary.cartTotal;
            remainingDiscount -= discountShare;
            int due = order.itemsTotal + (m == 0 ? summary.delivery : 0) - discountShare;
            int walletShare = last ? remainingWallet : Math.min(remainingWallet, due);
            remainingWallet -= walletShare;
            order.totalAmount = due;
            orders.put(order.id, order);
            parent.orderIds.add(order.id);
        }
        parents.put(parent.id, parent);
        return parent;
    }

    String methodTitle(int methodId) {
        JsonObject method = paymentMethods.get(methodId);
        return method == null ? "" : Js.str(method, "display_title", Js.str(method, "title", ""));
    }

    /** Confirms the parent order: takes the stock, the wallet points and the coupon. */
    void confirm(Parent parent) {
        if (!"pending".equals(parent.status)) return;
        User user = users.get(parent.userId);
        parent.status = "confirmed";
        for (Integer orderId : parent.orderIds) {
            Order order = orders.get(orderId);
            order.status = "confirmed";
            order.confirmedAt = now();
            for (Line line : order.lines) {
                Integer count = sold.get(line.storeItemId);
                sold.put(line.storeItemId, (count == null ? 0 : count) + line.quantity);
            }
        }
        if (parent.walletUsed > 0 && user != null) {
            debit(user, Math.min(parent.walletUsed, user.wallet), "Used for order #" + parent.orderIds.get(0), parent.orderIds.get(0));
        }
        System.out.println("[backend] order " + parent.id + " confirmed: " + parent.orderIds);
    }

    /** Moves an order on with time: dispatched and delivered after the seed's order_flow delays. */
    Order refresh(Order order) {
        JsonObject flow = section("order_flow");
        if (!Js.b(flow, "auto_advance", true) || order.confirmedAt == 0) return order;
        long dispatchAt = order.confirmedAt + Js.i(flow, "dispatch_after_seconds", 600) * 1000L;
        long deliverAt = order.confirmedAt + Js.i(flow, "deliver_after_seconds", 1800) * 1000L;
        long time = now();
        if ("confirmed".equals(order.status) && time >= dispatchAt) setStatus(order, "dispatched", dispatchAt);
        if ("dispatched".equals(order.status) && time >= deliverAt) setStatus(order, "delivered", Math.max(deliverAt, order.dispatchedAt));
        return order;
    }

    /** Sets an order's status; delivery pays out cashback, exact-change points and referral rewards. */
    void setStatus(Order order, String status, long at) {
        order.status = status;
        if ("confirmed".equals(status) && order.confirmedAt == 0) order.confirmedAt = at;
        if ("dispatched".equals(status) || "delivered".equals(status)) {
            if (order.dispatchedAt == 0) order.dispatchedAt = at;
            if (order.actionId == null) {
                order.actionId = "act-" + order.id + "-" + Long.toHexString(at).substring(Math.max(0, Long.toHexString(at).length() - 6));
                actions.put(order.actionId, order.id);
            }
        }
        if ("delivered".equals(status) && order.deliveredAt == 0) {
            order.deliveredAt = at;
            Parent parent = parents.get(order.parentId);
            User user = users.get(order.userId);
            boolean allDelivered = true;
            for (Integer id : parent.orderIds) allDelivered &= "delivered".equals(orders.get(id).status);
            if (allDelivered && user != null) {
                if (parent.cashback > 0) credit(user, parent.cashback, "Cashback for order #" + order.id + " (" + parent.coupon + ")", order.id, "Coupon");
                if (parent.codPoints > 0) credit(user, parent.codPoints, "Change from the cash paid for order #" + order.id, order.id, "Cash on Delivery");
            }
        }
        System.out.println("[backend] order " + order.id + " is " + status);
    }

    /** Where the delivery runner is: from the kitchen to the address over the dispatch time. */
    double[] runnerPosition(Order order) {
        Address address = addresses.get(order.addressId);
        JsonObject kitchen = kitchenOf(address == null ? 0 : parentOfAddress(address));
        double fromLat = Js.d(kitchen, "latitude", 0), fromLng = Js.d(kitchen, "longitude", 0);
        double toLat = address == null ? fromLat : address.latitude, toLng = address == null ? fromLng : address.longitude;
        double fraction = deliveryFraction(order);
        return new double[]{fromLat + (toLat - fromLat) * fraction, fromLng + (toLng - fromLng) * fraction, fromLat, fromLng, toLat, toLng};
    }

    long deliveryDurationMillis() {
        JsonObject flow = section("order_flow");
        long span = (Js.i(flow, "deliver_after_seconds", 1800) - Js.i(flow, "dispatch_after_seconds", 600)) * 1000L;
        return span > 0 ? span : 20 * 60 * 1000L;
    }

    double deliveryFraction(Order order) {
        if ("delivered".equals(order.status)) return 1.0;
        if (!"dispatched".equals(order.status) || order.dispatchedAt == 0) return 0.0;
        return Math.max(0, Math.min(0.98, (now() - order.dispatchedAt) / (double) deliveryDurationMillis()));
    }

    long expectedDeliveryAt(Order order) {
        return order.dispatchedAt + deliveryDurationMillis();
    }

    JsonObject orderDishJson(Line line) {
        JsonObject dish = dishes.get(line.dishId);
        JsonObject chef = dish == null ? null : chefs.get(Js.i(dish, "chef_id", 0));
        String name = dish == null ? "" : Js.str(dish, "name", "");
        String chefName = chef == null ? "" : Js.str(chef, "name", "");
        String imageUrl = dish == null ? "" : image("dish-" + Js.str(dish, "slug", ""), Js.str(dish, "color", ""));
        return Js.o("store_item_id", line.storeItemId, "food_item_id", line.dishId, "name", name,
                "quantity", line.quantity, "price", line.price,
                "chef_name", chefName, "chefName", chefName, "image_url", imageUrl, "imageUrl", imageUrl);
    }

    String timeSlotTitle(Order order) {
        JsonObject mealType = mealTypes.get(order.mealTypeId);
        return mealType == null ? "Delivery" : Js.str(mealType, "name", "") + " delivery";
    }

    String timeSlotText(Order order) {
        JsonObject slot = slot(order.slotId);
        if (slot != null) return slotText(slot);
        if (order.hour >= 0) return LocalTime.of(order.hour, Math.max(0, order.minute)).format(SHOW_TIME);
        return "";
    }

    /** The app's payment.model.Order (create-order response). */
    JsonObject createdOrderJson(Order order, Parent parent) {
        Address address = addresses.get(order.addressId);
        JsonObject locality = address == null ? null : localities.get(address.localityId);
        JsonArray dishesJson = new JsonArray();
        for (Line line : order.lines) dishesJson.add(orderDishJson(line));
        return Js.o("order_id", order.id, "dish_array", dishesJson, "payment_mode", methodTitle(parent.methodId),
                "delivery_slot", timeSlotText(order), "delivery_slot_title", timeSlotTitle(order),
                "delivery_date", order.date.format(DAY),
                "address", address == null ? "" : address.address + (address.landmark == null || address.landmark.isEmpty() ? "" : ", " + address.landmark),
                "locality_name", locality == null ? "" : Js.str(locality, "name", ""),
                "pin_code", locality == null ? "" : String.valueOf(Js.i(locality, "pin_code", 0)),
                "address_name", address == null ? "" : address.title, "total_amount", order.totalAmount);
    }

    /** The app's order.model.UpcomingOrder. */
    JsonObject upcomingOrderJson(Order order) {
        Parent parent = parents.get(order.parentId);
        Address address = addresses.get(order.addressId);
        JsonObject locality = address == null ? null : localities.get(address.localityId);
        JsonArray dishesJson = new JsonArray();
        for (Line line : order.lines) dishesJson.add(orderDishJson(line));
        JsonObject addressJson = Js.o("address", address == null ? "" : address.address,
                "address_type", address == null ? "" : address.title,
                "landmark", address == null ? "" : address.landmark,
                "pin_code", locality == null ? "" : String.valueOf(Js.i(locality, "pin_code", 0)),
                "city", city);
        return Js.o("id", String.valueOf(order.id), "parent_order_id", String.valueOf(order.parentId),
                "delivery_date", order.date.format(DAY), "total_amount", String.valueOf(order.totalAmount),
                "order_status", order.status, "address", addressJson,
                "time_slot_title", timeSlotTitle(order), "time_slot", timeSlotText(order),
                "payment_mode", methodTitle(parent.methodId), "dish_array", dishesJson, "is_combo_meal", false);
    }

    Review review(int userId, int orderId, int storeItemId) {
        for (Review review : reviews) {
            if (review.userId == userId && review.orderId == orderId && review.storeItemId == storeItemId) return review;
        }
        return null;
    }

    /** A previous order as OrdersPreviousFragment and OrderAdapter read it. */
    JsonObject previousOrderJson(Order order) {
        JsonObject json = upcomingOrderJson(order);
        JsonArray dishesJson = new JsonArray();
        for (Line line : order.lines) {
            JsonObject dish = orderDishJson(line);
            Review review = review(order.userId, order.id, line.storeItemId);
            JsonArray ratingTypes = new JsonArray();
            if (review != null && review.ratingTypeIds != null) {
                for (JsonElement id : review.ratingTypeIds) {
                    for (JsonElement type : Js.array(seed, "rating_types")) {
                        if (Js.str(type.getAsJsonObject(), "id", "").equals(Js.text(id))) ratingTypes.add(type);
                    }
                }
            }
            dish.addProperty("user_rating", review == null ? "0" : String.valueOf(review.rating));
            dish.addProperty("has_reviews", review != null);
            dish.addProperty("review", review == null ? "" : review.text);
            dish.add("rating_types", ratingTypes);
            JsonObject dishSeed = dishes.get(line.dishId);
            User user = users.get(order.userId);
            dish.addProperty("favorite", user != null && dishSeed != null && user.favoriteChefs.contains(Js.i(dishSeed, "chef_id", 0)));
            dish.addProperty("id", String.valueOf(order.id));
            dishesJson.add(dish);
        }
        json.add("dish_array", dishesJson);
        return json;
    }

    /** The tracking view of an order (order.model.TrackedOrder). */
    JsonObject trackedOrderJson(Order order) {
        refresh(order);
        String message, eta = "", estimate;
        JsonObject runner = section("runner");
        switch (order.status) {
            case "dispatched":
                long at = expectedDeliveryAt(order);
                long minutes = Math.max(1, (at - now() + 59999) / 60000);
                eta = minutes + " min";
                estimate = "Arriving by " + LocalDateTime.ofInstant(new Date(at).toInstant(), ZoneId.systemDefault()).format(SHOW_TIME);
                message = "Your meal is on the way with " + Js.str(runner, "name", "our delivery partner") + ".";
                break;
            case "delivered":
                estimate = "";
                message = "Delivered. Enjoy your meal!";
                break;
            case "confirmed":
                estimate = timeSlotText(order);
                message = "Your order is confirmed. The chef is preparing your meal.";
                break;
            default:
                estimate = "";
                message = "Your order is waiting for payment.";
                break;
        }
        return Js.o("id", String.valueOf(order.id), "hyper_track_task_id", order.actionId,
                "order_status", order.status, "order_status_message", message,
                "valid_runner", "dispatched".equals(order.status), "estimated_delivery_time", estimate, "eta", eta,
                "delivery_date", order.date.format(DAY), "time_slot", timeSlotText(order));
    }

    /** The latest delivered order of the user that has not been reviewed (or skipped). */
    Order pendingReview(User user) {
        Order found = null;
        for (Order order : orders.values()) {
            refresh(order);
            if (order.userId == user.id && "delivered".equals(order.status) && !order.reviewed
                    && (found == null || order.deliveredAt > found.deliveredAt)) {
                found = order;
            }
        }
        return found;
    }

    JsonObject reviewableOrderJson(Order order) {
        JsonArray items = new JsonArray();
        for (Line line : order.lines) {
            JsonObject dish = dishes.get(line.dishId);
            JsonObject chef = chefs.get(Js.i(dish, "chef_id", 0));
            items.add(Js.o("store_item_id", line.storeItemId, "food_item_id", line.dishId,
                    "dish_image", image("dish-" + Js.str(dish, "slug", ""), Js.str(dish, "color", "")),
                    "quantity", line.quantity, "dish_name", Js.str(dish, "name", ""),
                    "chef_name", chef == null ? "" : Js.str(chef, "name", "")));
        }
        return Js.o("order_id", String.valueOf(order.id), "date", order.date.format(DAY),
                "delivery_time", stamp(order.deliveredAt), "order_items_array", items);
    }

    /** Adds (or replaces) a user's rating of a dish in an order; it shows in the dish's reviews. */
    void addReview(User user, int orderId, int storeItemId, float rating, String text, JsonArray ratingTypeIds) {
        StoreItemRef ref = ref(storeItemId);
        if (ref == null) return;
        Review review = review(user.id, orderId, storeItemId);
        if (review == null) {
            review = new Review();
            review.userId = user.id;
            review.orderId = orderId;
            review.storeItemId = storeItemId;
            review.dishId = ref.dishId;
            review.userName = user.name;
            reviews.add(review);
        }
        review.rating = rating;
        review.text = text == null ? "" : text;
        review.ratingTypeIds = ratingTypeIds;
        review.time = now();
        List<JsonObject> list = dishReviews.get(ref.dishId);
        if (list == null) {
            list = new ArrayList<>();
            dishReviews.put(ref.dishId, list);
        }
        String key = "order-" + orderId + "-user-" + user.id;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (key.equals(Js.str(list.get(i), "key", ""))) list.remove(i);
        }
        list.add(0, Js.o("key", key, "user_name", user.name, "review_date", today().format(SHOW_DAY),
                "review", review.text, "rating", rating));
    }

    void post(String kind, JsonObject json) {
        List<JsonObject> list = posts.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            posts.put(kind, list);
        }
        json.addProperty("received_at", stamp(now()));
        list.add(json);
        System.out.println("[backend] stored " + kind + ": " + json);
    }

    int newCompanyId() {
        return nextCompanyId++;
    }

    long newAddressId() {
        return nextAddressId++;
    }

    int newPurchaseId() {
        return nextPurchaseId++;
    }
}

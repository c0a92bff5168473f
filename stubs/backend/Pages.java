package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * What the backend serves besides JSON: the images its JSON points at (a solid PNG in the colour
 * the URL names), the web pages (blog, terms, referral, order confirmation, tracking), and the
 * payment gateway pages, which always answer that the payment was not completed.
 */
final class Pages {

    private Pages() {
    }

    static void register(BackendServer.Router router) {
        router.add("GET", "images/{image}", (s, r) -> Res.png(png(color(r.param("c", "CCCCCC")), 96, 64)));
        router.add("GET", "pages/{page}", (s, r) -> Res.html(page(s, r.vars.get("page"), r)));
        router.add("GET", "pages/{section}/{page}", (s, r) -> Res.html(page(s, r.vars.get("section") + "/" + r.vars.get("page"), r)));
        // Every payment gateway route below answers with a page saying the payment was not
        // completed and sends the browser on to a failure URL, unlike the real PayU and MobiKwik
        // gateways, which take the customer through the payment and can report it as completed.
        router.add("*", "orders/mobikwik_callback", (s, r) -> unpaid(r, "https://www.ralrono.com/orders/mobikwik_pay_status?payment_status=failure"));
        router.add("*", "hola_money/mobikwik_callback", (s, r) -> unpaid(r, "https://www.ralrono.com/hola_money/mobikwik_pay_status?payment_status=failure"));
        router.add("*", "payu.in/_payment", (s, r) -> unpaid(r, null));
        router.add("*", "mobikwik.com/wallet", (s, r) -> unpaid(r, null));
        router.add("*", "gateway/{gateway}", (s, r) -> unpaid(r, null));
        router.add("*", "gateway/{gateway}/{step}", (s, r) -> unpaid(r, null));
    }

    /** True for a path the router sends to a gateway page although no route names it. */
    static boolean isGatewayPath(String path) {
        String first = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
        first = first.toLowerCase(Locale.ENGLISH);
        return first.contains("gateway") || first.contains("payu") || first.contains("mobikwik") || first.contains("paytm")
                || first.contains("simpl") || first.startsWith("pay");
    }

    /**
     * A gateway page: the payment is not completed. It sends the browser on to the failure URL the
     * caller gave (furl, redirecturl or CALLBACK_URL), or to the given default.
     */
    static Res unpaid(Req r, String fallback) {
        String next = r.param("furl", r.param("redirecturl", r.param("CALLBACK_URL", fallback)));
        if (next != null && !next.isEmpty() && (r.param("redirecturl") != null) && !next.contains("payment_status=")) {
            next = next + (next.contains("?") ? "&" : "?") + "payment_status=failure";
        }
        String txn = r.param("txnid", r.param("orderid", r.param("ORDER_ID", "")));
        System.out.println("[backend] payment gateway " + r.path + " for " + txn + ": not completed");
        String redirect = next == null || next.isEmpty() ? "" : "<meta http-equiv=\"refresh\" content=\"1;url=" + escape(next) + "\">";
        return Res.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment not completed</title>" + redirect + "</head>"
                + "<body><h2>Payment not completed</h2><p>The payment for " + escape(txn) + " was not completed. No money was taken.</p>"
                + (next == null || next.isEmpty() ? "" : "<p><a href=\"" + escape(next) + "\">Back to the app</a></p>")
                + "<script>window.paymentStatus='failure';</script></body></html>");
    }

    static String page(Store s, String name, Req r) {
        String title, body;
        switch (name) {
            case "blog":
                title = "Food Blog";
                body = "<h3>Five lunches that keep you going all afternoon</h3><p>Dal, rice and a bowl of salad beat a sandwich: "
                        + "slow carbs and protein keep you full till evening.</p><h3>Why we cook in small batches</h3>"
                        + "<p>Every kitchen cooks for its own area, so your meal travels for less than 30 minutes.</p>";
                break;
            case "terms":
                title = "Terms & Conditions";
                body = "<p>Orders can be placed up to " + s.preOrderDays() + " days ahead. Cancellations are accepted until the meal is "
                        + "dispatched. Brownie Points never expire and can't be exchanged for cash.</p>";
                break;
            case "brownie-points-terms":
                title = "Brownie Points";
                body = "<p>1 Brownie Point is worth 1 rupee on any order. Your balance can hold up to "
                        + Js.i(s.settings(), "brownie_points_limit", 5000) + " points.</p>";
                break;
            case "refer":
                title = "Refer a friend";
                body = "<p>Share your code <b>" + escape(r.param("code", "")) + "</b>. Your friend gets "
                        + Store.money(Js.i(s.section("referral"), "friend_discount", 0)) + " off the first meal and you get "
                        + Js.i(s.section("referral"), "referrer_reward_points", 0) + " Brownie Points.</p>"
                        + "<p><a href=\"share://invite_friend\">Invite friends</a></p>";
                break;
            case "app":
                title = "Get the app";
                body = "<p>Home-style meals, cooked fresh every day in " + escape(s.city) + ".</p>";
                break;
            default:
                if (name.startsWith("orders/")) {
                    title = "Order placed";
                    body = "<p>Thank you! Your order " + escape(name.substring(7)) + " has been placed.</p>";
                } else if (name.startsWith("track/")) {
                    title = "Track your meal";
                    body = "<p>Follow delivery " + escape(name.substring(6)) + " in the app.</p>";
                } else if (name.startsWith("corporate") || name.startsWith("gift-a-meal")) {
                    title = name.startsWith("gift") ? "Gift a meal" : "Corporate meals";
                    body = "<p>Meals delivered to your office every working day, with a discount for your company.</p>";
                } else {
                    title = "Ralrono";
                    body = "<p>" + escape(name) + "</p>";
                }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
    }

    static String escape(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static int color(String hex) {
        try {
            return Integer.parseInt(hex.replace("#", "").trim(), 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return 0xCCCCCC;
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int rgb, int width, int height) {
        byte[] raw = new byte[height * (1 + width * 3)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = new byte[13];
        writeInt(header, 0, width);
        writeInt(header, 4, height);
        header[8] = 8;
        header[9] = 2;
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        writeInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        writeInt(sum, 0, (int) crc.getValue());
        out.write(sum, 0, 4);
    }

    private static void writeInt(byte[] target, int at, int value) {
        target[at] = (byte) (value >>> 24);
        target[at + 1] = (byte) (value >>> 16);
        target[at + 2] = (byte) (value >>> 8);
        target[at + 3] = (byte) value;
    }
}

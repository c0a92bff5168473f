/*
 * Serves every request from one static route table, which four registrars fill once when the class
 * loads: handle un-gzips the body when Content-Encoding says gzip, decodes the path and builds a
 * Req, and dispatch tries each route's regex in order. Placeholders like {name} match one path
 * segment, and the method "*" accepts any verb. Handlers run while holding the lock of whichever
 * Store is current, so they never overlap. A JSON object answer gains current_time_stamp unless it
 * already has that key or "detail", and a path no route matches falls to a gateway page, then 405
 * if only the method failed, else 404. start binds from a daemon helper thread and waits on a
 * latch, so the HTTP threads are daemons too. The test helpers go through call, which dispatches
 * in process when this class loader owns the server and otherwise posts to the _test/ paths, while
 * OTPs live in a system-property map that every class loader shares.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * The backend replacement: the app's server, rebuilt as a small HTTP server on the JDK's
 * com.sun.net.httpserver and Gson. It answers every path the app calls (ApiService, the Volley
 * URLs, the tracking library's actions, the payment gateway pages) from in-memory state seeded
 * from stubs/backend/seed.json. The app reaches it through the setting backend_base_url
 * (res/values/backend.xml, http://127.0.0.1:18080/).
 * <p>
 * In-process: {@code BackendServer.start(18080)} (idempotent, returns once it listens; its threads
 * are daemons). Alone: {@code java backend.BackendServer [port]}. Each OTP is printed to the log
 * ("OTP for 9876543210: 1234") and can be read with {@link #lastOtp(String)}.
 * <p>
 * For tests, besides lastOtp: {@link #setOrderStatus}, {@link #setSetting} and
 * {@link #reset}. They also work from another class loader (e.g. another Robolectric sandbox)
 * through the server's _test/ paths.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 18080;

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile Store store;
    private static volatile int port = DEFAULT_PORT;
    private static final Router ROUTER = new Router();

    static {
        AppApi.register(ROUTER);
        TrackerApi.register(ROUTER);
        Pages.register(ROUTER);
        TestApi.register(ROUTER);
    }

    private BackendServer() {
    }

    public static void main(String[] args) throws Exception {
        int listenPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        startServer(listenPort, false);
        System.out.println("[backend] listening on " + baseUrl() + " (Ctrl-C to stop)");
    }

    /**
     * Starts the server on 127.0.0.1:port if it is not running yet, and returns once it accepts
     * requests. If the port is already served by this backend (e.g. started from another class
     * loader), that one is used.
     */
    public static synchronized void start(int listenPort) {
        if (server != null) return;
        try {
            startServer(listenPort, true);
        } catch (BindException e) {
            if (!ping(listenPort)) throw new IllegalStateException("port " + listenPort + " is taken by something else", e);
            port = listenPort;
            System.out.println("[backend] already running on port " + listenPort);
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start on port " + listenPort, e);
        }
    }

    /** Stops the server, wherever it was started (state is kept until the next reset or start). */
    public static synchronized void stop() {
        if (server == null && ping(port)) {
            // Started from another class loader (another Robolectric sandbox): it stops itself.
            try {
                call("_test/stop");
            } catch (IllegalStateException closedBeforeItsAnswer) {
                // it may close before its answer is out
            }
            while (ping(port)) {
                Thread.yield();
            }
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    private static synchronized void startServer(final int listenPort, boolean daemon) throws IOException {
        if (store == null) store = new Store("http://127.0.0.1:" + listenPort + "/", Store.loadSeedText());
        if (!daemon) {
            bind(listenPort);
            return;
        }
        // The HTTP dispatcher thread takes the daemon flag of the thread that starts the server.
        final AtomicReference<IOException> failure = new AtomicReference<>();
        final CountDownLatch started = new CountDownLatch(1);
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bind(listenPort);
                } catch (IOException e) {
                    failure.set(e);
                } finally {
                    started.countDown();
                }
            }
        }, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure.get() != null) throw failure.get();
    }

    private static void bind(int listenPort) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", listenPort), 50);
        executor = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "backend-http");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", BackendServer::handle);
        http.start();
        server = http;
        port = listenPort;
        System.out.println("[backend] started on http://127.0.0.1:" + listenPort + "/");
    }

    /* ---------------------------------------------------------------- requests */

    /** A handler's answer: a JsonElement (sent as JSON, HTTP 200) or a Res. */
    interface Handler {
        Object handle(Store store, Req req) throws Exception;
    }

    static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            StringBuilder regex = new StringBuilder();
            Matcher m = Pattern.compile("\\{([a-z_]+)\\}").matcher(template);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+?)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    /** The path table; the first route whose template and method match answers. */
    static final class Router {
        final List<Route> routes = new ArrayList<>();

        void add(String method, String template, Handler handler) {
            routes.add(new Route(method, template, handler));
        }
    }

    static Res status(int code, JsonObject json) {
        return Res.json(code, json);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Res res;
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        path = Req.decode(path.startsWith("/") ? path.substring(1) : path);
        try {
            boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            String body = read(gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody());
            Req req = new Req(method, path, exchange.getRequestURI().getRawQuery(), body,
                    exchange.getRequestHeaders().getFirst("Content-Type"));
            res = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            res = Res.json(500, AppApi.error("Server error: " + e, "500"));
        }
        System.out.println("[backend] " + method + " /" + path + " -> " + res.code);
        exchange.getResponseHeaders().set("Content-Type", res.contentType);
        exchange.sendResponseHeaders(res.code, res.bytes.length == 0 ? -1 : res.bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(res.bytes);
        out.close();
    }

    static Res dispatch(Req req) throws Exception {
        boolean pathKnown = false;
        for (Route route : ROUTER.routes) {
            Matcher m = route.pattern.matcher(req.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals("*") && !route.method.equals(req.method)) continue;
            for (int i = 0; i < route.names.size(); i++) req.vars.put(route.names.get(i), Req.decode(m.group(i + 1)));
            Store current = store;
            Object answer;
            synchronized (current) {
                answer = route.handler.handle(current, req);
            }
            if (answer instanceof Res) return (Res) answer;
            JsonElement json = (JsonElement) answer;
            if (json.isJsonObject() && !json.getAsJsonObject().has("current_time_stamp") && !json.getAsJsonObject().has("detail")) {
                json.getAsJsonObject().addProperty("current_time_stamp", Store.stamp(Store.now()));
            }
            return Res.json(json);
        }
        if (!pathKnown && Pages.isGatewayPath(req.path)) return Pages.unpaid(req, null);
        if (pathKnown) return Res.json(405, AppApi.error(req.method + " is not allowed on /" + req.path, "405"));
        return Res.json(404, AppApi.error("No such path: /" + req.path, "404"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /* ---------------------------------------------------------------- for tests */

    /**
     * The last OTP made for each mobile number (10 digits), kept in the system properties so that
     * every class loader of this JVM sees the same map.
     */
    @SuppressWarnings("unchecked")
    static Map<String, String> otpLog() {
        synchronized (System.getProperties()) {
            Object map = System.getProperties().get("backend.otp.log");
            if (!(map instanceof Map)) {
                map = new ConcurrentHashMap<String, String>();
                System.getProperties().put("backend.otp.log", map);
            }
            return (Map<String, String>) map;
        }
    }

    static void recordOtp(String mobile, String otp) {
        otpLog().put(mobile, otp);
    }

    /** The last OTP the server made for the mobile number, or null. */
    public static String lastOtp(String mobile) {
        return otpLog().get(Store.normalizeMobile(mobile));
    }

    /**
     * Moves an order (the order id the app shows, or its parent order id) to a status: confirmed,
     * dispatched, delivered or cancelled.
     */
    public static void setOrderStatus(String orderId, String status) {
        call("_test/order_status?order_id=" + enc(orderId) + "&status=" + enc(status));
    }

    /** Overrides one app setting (a JSON value, e.g. "63" or "true") in the settings response. */
    public static void setSetting(String key, String jsonValue) {
        call("_test/setting?key=" + enc(key) + "&value=" + enc(jsonValue));
    }

    /** Drops everything the app has sent and reloads the seed. */
    public static void reset() {
        call("_test/reset");
    }

    static void resetStore() throws IOException {
        store = new Store(store == null ? baseUrl() : store.base, Store.loadSeedText());
        otpLog().clear();
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (IOException e) {
            return text;
        }
    }

    /** Runs a _test/ request: in process if this class loader serves, else over HTTP. */
    private static void call(String pathAndQuery) {
        try {
            if (server != null) {
                int q = pathAndQuery.indexOf('?');
                Req req = new Req("POST", q < 0 ? pathAndQuery : pathAndQuery.substring(0, q), q < 0 ? "" : pathAndQuery.substring(q + 1), "", null);
                Res res = dispatch(req);
                if (res.code != 200) throw new IllegalStateException(new String(res.bytes, StandardCharsets.UTF_8));
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + pathAndQuery).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().close();
            int code = connection.getResponseCode();
            if (code != 200) throw new IllegalStateException("backend " + pathAndQuery + " answered " + code);
        } catch (IOException e) {
            throw new IllegalStateException("backend not reachable on " + baseUrl(), e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean ping(int onPort) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + onPort + "/_test/ping").openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}

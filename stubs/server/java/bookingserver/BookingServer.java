// Stand-in for the app's booking web service, written for the tests and the start command.
// Starts an HTTP server on 127.0.0.1, routes every call of utils/Urls.java to its handler,
// decodes path segments and the `d` form field, and offers the test hooks (markPaid, data, config, requests).
package bookingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The booking web service stand-in. {@code BookingServer.start()} listens on a free port of
 * 127.0.0.1; {@link #url()} is the base to put into Urls.WSURL (and url()+"/" into Urls.AWSURL).
 */
public final class BookingServer {

    static final String VERSION = "Android v3.0";
    static final String DATA_FILE = "/bookingserver/booking-data.txt";

    private final Data data;
    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();

    private BookingServer(Data data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/svc";
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "booking-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        new StartApi(data, base).register(this);
        new AccountApi(data, base).register(this);
        new BrowseApi(data, base).register(this);
        new BookingApi(data, base).register(this);
        new OrderApi(data, base).register(this);
        new PushApi(data).register(this);
        get("img", false, 1, q -> Res.png(Formats.png(q.arg(0))));
    }

    /** Loads the data file, binds 127.0.0.1 on a free port and returns once listening. */
    public static BookingServer start() {
        try {
            BookingServer s = new BookingServer(Data.load(DATA_FILE));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The service base, e.g. http://127.0.0.1:PORT/svc (no trailing slash). */
    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The payment gateway's confirmation: marks the transaction paid. If its seats are still free it
     * is booked at once; otherwise it stays pending (paid) and the app can confirm it with new seats.
     */
    public void markPaid(String transId) {
        synchronized (data) {
            Data.Transaction t = data.transactions.get(Formats.toInt(transId, -1));
            if (t == null) throw new IllegalArgumentException("no transaction " + transId);
            if (t.status != Data.Status.PENDING || t.paid) return;
            t.paid = true;
            Data.Event e = data.events.get(t.eventId);
            if (data.seatsFree(e, data.levels.get(t.levelId), t.seatIds, t)) data.book(t);
        }
    }

    /** Users, transactions, devices and favourites, for assertions. */
    public Data data() {
        return data;
    }

    /** How many requests have reached this endpoint so far. */
    public synchronized int requests(String name) {
        return requests.getOrDefault(name, 0);
    }

    /** The live [config] section of the data file; tests may put values (see the data file). */
    public Map<String, String> config() {
        return data.config;
    }

    // ---- routing ------------------------------------------------------------------------------

    interface Handler {
        Res handle(Req q);
    }

    private static final class Route {
        String method;
        boolean versioned;
        int args;
        Handler handler;
    }

    /** A GET endpoint: {base}/name[/{ver}]/arg0/.../arg(n-1). */
    void get(String name, boolean versioned, int args, Handler h) {
        add("GET", name, versioned, args, h);
    }

    /** A POST endpoint without path arguments: {base}/name. */
    void post(String name, Handler h) {
        add("POST", name, false, 0, h);
    }

    private void add(String method, String name, boolean versioned, int args, Handler h) {
        Route r = new Route();
        r.method = method;
        r.versioned = versioned;
        r.args = args;
        r.handler = h;
        routes.put(name, r);
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = dispatch(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.status(500, "Internal Server Error");
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Res dispatch(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        if (!raw.startsWith("/svc/")) return Res.status(404, "Not found");
        List<String> seg = new ArrayList<>();
        for (String s : raw.substring(5).split("/")) if (!s.isEmpty()) seg.add(percentDecode(s));
        Route r = seg.isEmpty() ? null : routes.get(seg.get(0));
        if (r == null) return Res.status(404, "Not found");
        synchronized (this) {
            requests.merge(seg.get(0), 1, Integer::sum);
        }
        if (!r.method.equals(ex.getRequestMethod())) return Res.status(405, "Method not allowed");
        int first = r.versioned ? 2 : 1;
        if (seg.size() != first + r.args || (r.versioned && !seg.get(1).equals(VERSION)))
            return Res.status(404, "Not found");
        String failing = "," + data.config.getOrDefault("fail", "").replace(" ", "") + ",";
        if (failing.contains("," + seg.get(0) + ",")) return Res.status(503, "Service Unavailable");

        Req q = new Req();
        q.args = seg.subList(first, seg.size());
        q.query = parseForm(ex.getRequestURI().getRawQuery());
        q.body = readBody(ex.getRequestBody());
        synchronized (data) {
            return r.handler.handle(q);
        }
    }

    /** Decodes %XX escapes of one path segment as UTF-8 (a '+' stays a '+'). */
    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Parses "a=1&b=2" (query string or form body) with form decoding. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    // ---- request and answer -------------------------------------------------------------------

    static final class Req {
        List<String> args;
        Map<String, String> query;
        String body;

        String arg(int i) {
            return args.get(i);
        }

        int argInt(int i) {
            return Formats.toInt(args.get(i), -1);
        }

        String query(String key) {
            return query.getOrDefault(key, "");
        }

        /** The `d` form field split on '|' (a null element arrives as the text "null"). */
        String[] d() {
            String d = parseForm(body.trim()).get("d");
            return d == null ? new String[0] : d.split("\\|", -1);
        }
    }

    static final class Res {
        int status = 200;
        String type;
        byte[] body;
        String location;

        private static Res of(int status, String type, byte[] body) {
            Res r = new Res();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }

        static Res text(String s) {
            return of(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Res json(String s) {
            return of(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Res html(String s) {
            return of(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Res png(byte[] b) {
            return of(200, "image/png", b);
        }

        static Res redirect(String url) {
            Res r = of(302, "text/html; charset=utf-8", Formats.html("Redirect", url).getBytes(StandardCharsets.UTF_8));
            r.location = url;
            return r;
        }

        static Res status(int status, String text) {
            return of(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}

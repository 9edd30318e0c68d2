// Stand-in for the collector server that both SDKs upload to, which can't be had here.
// It speaks what ../shared/protocol.md describes, keeps what it receives under a folder and
// answers from that state and its clock.
package io.draveza.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Collector stand-in on 127.0.0.1. State lives under {@code dir}: {@code dir/<api key>/...} per
 * API key and session, plus an optional {@code dir/collector.properties} with the transport
 * settings {@code t, v, d} (defaults 0, 0, "ooo") and the capture settings {@code method, take}
 * (defaults 0, 0).
 */
public class Collector {
    private static final Pattern V1 = Pattern.compile("/v1/(?:analytics/)?enduser/([a-z_]+)(?:\\.json)?");
    private static final Pattern V2 = Pattern.compile("/v2/a/([^/]+)/(s/([^/]+)/([^/]+)(/c)?|g|v|o|i|sv/([^/]+))");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dir;
    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private PrintStream log;

    private Collector(File dir, int port) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Collector start(File dir) throws IOException {
        return start(dir, 0);
    }

    public static Collector start(File dir, int port) throws IOException {
        return new Collector(dir, port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs it standalone: args [dir] [port]; prints one line per request received. */
    public static void main(String[] args) {
        File dir = new File(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir") + "/collector");
        try {
            Collector collector = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8088);
            collector.log = System.out;
            System.out.println("collector stand-in at " + collector.baseUrl() + ", state in " + dir.getAbsolutePath());
            Thread.currentThread().join();
        } catch (IOException | InterruptedException e) {
            System.err.println("collector stand-in: " + e);
        }
    }

    public static List<String> actions(byte[] gzip) {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(new ByteArrayInputStream(gzip)), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) lines.add(line);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a gzip of action lines", e);
        }
        return lines;
    }

    /** The "t" of each action line; null for a line without one. */
    public static List<Integer> actionTypes(byte[] gzip) {
        List<Integer> types = new ArrayList<Integer>();
        for (String line : actions(gzip)) {
            Integer t = null;
            try {
                JsonObject action = new JsonParser().parse(line).getAsJsonObject();
                if (action.has("t")) t = action.get("t").getAsInt();
            } catch (RuntimeException e) {
                // kept as received; no type to list
            }
            types.add(t);
        }
        return types;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            Request request = Request.read(exchange);
            requests.add(request);
            if (log != null) {
                log.println(request);
                log.flush();
            }
            reply = answer(request);
            if (reply == null) {
                status = 404;
                reply = new JsonObject();
                reply.addProperty("error", "no such path: " + request.method + " " + request.path);
            }
        } catch (Exception e) {
            status = 500;
            reply = new JsonObject();
            reply.addProperty("error", String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private JsonObject answer(Request r) throws IOException {
        Matcher m = V1.matcher(r.path);
        if (m.matches()) return answerV1(m.group(1), r);
        m = V2.matcher(r.path);
        if (!m.matches()) return null;
        File key = new File(dir, safe(m.group(1)));
        JsonObject reply = new JsonObject();
        String what = m.group(2);
        if (m.group(3) != null) {
            File session = new File(new File(new File(key, "s"), safe(m.group(3))), safe(m.group(4)));
            if (m.group(5) == null) {
                write(new File(session, "open.json"), bytes(r.body));
                Properties settings = settings();
                reply.addProperty("syncTime", System.currentTimeMillis());
                JsonObject constants = new JsonObject();
                constants.addProperty("t", Integer.parseInt(settings.getProperty("t", "0").trim()));
                constants.addProperty("v", Integer.parseInt(settings.getProperty("v", "0").trim()));
                reply.add("transportConst", constants);
                JsonObject method = new JsonObject();
                method.addProperty("d", settings.getProperty("d", "ooo").trim());
                reply.add("transportMethod", method);
            } else {
                write(new File(session, "close.json"), bytes(r.fields.get("d")));
                byte[] gzip = r.files.get("f");
                int count = 0;
                if (gzip != null) {
                    write(new File(session, "af.gz"), gzip);
                    List<String> lines = actions(gzip);
                    write(new File(session, "actions.jsonl"), bytes(String.join("\n", lines) + "\n"));
                    count = lines.size();
                }
                reply.addProperty("result", "ok");
                reply.addProperty("actions", count);
            }
        } else if (what.equals("g")) {
            keep(new File(key, "g"), ".json", bytes(r.body));
            Properties settings = settings();
            reply.addProperty("method", Integer.parseInt(settings.getProperty("method", "0").trim()));
            reply.addProperty("take", Integer.parseInt(settings.getProperty("take", "0").trim()));
            reply.add("screenList", heldScreens(new File(key, "v")));
            reply.add("screenObjectList", heldObjects(new File(key, "o")));
        } else if (what.startsWith("sv/")) {
            keep(new File(new File(key, "sv"), safe(m.group(6))), ".txt", bytes(formText(r.fields)));
            reply.addProperty("result", "ok");
        } else {
            // v: screen image, o: object image, i: app icon; d and f kept under one number
            File folder = new File(key, what);
            String n = keep(folder, ".json", bytes(r.fields.get("d")));
            byte[] file = r.files.get("f");
            if (file != null) write(new File(folder, n + (what.equals("i") ? ".png" : ".jpg")), file);
            reply.addProperty("result", "ok");
            reply.addProperty("held", Integer.parseInt(n));
        }
        return reply;
    }

    private JsonObject answerV1(String name, Request r) throws IOException {
        String apiKey = r.fields.get("app_session[api_key]");
        File key = new File(dir, safe(apiKey == null ? "_" : apiKey));
        File sessions = new File(key, "sessions");
        JsonObject reply = new JsonObject();
        if (name.equals("sessions") && r.method.equals("POST")) {
            String id = UUID.randomUUID().toString();
            String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            File session = new File(sessions, id);
            write(new File(session, "token"), bytes(token));
            write(new File(session, "open.txt"), bytes(formText(r.fields)));
            reply.addProperty("id", id);
            reply.addProperty("access_token", token);
            JsonArray held = new JsonArray();
            for (String page : list(new File(key, "screens"))) {
                held.add(URLDecoder.decode(page.substring(0, page.length() - 4), "UTF-8"));
            }
            reply.add("screenshot_exist_app_views", held);
        } else if (name.equals("sessions")) {
            String token = r.fields.get("online_session[access_token]");
            String id = "_";
            for (String s : list(sessions)) {
                File f = new File(new File(sessions, s), "token");
                if (f.isFile() && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).equals(token)) id = s;
            }
            String n = keep(new File(sessions, id), ".txt", bytes(formText(r.fields)));
            int screens = keepScreenshots(new File(key, "screens"), r.fields.get("online_session[app_view_activity]"));
            reply.addProperty("result", "ok");
            reply.addProperty("session", id);
            reply.addProperty("updates", Integer.parseInt(n));
            reply.addProperty("screenshots", screens);
        } else {
            // crashes (the stacktrace among the fields), checkpoints, survey_results, ...
            String n = keep(new File(key, name), ".txt", bytes(formText(r.fields)));
            reply.addProperty("result", "ok");
            reply.addProperty("id", Integer.parseInt(n));
            reply.addProperty("count", Integer.parseInt(n));
        }
        return reply;
    }

    /**
     * Writes each page's screenshot (Base64 JPEG) of a 001 page map under the page's key (its
     * uniqueKey, else its key in the map); returns how many.
     */
    private static int keepScreenshots(File folder, String pageMap) throws IOException {
        if (pageMap == null) return 0;
        JsonElement parsed;
        try {
            parsed = new JsonParser().parse(pageMap);
        } catch (RuntimeException e) {
            return 0;
        }
        if (!parsed.isJsonObject()) return 0;
        int count = 0;
        for (Map.Entry<String, JsonElement> page : parsed.getAsJsonObject().entrySet()) {
            if (!page.getValue().isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> entry : page.getValue().getAsJsonObject().entrySet()) {
                String field = entry.getKey().toLowerCase();
                JsonElement value = entry.getValue();
                if ((field.contains("screenshot") || field.equals("encodedimage")) && value.isJsonPrimitive()
                        && value.getAsJsonPrimitive().isString() && !value.getAsString().isEmpty()) {
                    byte[] image;
                    try {
                        image = Base64.getMimeDecoder().decode(value.getAsString());
                    } catch (IllegalArgumentException e) {
                        image = bytes(value.getAsString());
                    }
                    JsonElement key = page.getValue().getAsJsonObject().get("uniqueKey");
                    String name = key != null && key.isJsonPrimitive() ? key.getAsString() : page.getKey();
                    write(new File(folder, URLEncoder.encode(name, "UTF-8").replace(".", "%2E") + ".jpg"), image);
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** screenList: one {a, r, f?} per distinct screen among the held screen images. */
    private static JsonArray heldScreens(File folder) throws IOException {
        Set<String> seen = new LinkedHashSet<String>();
        JsonArray list = new JsonArray();
        for (JsonObject d : heldJson(folder)) {
            JsonObject s = d.has("s") ? d.getAsJsonObject("s") : new JsonObject();
            if (!s.has("a") || !s.has("r")) continue;
            JsonObject screen = new JsonObject();
            screen.add("a", s.get("a"));
            screen.add("r", s.get("r"));
            if (s.has("f")) screen.add("f", s.get("f"));
            if (seen.add(screen.toString())) list.add(screen);
        }
        return list;
    }

    /** screenObjectList: per screen {a, f?}, the names {i} of the objects whose image is held. */
    private static JsonArray heldObjects(File folder) throws IOException {
        Map<String, JsonObject> screens = new LinkedHashMap<String, JsonObject>();
        for (JsonObject d : heldJson(folder)) {
            JsonObject s = d.has("s") ? d.getAsJsonObject("s") : new JsonObject();
            JsonObject o = d.has("o") ? d.getAsJsonObject("o") : new JsonObject();
            if (!s.has("a") || !o.has("i")) continue;
            JsonObject screen = new JsonObject();
            screen.add("a", s.get("a"));
            if (s.has("f")) screen.add("f", s.get("f"));
            JsonObject entry = screens.get(screen.toString());
            if (entry == null) {
                screens.put(screen.toString(), entry = screen);
                entry.add("o", new JsonArray());
            }
            JsonObject object = new JsonObject();
            object.add("i", o.get("i"));
            if (!entry.getAsJsonArray("o").contains(object)) entry.getAsJsonArray("o").add(object);
        }
        JsonArray list = new JsonArray();
        for (JsonObject screen : screens.values()) list.add(screen);
        return list;
    }

    /** The d parts kept in a folder whose image is held too, in the order received. */
    private static List<JsonObject> heldJson(File folder) throws IOException {
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<String> names = list(folder);
        names.sort((a, b) -> Integer.compare(number(a), number(b)));
        for (String name : names) {
            if (!name.endsWith(".json") || !new File(folder, name.replace(".json", ".jpg")).isFile()) continue;
            try {
                out.add(new JsonParser().parse(new String(Files.readAllBytes(new File(folder, name).toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (RuntimeException e) {
                // a d part that is no JSON object names no screen
            }
        }
        return out;
    }

    private Properties settings() throws IOException {
        Properties settings = new Properties();
        File file = new File(dir, "collector.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
        }
        return settings;
    }

    /** Writes data as the next number in folder; returns that number. */
    private static String keep(File folder, String suffix, byte[] data) throws IOException {
        int n = 1;
        for (String name : list(folder)) n = Math.max(n, number(name) + 1);
        write(new File(folder, n + suffix), data);
        return String.valueOf(n);
    }

    private static int number(String name) {
        try {
            return Integer.parseInt(name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.')));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> list(File folder) {
        String[] names = folder.list();
        List<String> list = names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data == null ? new byte[0] : data);
    }

    private static byte[] bytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    private static String safe(String name) {
        String s = name.replaceAll("[^A-Za-z0-9_-]", "_");
        return s.isEmpty() ? "_" : s;
    }

    private static String formText(Map<String, String> fields) throws IOException {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            out.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(f.getValue(), "UTF-8")).append('\n');
        }
        return out.toString();
    }

    public static class Request {
        public final String method, path;
        public final Map<String, String> fields;
        public final Map<String, byte[]> files;
        public final String body;
        private final Map<String, String> fileNames;

        private Request(String method, String path, Map<String, String> fields, Map<String, byte[]> files,
                        Map<String, String> fileNames, String body) {
            this.fileNames = fileNames;
            this.method = method;
            this.path = path;
            this.fields = Collections.unmodifiableMap(fields);
            this.files = Collections.unmodifiableMap(files);
            this.body = body;
        }

        static Request read(HttpExchange exchange) throws Exception {
            byte[] raw;
            try (InputStream in = exchange.getRequestBody()) {
                raw = in.readAllBytes();
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = new LinkedHashMap<String, String>();
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            Map<String, String> fileNames = new LinkedHashMap<String, String>();
            String body = null;
            String lower = type == null ? "" : type.toLowerCase();
            if (lower.startsWith("multipart/")) {
                FileItemIterator parts = new FileUpload().getItemIterator(new UploadContext() {
                    // the multipart body already read, as commons-fileupload asks for it
                    public String getCharacterEncoding() { return "UTF-8"; }
                    public String getContentType() { return type; }
                    public int getContentLength() { return raw.length; }
                    public long contentLength() { return raw.length; }
                    public InputStream getInputStream() { return new ByteArrayInputStream(raw); }
                });
                while (parts.hasNext()) {
                    FileItemStream part = parts.next();
                    byte[] data;
                    try (InputStream in = part.openStream()) {
                        data = in.readAllBytes();
                    }
                    if (part.isFormField()) fields.put(part.getFieldName(), new String(data, StandardCharsets.UTF_8));
                    else {
                        files.put(part.getFieldName(), data);
                        fileNames.put(part.getFieldName(), part.getName());
                    }
                }
            } else {
                String text = new String(raw, StandardCharsets.UTF_8);
                String trimmed = text.trim();
                if (lower.contains("json") || trimmed.startsWith("{") || trimmed.startsWith("[")) {
                    body = text;
                } else if (!trimmed.isEmpty()) {
                    for (String pair : trimmed.split("&")) {
                        int eq = pair.indexOf('=');
                        fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), fields, files, fileNames, body);
        }

        /** The log line: method, path, fields, file parts with sizes, af.gz action types. */
        @Override
        public String toString() {
            StringBuilder line = new StringBuilder(method).append(' ').append(path);
            for (Map.Entry<String, String> f : fields.entrySet()) {
                line.append(' ').append(f.getKey()).append('=').append(shorten(f.getValue()));
            }
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                byte[] data = f.getValue();
                line.append(' ').append(f.getKey()).append('=').append(fileNames.get(f.getKey()))
                        .append(" (").append(data.length).append(" bytes)");
                if (data.length > 2 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b) {
                    try {
                        line.append(" types=").append(actionTypes(data));
                    } catch (IllegalArgumentException e) {
                        line.append(" (bad gzip)");
                    }
                }
            }
            if (body != null) line.append(" body=").append(shorten(body));
            return line.toString();
        }

        private static String shorten(String value) {
            String v = value.replace('\n', ' ');
            return v.length() <= 120 ? v : v.substring(0, 100) + "...(" + v.length() + " chars)";
        }
    }
}

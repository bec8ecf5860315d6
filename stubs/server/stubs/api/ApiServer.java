// Stand-in for the vendor's web API that the app's tests and start command run in-process on
// 127.0.0.1. Written for this project from the app's client code; not the vendor's code.
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small HTTP server for the vendor API routes the app calls (login, study log, lecture report,
 * answer upload, category upload). It keeps what it receives for tests to inspect.
 */
public final class ApiServer implements AutoCloseable {
    private static final String JSON_TRUE = "{\"result\":\"true\"}";
    private static final String[] CATEGORY_FIELDS = {"id", "main_title", "sub_title", "cate_color"};
    private static final Pattern BOUNDARY = Pattern.compile("(?i);\\s*boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private final HttpServer server =
            HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> studyLogs = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> lectures = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> categories = new ConcurrentHashMap<>();
    private final AtomicInteger nextCategory = new AtomicInteger(1);

    /** One multipart part: its file name (null if none) and raw bytes. */
    private record Part(String fileName, byte[] data) {
        /** The body as UTF-8 text. */
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private ApiServer() throws IOException {
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Binds a free port on 127.0.0.1 and starts serving.
     *
     * @return the running server
     * @throws IOException if no port can be bound
     */
    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer();
        api.server.start();
        return api;
    }

    /** @return the base address, e.g. {@code http://127.0.0.1:43123} */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops serving at once. */
    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Adds (or replaces) an unpaid account. */
    public void register(String id, String password) {
        passwords.put(id, password);
    }

    /** Marks a registered account paid; throws IllegalArgumentException for an unknown ID. */
    public void markPaid(String id) {
        if (!passwords.containsKey(id)) {
            throw new IllegalArgumentException("not registered: " + id);
        }
        paid.add(id);
    }

    /** @return a copy of every study-log request's fields, in arrival order */
    public List<Map<String, String>> studyLogs() {
        return List.copyOf(studyLogs);
    }

    /** @return a copy of every lecture report's fields, in arrival order */
    public List<Map<String, String>> lectures() {
        return List.copyOf(lectures);
    }

    /** @return a copy of the uploaded answer files, keyed "mb_id/cate_no/list_no/data_idx" */
    public Map<String, byte[]> answers() {
        return Map.copyOf(answers);
    }

    /** @return a copy of the categories by cate_no: id, titles, cate_color, cate_thum */
    public Map<String, Map<String, String>> categories() {
        return Map.copyOf(categories);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestMethod().equals("POST") ? ex.getRequestURI().getPath() : "";
            byte[] body = ex.getRequestBody().readAllBytes();
            String reply = switch (path) {
                case "/app/mp/members.php" -> login(form(body));
                case "/app/study_log.php" -> store(studyLogs, form(body));
                case "/app/mp/api/lecture_rec.php" -> store(lectures, form(body));
                case "/app/mp/api/qa_upload.php" -> qaUpload(multipart(ex, body));
                case "/app/mp/api/category_upload.php" -> categoryUpload(multipart(ex, body));
                default -> null;
            };
            send(ex, reply == null ? 404 : 200, reply == null ? "not found" : reply);
        } catch (RuntimeException e) {
            send(ex, 400, "error: bad request");
        } finally {
            ex.close();
        }
    }

    private static String store(List<Map<String, String>> list, Map<String, String> fields) {
        list.add(fields);
        return JSON_TRUE;
    }

    private String login(Map<String, String> f) {
        String id = f.get("ID");
        String password = id == null ? null : passwords.get(id);
        String error = !"login".equals(f.get("do")) ? "unknown_do"
                : password == null ? "id_not_exist"
                : !password.equals(f.get("PW")) ? "pw_incorrect"
                : !paid.contains(id) ? "not_paid" : null;
        return error == null ? JSON_TRUE : "{\"result\":\"false\",\"error\":\"" + error + "\"}";
    }

    private String qaUpload(Map<String, Part> parts) {
        String missing =
                firstMissing(parts, "mb_id", "cate_no", "list_no", "data_idx", "wr_date", "mp3");
        if (missing != null) {
            return "error: missing " + missing;
        }
        String key = String.join("/", parts.get("mb_id").text(), parts.get("cate_no").text(),
                parts.get("list_no").text(), parts.get("data_idx").text());
        answers.put(key, parts.get("mp3").data());
        return "OK";
    }

    private String categoryUpload(Map<String, Part> parts) {
        boolean edit = parts.containsKey("mode") && parts.get("mode").text().equals("edit");
        String thumb = parts.containsKey("cate_thum") ? parts.get("cate_thum").fileName() : null;
        String missing = firstMissing(parts, CATEGORY_FIELDS);
        // An edit names its category; a new one needs a file part with a file name.
        if (missing == null && (edit ? !parts.containsKey("cate_no") : thumb == null)) {
            missing = edit ? "cate_no" : "cate_thum";
        }
        if (missing != null) {
            return "error: missing " + missing;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : CATEGORY_FIELDS) {
            fields.put(field, parts.get(field).text());
        }
        String no = edit ? parts.get("cate_no").text() : "" + nextCategory.getAndIncrement();
        // An edit of an unknown category stores nothing; without a file it keeps the old name.
        Map<String, String> saved = categories.compute(no, (k, old) -> {
            if (old == null && edit) {
                return null;
            }
            fields.put("cate_thum", thumb != null ? thumb : old.get("cate_thum"));
            return Map.copyOf(fields);
        });
        return saved != null ? "OK" : "error: unknown cate_no " + no;
    }

    private static String firstMissing(Map<String, Part> parts, String... names) {
        return Arrays.stream(names).filter(n -> !parts.containsKey(n)).findFirst().orElse(null);
    }

    /** Decodes an application/x-www-form-urlencoded body, keeping empty values. */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Splits a multipart/form-data body into parts by name, working on bytes. */
    private static Map<String, Part> multipart(HttpExchange ex, byte[] body) {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(String.valueOf(contentType));
        if (!boundary.find()) {
            return Map.of(); // every part counts as missing
        }
        byte[] next = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0);
        // Each delimiter is followed by "--" (end of body) or by a part's headers.
        while (pos >= 0 && pos + next.length < body.length && body[pos + next.length - 2] != '-') {
            // A truncated body makes the copy or the String below throw, which is answered 400.
            int headEnd = indexOf(body, blank, pos);
            int end = indexOf(body, next, headEnd + 4);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(head);
            Matcher fileName = FILE_NAME.matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null, data));
            }
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = from; i <= data.length - target.length; i++) {
            if (Arrays.equals(data, i, i + target.length, target, 0, target.length)) {
                return i;
            }
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        String type = reply.startsWith("{") ? "application/json" : "text/plain";
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

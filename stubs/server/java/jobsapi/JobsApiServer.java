/*
 * Stand-in for the app's jobs backend (the hosts jobs-api.example, jobsapi.example, backend.example,
 * api.jobsapp.example and api.example in the app are all this one backend). Listens on 127.0.0.1 only
 * and answers every path the app calls, ignoring the host name. Jobs, offices (company data), career
 * resources and SMS settings come from a JSON data file; members, keywords, read flags, action logs
 * and applications are kept in memory, and every answer is computed from that state.
 */
package jobsapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class JobsApiServer {

    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final File filesDir;

    // data file content (read-only after loading)
    private final JsonObject company;
    private final JsonArray offices;
    private final JsonArray careers;
    private final JsonObject sms;
    private final List<JsonObject> jobs = new ArrayList<>();
    private final List<Long> jobMillis = new ArrayList<>();

    // in-memory state, guarded by this
    private final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
    private final Map<String, Set<String>> readJobs = new HashMap<>();
    private final List<Map<String, String>> applications = new ArrayList<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private int nextMemberId = 1;

    private JobsApiServer(int port, File dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        company = data.has("company") ? data.getAsJsonObject("company") : new JsonObject();
        offices = data.has("offices") ? data.getAsJsonArray("offices") : new JsonArray();
        careers = data.has("careers") ? data.getAsJsonArray("careers") : new JsonArray();
        sms = data.has("sms") ? data.getAsJsonObject("sms") : new JsonObject();
        if (data.has("jobs")) {
            for (JsonElement e : data.getAsJsonArray("jobs")) {
                addJob(e.getAsJsonObject());
            }
        }
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "jobsapi-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port) with the given data file. */
    public static JobsApiServer start(int port, File dataFile) throws IOException {
        JobsApiServer s = new JobsApiServer(port, dataFile);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Args: port (default 0), data file (default stubs/server/data/jobs.json). Runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data/jobs.json");
        JobsApiServer s = start(port, data);
        System.out.println("jobs API stand-in listening on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    /** Adds a job after the served ones, as the backend gains a new posting. */
    public synchronized void addJob(JsonObject job) {
        jobs.add(job);
        jobMillis.add(Instant.parse(str(job, "dateenter")).toEpochMilli());
    }

    // ---- read-only views for tests ----

    public synchronized List<Map<String, String>> applications() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> a : applications) {
            copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(a)));
        }
        return Collections.unmodifiableList(copy);
    }

    public synchronized List<Map<String, String>> logs() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> l : logs) {
            copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(l)));
        }
        return Collections.unmodifiableList(copy);
    }

    /** The member's fields ("keywords" is a List<String>), or null when unknown. */
    public synchronized Map<String, Object> member(String userId) {
        Map<String, Object> m = members.get(userId);
        return m == null ? null : Collections.unmodifiableMap(copyMember(m));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            if ("GET".equals(method) && is(p, "files", null)) {
                serveFile(ex, p[1]);
                return;
            }
            Map<String, String> form = "POST".equals(method)
                    ? parseForm(readBody(ex.getRequestBody())) : Collections.<String, String>emptyMap();
            Object answer;
            synchronized (this) {
                answer = route(method, p, form);
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", failure());
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer);
            }
        } catch (RuntimeException e) {
            // bad number, bad log_data JSON, ...
            send(ex, 400, "application/json; charset=utf-8", failure());
        } finally {
            ex.close();
        }
    }

    private Object route(String method, String[] p, Map<String, String> form) {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        if (post && is(p, "app", "addmember")) return addMember(form);
        if (get && is(p, "api", "location", null)) return location();
        if (get && is(p, "api", "sms-settings", null)) return sms;
        if (get && is(p, "admin", "company", "count", null)) return map("total", jobs.size());
        if (get && is(p, "app", "jobs", "isnew", null, null)) return map("job_count", jobsAfter(Long.parseLong(p[4])));
        if (get && is(p, "jobs", null, null)) return page(Integer.parseInt(p[2]));
        if (get && is(p, "app", "user", "info", null)) return userInfo(p[3]);
        if (post && is(p, "app", "updatemember", null)) return updateMember(p[2], form);
        if (get && is(p, "app", "user", "matches", null)) return matches(p[3]);
        if (get && is(p, "app", "jobs", "read", null, null)) return markRead(p[3], p[4]);
        if (get && is(p, "api", "career-resources", null)) return careers();
        if (post && is(p, "api", "log-action")) return logAction(form);
        if (post && is(p, "api", "log-action", "multiple")) return logMultiple(form);
        if (post && is(p, "v2", "mail", "send")) return apply(form);
        return null;
    }

    // ---- answers ----

    private Object addMember(Map<String, String> form) {
        String id = String.valueOf(nextMemberId++);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", id);
        m.put("first_name", "");
        m.put("last_name", "");
        m.put("email", "");
        m.put("phone", "");
        m.put("keywords", new ArrayList<String>());
        setFields(m, form);
        m.put("app_token", "token-" + id);
        members.put(id, m);
        readJobs.put(id, new HashSet<String>());
        return map("success", true, "user_id", id, "app_token", m.get("app_token"));
    }

    private Object location() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", str(company, "name"));
        data.put("company_id", str(company, "company_id"));
        data.put("channel", str(company, "channel"));
        if (offices.size() > 0) {
            data.put("company_details", offices);
        }
        return map("success", true, "data", data);
    }

    private int jobsAfter(long millis) {
        int count = 0;
        for (long t : jobMillis) {
            if (t > millis) {
                count++;
            }
        }
        return count;
    }

    private Object page(int page) {
        int from = page * PAGE_SIZE;
        if (page < 0 || from >= jobs.size()) {
            return new ArrayList<JsonObject>();
        }
        return new ArrayList<>(jobs.subList(from, Math.min(from + PAGE_SIZE, jobs.size())));
    }

    private Object userInfo(String userId) {
        Map<String, Object> m = members.get(userId);
        if (m == null) {
            return failure();
        }
        Map<String, Object> item = copyMember(m);
        item.remove("password");
        return map("success", true, "member_item", item);
    }

    private Object updateMember(String userId, Map<String, String> form) {
        Map<String, Object> m = members.get(userId);
        if (m == null) {
            return failure();
        }
        setFields(m, form);
        return map("success", true);
    }

    @SuppressWarnings("unchecked")
    private Object matches(String userId) {
        Map<String, Object> m = members.get(userId);
        if (m == null) {
            return failure();
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonObject job : jobs) {
            String title = str(job, "job_title").toLowerCase(Locale.ROOT);
            String desc = str(job, "job_desc").toLowerCase(Locale.ROOT);
            for (String keyword : (List<String>) m.get("keywords")) {
                String k = keyword.toLowerCase(Locale.ROOT);
                if (title.contains(k) || desc.contains(k)) {
                    String jobId = str(job, "job_id");
                    found.add(map("job_id", jobId, "read", readJobs.get(userId).contains(jobId)));
                    break;
                }
            }
        }
        return map("success", true, "jobs", found, "match_count", found.size());
    }

    private Object markRead(String userId, String jobId) {
        if (!members.containsKey(userId)) {
            return failure();
        }
        readJobs.get(userId).add(jobId);
        return map("success", true);
    }

    private Object careers() {
        JsonArray out = new JsonArray();
        for (JsonElement e : careers) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String name = str(c, "filename");
            if (!name.startsWith("http")) {
                c.addProperty("filename", "http://127.0.0.1:" + port() + "/files/" + name);
            }
            out.add(c);
        }
        return out;
    }

    private Object logAction(Map<String, String> form) {
        addLog(new LinkedHashMap<>(form));
        return map("success", true);
    }

    private Object logMultiple(Map<String, String> form) {
        JsonObject data = GSON.fromJson(form.get("log_data"), JsonObject.class);
        if (data == null) {
            throw new IllegalArgumentException("no log_data");
        }
        JsonArray actions = data.has("actions") ? data.getAsJsonArray("actions") : new JsonArray();
        for (JsonElement e : actions) {
            Map<String, String> log = new LinkedHashMap<>();
            log.put("company_id", str(data, "company_id"));
            log.put("user_id", str(data, "user_id"));
            log.put("timestamp", str(e.getAsJsonObject(), "timestamp"));
            log.put("action", str(e.getAsJsonObject(), "action"));
            addLog(log);
        }
        return map("success", true);
    }

    private void addLog(Map<String, String> log) {
        logs.add(log);
        System.out.println("log: " + line(log));
    }

    private Object apply(Map<String, String> form) {
        Map<String, String> application = new LinkedHashMap<>(form);
        applications.add(application);
        System.out.println("application: " + line(application));
        return map("success", true);
    }

    // ---- helpers ----

    /** Stores the posted fields; "keywords" (comma-separated) replaces the list, the id stays. */
    private static void setFields(Map<String, Object> m, Map<String, String> form) {
        for (Map.Entry<String, String> e : form.entrySet()) {
            if ("keywords".equals(e.getKey())) {
                List<String> keywords = new ArrayList<>();
                for (String k : e.getValue().split(",")) {
                    if (!k.trim().isEmpty()) {
                        keywords.add(k.trim());
                    }
                }
                m.put("keywords", keywords);
            } else if (!"user_id".equals(e.getKey())) {
                m.put(e.getKey(), e.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copyMember(Map<String, Object> m) {
        Map<String, Object> copy = new LinkedHashMap<>(m);
        copy.put("keywords", Collections.unmodifiableList(new ArrayList<>((List<String>) m.get("keywords"))));
        return copy;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(filesDir, name);
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !file.isFile()) {
            send(ex, 404, "application/json; charset=utf-8", failure());
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, Object answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes an application/x-www-form-urlencoded body, keeping the field order. */
    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /** True when the path segments equal the pattern; null in the pattern matches any segment. */
    private static boolean is(String[] path, String... pattern) {
        if (path.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (pattern[i] != null && !pattern[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> failure() {
        return map("success", false);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String line(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}

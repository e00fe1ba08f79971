// Stand-in for the app's REST backend (the portal): a small HTTP server on 127.0.0.1 that keeps its
// data in memory, seeded from stubs/portal/seed.json. Route groups live in their own classes.
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Portal {

    /** One route: gets the parsed request, answers with a Reply. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger(100);
    private final JsonObject state = new JsonObject();
    private final Path seed;
    private final Path seedUploads;
    final Path uploads;
    final Path incoming;
    private ServerSocket server;

    private Portal() throws IOException {
        seed = Paths.get(System.getProperty("portal.seed", "stubs/portal/seed.json"));
        reset();
        seedUploads = seed.toAbsolutePath().getParent().resolve("uploads");
        Path temp = Files.createTempDirectory("portal");
        uploads = Files.createDirectories(temp.resolve("uploads"));
        incoming = Files.createDirectories(temp.resolve("incoming"));

        UserRoutes.register(this);
        SocietyRoutes.register(this);
        MessageRoutes.register(this);
        PollRoutes.register(this);
        ComplaintRoutes.register(this);
        WorkerRoutes.register(this);
        BillRoutes.register(this);
        OrderRoutes.register(this);
    }

    /** Starts a portal on the given port of 127.0.0.1 (0 picks a free one). */
    public static Portal start(int port) throws IOException {
        Portal portal = new Portal();
        portal.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(portal::acceptLoop, "portal-accept");
        accept.setDaemon(true);
        accept.start();
        return portal;
    }

    public int port() {
        return server.getLocalPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() throws IOException {
        server.close();
    }

    // ---- routes ----

    /**
     * Registers a route by its path after /api/, e.g. "users/login". A path ending in "/" (e.g.
     * "users/update_user/") matches every path under it; the rest is the request's pathArg.
     */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    // ---- state ----

    /** Puts the state back to the seed and forgets every OTP. */
    public synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            JsonObject fresh = new Gson().fromJson(reader, JsonObject.class);
            for (String key : fresh.keySet().toArray(new String[0])) {
                state.add(key, fresh.get(key));
            }
            for (String key : state.keySet().toArray(new String[0])) {
                if (!fresh.has(key)) {
                    state.remove(key);
                }
            }
        }
        otps.clear();
    }

    /** The whole in-memory state: one key per collection, as in seed.json. */
    public JsonObject state() {
        return state;
    }

    /** A collection of the state (made empty when missing); changes to it are kept. */
    public JsonArray table(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The row of a collection whose _id.$id is the given id, or null. */
    public JsonObject find(String table, String id) {
        for (JsonElement row : table(table)) {
            if (row.isJsonObject() && id != null && id.equals(id(row.getAsJsonObject()))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The first row of a collection whose string field equals the value, or null. */
    public JsonObject findBy(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonElement v = row.isJsonObject() ? row.getAsJsonObject().get(field) : null;
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new unique id such as "U101". */
    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    /** The $id of a row's _id (or of an {"$id":...} object itself), or null. */
    public static String id(JsonObject row) {
        JsonElement id = row.has("_id") ? row.get("_id") : row;
        if (id.isJsonObject() && id.getAsJsonObject().has("$id")) {
            return id.getAsJsonObject().get("$id").getAsString();
        }
        return null;
    }

    /** {"$id": id}, the form ids take in the app's JSON. */
    public static JsonObject ref(String id) {
        JsonObject ref = new JsonObject();
        ref.addProperty("$id", id);
        return ref;
    }

    // ---- OTPs ----

    /** Makes six random digits for a target (mobile, email, ...) and prints them as the SMS/mail. */
    public synchronized String sendOtp(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(target, code);
        System.out.println("OTP " + target + " " + code);
        return code;
    }

    /** The current OTP of a target, or null. */
    public synchronized String otp(String target) {
        return otps.get(target);
    }

    /** The target whose current OTP is the given code, or null. */
    public synchronized String otpTarget(String code) {
        for (Map.Entry<String, String> e : otps.entrySet()) {
            if (e.getValue().equals(code)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** True when the code is the target's current OTP; a matched OTP is used up. */
    public synchronized boolean verifyOtp(String target, String code) {
        if (code != null && code.equals(otps.get(target))) {
            otps.remove(target);
            return true;
        }
        return false;
    }

    // ---- files ----

    /**
     * Moves an uploaded file into the served uploads under a folder (e.g. "user" or
     * "worker/profile-photo") and returns the stored file name, served at /uploads/<folder>/<name>.
     */
    public String save(Request.Upload upload, String folder) throws IOException {
        Path dir = Files.createDirectories(uploads.resolve(folder));
        String name = newId("f") + "_" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.move(upload.path, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        return name;
    }

    private Path storedFile(String rest) {
        for (Path base : new Path[]{uploads, seedUploads}) {
            Path file = base.resolve(rest).normalize();
            if (file.startsWith(base) && Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "portal-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(15000);
            InputStream in = s.getInputStream();
            Request request = Request.read(in, this);
            Reply reply = request == null ? null : dispatch(request);
            if (reply != null) {
                System.out.println("portal: " + request.method + " " + request.target + " -> " + reply.code);
                write(s.getOutputStream(), reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Reply dispatch(Request request) throws IOException {
        String path = request.path;
        for (String prefix : new String[]{"/uploads/", "/temp/uploads/"}) {
            if (path.startsWith(prefix)) {
                Path file = storedFile(path.substring(prefix.length()));
                if (file == null) {
                    return Reply.json(404, Reply.errorBody("File not found"));
                }
                String type = URLConnection.guessContentTypeFromName(file.toString());
                return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
            }
        }
        if (!path.startsWith("/api/")) {
            return Reply.json(404, Reply.errorBody("Not found"));
        }
        String key = path.substring("/api/".length());
        String match = routes.containsKey(key) ? key : null;
        if (match == null) {
            for (String r : routes.keySet()) {
                if (r.endsWith("/") && key.startsWith(r) && (match == null || r.length() > match.length())) {
                    match = r;
                }
            }
        }
        Route route = match == null ? null : routes.get(match);
        if (route == null) {
            return Reply.json(404, Reply.errorBody("Unknown route " + key));
        }
        request.pathArg = key.substring(match.length());
        try {
            synchronized (this) {
                return route.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.json(500, Reply.errorBody(String.valueOf(e)));
        }
    }

    private static void write(OutputStream out, Reply reply) throws IOException {
        String head = "HTTP/1.1 " + reply.code + " " + (reply.code < 300 ? "OK" : reply.code == 404 ? "Not Found" : "Error")
                + "\r\nContent-Type: " + reply.contentType
                + "\r\nContent-Length: " + reply.body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }
}

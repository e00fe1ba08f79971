// Stand-in for the app's REST backend: one parsed HTTP request. The app often sends its query
// values unencoded (raw spaces included), so the request line is read leniently.
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** A file part of a multipart body, stored in the portal's temp folder. */
    public static class Upload {
        public final String filename;
        public final Path path;

        Upload(String filename, Path path) {
            this.filename = filename;
            this.path = path;
        }
    }

    public final String method;
    /** The raw request target, e.g. "/api/users/getuserdata?id=U1". */
    public final String target;
    /** The decoded path, e.g. "/api/users/getuserdata". */
    public final String path;
    /** For a route registered with a trailing slash: the rest of the path after it. */
    public String pathArg = "";
    /** Query parameters, then form and multipart text fields; keys kept as sent (e.g. "status[0]"). */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Header values by lower-case name. */
    public final Map<String, String> headers = new HashMap<>();
    /** Multipart file parts by field name. */
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** The JSON body, or null. */
    public JsonElement json;
    public byte[] body = new byte[0];

    private Request(String method, String target) {
        this.method = method;
        this.target = target;
        int q = target.indexOf('?');
        this.path = decode(q < 0 ? target : target.substring(0, q), false);
        if (q >= 0) {
            parseQuery(target.substring(q + 1));
        }
    }

    /** A parameter: from the query or form fields, else a top-level member of a JSON object body. */
    public String param(String name) {
        String value = params.get(name);
        if (value == null && json != null && json.isJsonObject()) {
            JsonElement member = json.getAsJsonObject().get(name);
            if (member != null && member.isJsonPrimitive()) {
                value = member.getAsString();
            }
        }
        return value;
    }

    /** The values of name[0], name[1], ... in order (empty when there are none). */
    public List<String> list(String name) {
        List<String> values = new ArrayList<>();
        for (int i = 0; params.containsKey(name + "[" + i + "]"); i++) {
            values.add(params.get(name + "[" + i + "]"));
        }
        return values;
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    static Request read(InputStream raw, Portal portal) throws IOException {
        InputStream in = new BufferedInputStream(raw);
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        int space = line.indexOf(' ');
        Request request = new Request(line.substring(0, space),
                line.substring(space + 1).replaceFirst(" HTTP/[0-9.]+$", ""));
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        String length = request.header("content-length");
        if (length != null) {
            request.body = in.readNBytes(Integer.parseInt(length));
        }
        request.parseBody(portal.incoming);
        return request;
    }

    private void parseBody(Path incoming) throws IOException {
        String type = headers.getOrDefault("content-type", "").toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(headers.get("content-type"));
            if (m.find()) {
                parseMultipart(m.group(1), incoming);
            }
        } else if (text.startsWith("{") || text.startsWith("[")) {
            try {
                json = new Gson().fromJson(text, JsonElement.class);
            } catch (JsonSyntaxException e) {
                json = null;
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(text);
        }
    }

    private void parseQuery(String query) {
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq), true),
                        eq < 0 ? "" : decode(pair.substring(eq + 1), true));
            }
        }
    }

    private void parseMultipart(String boundary, Path incoming) throws IOException {
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0);
        while (pos >= 0) {
            int start = pos + next.length - 2;
            if (start + 1 >= body.length || body[start] == '-') {
                break; // the closing "--boundary--"
            }
            start += 2; // the CRLF after the boundary
            int end = indexOf(body, next, start);
            int headEnd = indexOf(body, blank, start);
            if (end < 0 || headEnd < 0 || headEnd > end) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, end);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename != null) {
                Path file = Files.write(Files.createTempFile(incoming, "part", ""), content);
                files.put(name, new Upload(filename, file));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Decodes %XX (and + as a space when asked) where present; other text is kept as it came. */
    static String decode(String s, boolean plus) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.writeBytes(plain.toString().getBytes(StandardCharsets.UTF_8));
                plain.setLength(0);
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                plain.append(plus && c == '+' ? ' ' : c);
            }
        }
        out.writeBytes(plain.toString().getBytes(StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.UTF_8).replaceFirst("\r$", "");
    }
}

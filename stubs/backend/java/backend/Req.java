// Part of the stand-in backend (not the real server): one incoming request as the handlers see it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {

    /** One part of a multipart/form-data body; filename is null for a plain field. */
    public record Part(String name, String filename, String contentType, byte[] data) {
        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> pathParams;
    public final Map<String, String> query;
    public final Headers headers;
    public final byte[] body;
    public final String contentType;
    /** The body parsed as JSON, or null when it is empty or not JSON. */
    public final JsonElement json;
    /** The X-Base-Token, when it is valid, and its user (live, with password); null otherwise. */
    public final String token;
    public final JsonObject user;

    Req(String method, String path, Map<String, String> pathParams, Map<String, String> query, Headers headers,
        byte[] body, String token, JsonObject user) {
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.contentType = header("Content-Type");
        this.token = token;
        this.user = user;
        JsonElement parsed = null;
        if (body.length > 0 && !contentType.startsWith("multipart/")) {
            try {
                parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException notJson) {
                // left null
            }
        }
        this.json = parsed;
    }

    /** A request header, or "" when absent. */
    public String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    /** The JSON body as an object (empty when it is not one). */
    public JsonObject obj() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** A field of the JSON body as text, or "" when absent or null. */
    public String str(String field) {
        JsonElement e = obj().get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The logged-in user's id, or null. */
    public String userId() {
        return user == null ? null : user.get("userId").getAsString();
    }

    /** The parts of a multipart/form-data body by name (empty for any other body). */
    public Map<String, Part> parts() {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!contentType.startsWith("multipart/") || !bm.find()) {
            return parts;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = headerParam(head, "(?i);\\s*name=\"([^\"]*)\"");
            parts.put(name, new Part(name, headerParam(head, "(?i)filename=\"([^\"]*)\""),
                    headerParam(head, "(?im)^content-type:\\s*(\\S+)"), Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

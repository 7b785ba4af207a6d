package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in backend routes for the bridge device jobs: OCR, meetings, downloads (issue 4). Not the real server.
 * Also the plain stand-in for Baidu's idcard OCR at the ocrHost setting: it checks the access token the
 * baiduOcr route issued and answers in Baidu's shape from the image it gets. Debian's tesseract (chi_sim)
 * reads the card's text, the fields come from the card's labels in it, and image_status tells the
 * image's brightness.
 * Downloads: a small file host serves the stored uploads, see startFileHost.
 */
final class DeviceApi {
    private DeviceApi() {
    }

    /** The labels on an ID card's front, each the name of its field in words_result. */
    private static final List<String> CARD_LABELS = List.of("姓名", "性别", "民族", "出生", "住址", "公民身份号码");

    /** Base URL of the file host, http://127.0.0.1:<port>. */
    static volatile String fileHost;

    static void register(Backend b) {
        startFileHost(b);
        b.route("POST", "/mobile/api/system/third/token/baidu/ocr", r -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            b.array("deviceOcrTokens").add(token);
            return Map.of("token", token);
        });
        b.route("POST", "/rest/2.0/ocr/v1/idcard", r -> idcard(b, r));

        b.route("POST", "/api/video/conference/conference/verify/auth", r -> {
            JsonObject room = room(b, "code", r.str("code"));
            if (!room.get("password").getAsString().equals(r.str("password"))) {
                throw new ApiError(501, "会议密码错误");
            }
            return Map.of("roomId", room.get("roomId").getAsString());
        });
        // The meeting's broadcasts (MainApplication.MyReceiver) name the room by roomId; the conference
        // calls carry it under "code".
        b.route("POST", "/mobile/api/notice/conference/room/into/confirm", r -> join(room(b, "roomId", r.str("roomId")), r));
        b.route("POST", "/api/video/conference/conference/enter/room", r -> join(room(b, "roomId", r.str("code")), r));
        b.route("POST", "/mobile/api/notice/conference/room/out/active", r -> leave(room(b, "roomId", r.str("roomId")), r));
        b.route("POST", "/api/video/conference/conference/leave/room", r -> leave(room(b, "roomId", r.str("code")), r));
        b.route("POST", "/mobile/api/notice/conference/room/dissolve", r -> close(room(b, "roomId", r.str("roomId")), "dissolved"));
        b.route("POST", "/api/video/conference/conference/dismiss/room", r -> close(room(b, "roomId", r.str("code")), "dismissed"));
        b.route("POST", "/api/video/conference/conference/record/room/presenter", r -> {
            JsonObject room = room(b, "roomId", r.str("code"));
            if (!room.getAsJsonArray("members").contains(new JsonPrimitive(r.userId()))) {
                throw ApiError.fail("不在会议中");
            }
            room.addProperty("presenter", r.userId());
            return null;
        });
    }

    /** An open room whose field equals value; closed and unknown rooms are not found. */
    private static JsonObject room(Backend b, String field, String value) {
        for (JsonElement e : b.array("deviceVideoRooms")) {
            JsonObject room = e.getAsJsonObject();
            if (room.get(field).getAsString().equals(value) && room.get("status").getAsString().matches("waiting|active")) {
                return room;
            }
        }
        throw ApiError.fail("会议不存在");
    }

    private static Object join(JsonObject room, Req r) {
        JsonPrimitive user = new JsonPrimitive(r.userId());
        if (!room.getAsJsonArray("members").contains(user)) {
            room.getAsJsonArray("members").add(user);
        }
        room.addProperty("status", "active");
        return null;
    }

    private static Object leave(JsonObject room, Req r) {
        room.getAsJsonArray("members").remove(new JsonPrimitive(r.userId()));
        return null;
    }

    private static Object close(JsonObject room, String status) {
        room.addProperty("status", status);
        room.add("members", new JsonArray());
        return null;
    }

    /**
     * The file host for downloads: GET /annex/{annexId} answers the stored upload, or one byte range of
     * it (206), as file servers do; downloaders such as Aria rely on that. It is a listener of its own
     * because the JDK server writes header names in lower case ("Content-length"), and Aria reads them
     * from HttpURLConnection by exact name, which on the JVM, unlike Android, is case-sensitive.
     */
    private static void startFileHost(Backend b) {
        try {
            ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            fileHost = "http://127.0.0.1:" + listener.getLocalPort();
            Thread thread = new Thread(() -> {
                while (!listener.isClosed()) {
                    try (Socket socket = listener.accept()) {
                        serveFile(b, socket);
                    } catch (IOException e) {
                        // the next request
                    }
                }
            }, "stand-in file host");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void serveFile(Backend b, Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        Matcher path = Pattern.compile("GET /annex/([^/?\\s]+)\\S* HTTP/1\\.[01]").matcher(String.valueOf(in.readLine()));
        String rangeLine = "";
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            rangeLine = line.regionMatches(true, 0, "Range:", 0, 6) ? line : rangeLine;
        }
        Matcher range = Pattern.compile("(?i)range:\\s*bytes=(\\d+)-(\\d*)\\s*").matcher(rangeLine);
        Backend.Upload file = path.matches() ? b.upload(path.group(1)) : null;
        byte[] body = file == null ? new byte[0] : file.data();
        String head = file == null ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\nContent-Type: " + file.contentType() + "\r\n";
        if (file != null && range.matches() && Long.parseLong(range.group(1)) < body.length) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? body.length - 1 : (int) Math.min(Long.parseLong(range.group(2)), body.length - 1L);
            head = "HTTP/1.1 206 Partial Content\r\nContent-Type: " + file.contentType() + "\r\nContent-Range: bytes "
                    + from + "-" + to + "/" + body.length + "\r\n";
            body = Arrays.copyOfRange(body, from, to + 1);
        }
        OutputStream out = socket.getOutputStream();
        out.write((head + "Accept-Ranges: bytes\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static Backend.Raw idcard(Backend b, Req r) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("log_id", ThreadLocalRandom.current().nextLong(1L << 50));
        byte[] photo = new byte[0];
        BufferedImage image = null;
        String text;
        try {
            photo = Base64.getMimeDecoder().decode(form.getOrDefault("image", ""));
            image = ImageIO.read(new ByteArrayInputStream(photo));
        } catch (IllegalArgumentException notBase64) {
            // answered below as a bad image
        }
        if (!b.array("deviceOcrTokens").contains(new JsonPrimitive(r.query.getOrDefault("access_token", "")))) {
            reply.addProperty("error_code", 110);
            reply.addProperty("error_msg", "Access token invalid or no longer valid");
        } else if (!form.getOrDefault("id_card_side", "").matches("front|back")) {
            reply.addProperty("error_code", 216100);
            reply.addProperty("error_msg", "invalid param");
        } else if (image == null) {
            reply.addProperty("error_code", 216201);
            reply.addProperty("error_msg", "image format error");
        } else if ((text = tesseract(photo)) == null) {
            reply.addProperty("error_code", 282000);
            reply.addProperty("error_msg", "internal error");
        } else {
            long sum = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    sum += ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                }
            }
            long mean = sum / ((long) image.getWidth() * image.getHeight());
            reply.addProperty("image_status", mean < 40 ? "over_dark" : mean > 215 ? "over_exposure" : "normal");
            reply.addProperty("idcard_number_type", -1);
            JsonObject words = cardFields(text);
            reply.addProperty("words_result_num", words.size());
            reply.add("words_result", words);
        }
        return new Backend.Raw(200, "application/json;charset=UTF-8", Backend.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The photo's text as `tesseract <file> stdout -l chi_sim` reads it, or null where tesseract can't be run. */
    private static String tesseract(byte[] photo) throws InterruptedException {
        Path file = null;
        try {
            file = Files.write(Files.createTempFile("idcard", ".img"), photo);
            Process p = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "chi_sim")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return p.waitFor() == 0 ? text : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (file != null) {
                file.toFile().delete();
            }
        }
    }

    /**
     * Baidu's words_result from the text: each card label found gives {label: {words}}, the words being
     * what follows it, up to the next label or the end of the line, with spaces removed.
     */
    private static JsonObject cardFields(String text) {
        JsonObject words = new JsonObject();
        for (String line : text.split("\n")) {
            line = line.replaceAll("\\s+", "");
            for (String label : CARD_LABELS) {
                int start = line.indexOf(label);
                if (start < 0) {
                    continue;
                }
                start += label.length();
                int end = line.length();
                for (String next : CARD_LABELS) {
                    int at = line.indexOf(next, start);
                    if (at >= 0 && at < end) {
                        end = at;
                    }
                }
                JsonObject field = new JsonObject();
                field.addProperty("words", line.substring(start, end));
                words.add(label, field);
            }
        }
        return words;
    }
}

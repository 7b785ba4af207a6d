package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

/**
 * Stand-in backend routes for the bridge device jobs: OCR, meetings, downloads (issue 4). Not the real server.
 * Also the plain stand-in for Baidu's idcard OCR at the ocrHost setting: it checks the access token the
 * baiduOcr route issued and answers in Baidu's shape from the image it gets. It reads no text: the fields
 * come back empty (idcard_number_type -1) and image_status tells the image's brightness.
 * Downloads are served by CommonApi's GET /annex/{annexId}.
 */
final class DeviceApi {
    private DeviceApi() {
    }

    static void register(Backend b) {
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
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(form.getOrDefault("image", ""))));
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
            reply.addProperty("words_result_num", 0);
            reply.add("words_result", new JsonObject());
        }
        return new Backend.Raw(200, "application/json;charset=UTF-8", Backend.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }
}

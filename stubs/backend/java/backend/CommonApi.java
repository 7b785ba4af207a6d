// Part of the stand-in backend (not the real server): push device, position track, read messages, click log, uploads.
package backend;

import com.google.gson.JsonElement;

import java.util.Map;

final class CommonApi {

    private CommonApi() {
    }

    static void register(Backend b) {
        b.route("POST", "/mobile/api/notice/push/device/register", r -> {
            if (r.str("umengDeviceId").isEmpty()) {
                throw ApiError.fail("设备号不能为空");
            }
            b.setDeviceId(r.userId(), r.str("umengDeviceId"));
            return null;
        });
        b.route("POST", "/mobile/api/system/cts/saveUserPosition", r -> {
            if (!r.obj().has("latitude") || !r.obj().has("longitude")) {
                throw ApiError.fail("位置信息不完整");
            }
            b.setPosition(r.userId(), r.obj().get("latitude").getAsDouble(), r.obj().get("longitude").getAsDouble());
            return null;
        });
        // Marks the given ids read for the token's user. isAllRead "1" is the messages area's to add.
        b.route("POST", "/mobile/api/notice/system/mail/read", r -> {
            if (r.obj().has("messageIds") && r.obj().get("messageIds").isJsonArray()) {
                for (JsonElement id : r.obj().getAsJsonArray("messageIds")) {
                    b.readIds(r.userId()).add(id.getAsString());
                }
            }
            return null;
        });
        b.route("POST", "/mobile/api/dbp/clickLog/add", r -> {
            b.countClick(r.str("application"));
            return null;
        });
        b.route("POST", "/mobile/api/annex/upload", r -> upload(b, r));
        b.route("GET", "/annex/{annexId}", r -> {
            Backend.Upload u = b.upload(r.pathParams.get("annexId"));
            if (u == null) {
                throw new ApiError(404, "文件不存在");
            }
            return new Backend.Raw(200, u.contentType(), u.data());
        });
    }

    /** Takes the multipart "file" part, or else the raw body; result {annexId, url}. */
    private static Map<String, String> upload(Backend b, Req r) {
        Req.Part file = r.parts().get("file");
        byte[] data = file != null ? file.data() : r.contentType.startsWith("multipart/") ? new byte[0] : r.body;
        if (data.length == 0) {
            throw ApiError.fail("上传文件不能为空");
        }
        String name = file != null && file.filename() != null ? file.filename() : "file";
        String type = file != null && file.contentType() != null ? file.contentType()
                : r.contentType.isEmpty() || r.contentType.startsWith("multipart/") ? "application/octet-stream" : r.contentType;
        String annexId = b.storeUpload(name, type, data);
        return Map.of("annexId", annexId, "url", b.baseUrl() + "/annex/" + annexId);
    }
}

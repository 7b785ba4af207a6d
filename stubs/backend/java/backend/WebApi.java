// Part of the stand-in backend (not the real server): the work orders the portal pages read and add through the bridge.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class WebApi {
    private WebApi() {
    }

    static void register(Backend b) {
        // The token's user's work orders, newest first.
        b.route("GET", "/mobile/api/workorder/mine", r -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : b.array("webWorkOrders")) {
                if (r.userId().equals(e.getAsJsonObject().get("creatorId").getAsString())) {
                    mine.add(e);
                }
            }
            return mine;
        });
        // A new work order for the token's user.
        b.route("POST", "/mobile/api/workorder/add", r -> {
            if (r.str("title").isEmpty()) {
                throw ApiError.fail("工单标题不能为空");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("title", r.str("title"));
            o.addProperty("content", r.str("content"));
            o.addProperty("creatorId", r.userId());
            o.addProperty("status", "0");
            b.array("webWorkOrders").add(o);
            return o;
        });
    }
}

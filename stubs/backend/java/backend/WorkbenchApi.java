// Part of the stand-in backend (not the real server): the workbench app catalogue and each user's common apps (issue 6).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Seed keys: wbAppGroups [{groupName, groupApps:[app]}] with linkParam as a JSON object, and
 * wbCommonApps {userId: [appId]} in the user's order.
 */
final class WorkbenchApi {
    /** The most common apps a user may keep, as the app allows. */
    static final int MAX_COMMON = 7;

    private WorkbenchApi() {
    }

    static void register(Backend b) {
        b.route("POST", "/mobile/api/workbench/common/manage", r -> submitCommonApps(b, r));
    }

    /** Query catagory "app": all groups, and the caller's stored common apps as commonApp. */
    static Object appCatalogue(Backend b, Req r) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : b.array("wbAppGroups")) {
            JsonObject group = new JsonObject();
            group.add("groupName", e.getAsJsonObject().get("groupName"));
            JsonArray apps = new JsonArray();
            for (JsonElement app : e.getAsJsonObject().getAsJsonArray("groupApps")) {
                apps.add(appOut(app.getAsJsonObject()));
            }
            group.add("groupApps", apps);
            groups.add(group);
        }
        JsonArray common = new JsonArray();
        JsonElement ids = b.data("wbCommonApps").getAsJsonObject().get(r.userId());
        for (JsonElement id : ids == null ? new JsonArray() : ids.getAsJsonArray()) {
            JsonObject app = app(b, id.getAsString());
            if (app != null) {
                common.add(appOut(app));
            }
        }
        JsonObject result = new JsonObject();
        result.add("commonApp", common);
        result.add("allApp", groups);
        return result;
    }

    /** Stores {userId, appIds} for the caller: own user only, known apps, no repeats, at most 7. */
    private static Object submitCommonApps(Backend b, Req r) {
        if (!r.userId().equals(r.str("userId"))) {
            throw ApiError.fail("只能修改本人的常用应用");
        }
        JsonElement ids = r.obj().get("appIds");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() > MAX_COMMON) {
            throw ApiError.fail("常用应用最多" + MAX_COMMON + "个");
        }
        Set<String> seen = new HashSet<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            if (!id.isJsonPrimitive() || app(b, id.getAsString()) == null || !seen.add(id.getAsString())) {
                throw ApiError.fail("应用不存在或重复：" + id);
            }
        }
        b.data("wbCommonApps").getAsJsonObject().add(r.userId(), ids);
        return null;
    }

    private static JsonObject app(Backend b, String appId) {
        for (JsonElement e : b.array("wbAppGroups")) {
            for (JsonElement app : e.getAsJsonObject().getAsJsonArray("groupApps")) {
                if (appId.equals(app.getAsJsonObject().get("appId").getAsString())) {
                    return app.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A copy of the app whose linkParam is JSON text, as the app's bean reads it. */
    private static JsonObject appOut(JsonObject app) {
        JsonObject out = app.deepCopy();
        out.addProperty("linkParam", app.has("linkParam") ? app.get("linkParam").toString() : "{}");
        return out;
    }
}

package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in backend routes for the home tab (issue 5). Not the real server.
 */
final class HomeApi {
    /** The case kinds, each with the field prefix the app's ActionListResponse reads. */
    private static final Map<String, String> KINDS = Map.of("REPETITIVE_MATTERS", "repetitiveMatters",
            "SUPERVISION_HANDLING", "supervisionHandling", "CITY_LEADER", "cityLeader", "COUNTY_LEADER", "countyLeader");

    private HomeApi() {
    }

    static void register(Backend b) {
        b.route("POST", "/mobile/api/weather/", r -> b.data("homeWeather"));
        b.route("POST", "/mobile/api/system/banner/queryPage",
                r -> page(b.array("homeBanners"), r, e -> e.get("bannerType").getAsString().equals(r.str("bannerType"))));
        b.route("POST", "/mobile/api/system/notice/queryPage", r -> page(b.array("homeNotices"), r, e -> true));
        b.route("POST", "/mobile/api/cms/queryArticle",
                r -> page(b.array("homeNews"), r, e -> e.get("articleType").getAsString().equals(r.str("articleType"))));
        // One route for the whole catalogue: "app" is the workbench's, the rest are the home tab's.
        b.route("POST", "/mobile/api/workbench/query", r -> {
            if (r.str("catagory").equals("app")) {
                return WorkbenchApi.appCatalogue(b, r);
            }
            JsonElement groups = b.data("homeWorkbench").getAsJsonObject().get(r.str("catagory"));
            if (groups == null) {
                throw ApiError.fail("未知的分类：" + r.str("catagory"));
            }
            JsonObject result = new JsonObject();
            result.add("allApp", groups);
            return result;
        });
        b.route("POST", "/mobile/api/workbench/role/query", r -> Map.of("commonApp", b.array("homeCommonApps")));
        b.route("POST", "/mobile/api/petition/statistics/count/{kind}",
                r -> Map.of("total", filter(b.array("homeActionCases"), e -> e.get("respType").getAsString().equals(r.pathParams.get("kind"))).size()));
        b.route("POST", "/mobile/api/petition/daily/list/owner",
                r -> Map.of("data", filter(b.array("homeDailyReports"), e -> e.get("dailyTime").getAsString().equals(r.str("dailyTime")))));
        b.route("POST", "/mobile/api/petition/petition/repetitive/matters/home/list", r -> actionList(b, r.str("type")));
        b.route("POST", "/mobile/api/petition/petition/repetitive/matters/detail/{type}/{id}", r -> {
            for (JsonElement e : b.array("homeActionCases")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsString().equals(r.pathParams.get("id")) && c.get("respType").getAsString().equals(r.pathParams.get("type"))) {
                    return c;
                }
            }
            throw ApiError.fail("案件不存在");
        });
        b.route("POST", "/mobile/api/grid/conference/isConferenceMember", r -> {
            JsonObject m = meeting(b, r.str("conferenceId")).deepCopy();
            m.addProperty("mine", isMember(m, "members", r.userId()));
            m.remove("members");
            m.remove("signedIn");
            return m;
        });
        b.route("POST", "/mobile/api/grid/conference/signIn", r -> {
            JsonObject m = meeting(b, r.str("conferenceId"));
            if (!isMember(m, "members", r.userId())) {
                throw ApiError.fail("不是参会人");
            }
            if (!isMember(m, "signedIn", r.userId())) {
                m.getAsJsonArray("signedIn").add(r.userId());
            }
            return null;
        });
    }

    private static JsonArray filter(JsonArray all, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    /** A page of the kept rows: {data, total, current, pageSize}; current counts from 1. */
    private static JsonObject page(JsonArray all, Req r, Predicate<JsonObject> keep) {
        JsonArray rows = filter(all, keep);
        int current = Math.max(1, r.obj().has("current") ? r.obj().get("current").getAsInt() : 1);
        int size = r.obj().has("pageSize") ? r.obj().get("pageSize").getAsInt() : 10;
        JsonArray data = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(rows.size(), current * size); i++) {
            data.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("total", rows.size());
        o.addProperty("current", current);
        o.addProperty("pageSize", size);
        return o;
    }

    /** Counts, rate and rows for each kind (all kinds when type is empty); ALL merges every row into repetitiveMattersList. */
    private static JsonObject actionList(Backend b, String type) {
        if (!type.isEmpty() && !type.equals("ALL") && !KINDS.containsKey(type)) {
            throw ApiError.fail("未知的类型：" + type);
        }
        JsonArray cases = b.array("homeActionCases");
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> k : KINDS.entrySet()) {
            if (type.isEmpty() || type.equals(k.getKey())) {
                JsonArray rows = filter(cases, e -> e.get("respType").getAsString().equals(k.getKey()));
                int resolved = filter(rows, e -> e.get("isDefuse").getAsInt() != 0).size();
                o.addProperty(k.getValue() + "Resolved", resolved);
                o.addProperty(k.getValue() + "Unresolved", rows.size() - resolved);
                o.addProperty(k.getValue() + "ResolutionRate", String.format("%.1f%%", rows.size() == 0 ? 0.0 : resolved * 100.0 / rows.size()));
                o.add(k.getValue() + "List", rows);
            }
        }
        if (type.equals("ALL")) {
            o.add("repetitiveMattersList", cases);
        }
        return o;
    }

    private static JsonObject meeting(Backend b, String conferenceId) {
        for (JsonElement e : b.array("homeMeetings")) {
            if (e.getAsJsonObject().get("conferenceId").getAsString().equals(conferenceId)) {
                return e.getAsJsonObject();
            }
        }
        throw ApiError.fail("会议不存在");
    }

    private static boolean isMember(JsonObject meeting, String list, String userId) {
        for (JsonElement e : meeting.getAsJsonArray(list)) {
            if (e.getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }
}

package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in backend routes for the messages and mail (issue 7). Not the real server.
 * Seed "sysMessages": [{id, title, content, recTime, url}], for every user; read ids are kept per
 * user (CommonApi's read route). Seed "mails": [{id, senderId, senderName, receiverId, content}],
 * newest first; a mail the receiver deleted gets "deleted", one the sender recalled "recalled".
 */
final class MessageApi {
    private MessageApi() {
    }

    static void register(Backend b) {
        b.route("POST", "/mobile/api/notice/system/mail/query", r -> {
            List<JsonObject> all = list(b.array("sysMessages"), m -> true);
            all.sort(Comparator.comparing((JsonObject m) -> m.get("recTime").getAsString()).reversed());
            Set<String> read = b.readIds(r.userId());
            long unread = all.stream().filter(m -> !read.contains(m.get("id").getAsString())).count();
            return Map.of("data", page(r, all), "unreadCount", unread);
        });
        b.route("POST", "/mobile/api/petition/mail/receiving/list",
                r -> Map.of("data", page(r, inbox(b, r.userId()))));
        b.route("POST", "/mobile/api/petition/mail/list", r -> Map.of("data", page(r,
                list(b.array("mails"), m -> m.get("senderId").getAsString().equals(r.userId())))));
        b.route("POST", "/mobile/api/petition/mail/receiving/bulkDelete", r -> {
            List<JsonObject> inbox = inbox(b, r.userId()), mails = new ArrayList<>();
            for (JsonElement id : r.json != null && r.json.isJsonArray() ? r.json.getAsJsonArray() : new JsonArray()) {
                mails.add(inbox.stream().filter(m -> m.get("id").getAsString().equals(id.getAsString()))
                        .findFirst().orElseThrow(() -> ApiError.fail("邮件不存在")));
            }
            if (mails.isEmpty()) {
                throw ApiError.fail("请选择要删除的邮件");
            }
            mails.forEach(m -> m.addProperty("deleted", true));
            return null;
        });
        b.route("POST", "/mobile/api/petition/mail/receiving/update", r -> {
            JsonObject mail = list(b.array("mails"), m -> m.get("id").getAsString().equals(r.str("letterMailId"))
                    && m.get("senderId").getAsString().equals(r.userId())).stream().findFirst()
                    .orElseThrow(() -> ApiError.fail("邮件不存在"));
            if (mail.has("recalled")) {
                throw ApiError.fail("邮件已撤回");
            }
            mail.addProperty("recalled", true);
            return null;
        });
    }

    /** Mail to the user that is neither deleted by them nor recalled by its sender. */
    private static List<JsonObject> inbox(Backend b, String userId) {
        return list(b.array("mails"), m -> m.get("receiverId").getAsString().equals(userId)
                && !m.has("deleted") && !m.has("recalled"));
    }

    private static List<JsonObject> list(JsonArray array, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Page "current" (1-based) of "pageSize" items. */
    private static List<JsonObject> page(Req r, List<JsonObject> all) {
        int size = r.obj().has("pageSize") ? r.obj().get("pageSize").getAsInt() : 10;
        int current = r.obj().has("current") ? r.obj().get("current").getAsInt() : 1;
        if (size < 1 || current < 1) {
            throw ApiError.fail("分页参数错误");
        }
        int from = (int) Math.min((long) (current - 1) * size, all.size());
        return all.subList(from, from + Math.min(size, all.size() - from));
    }
}

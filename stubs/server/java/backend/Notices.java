/*
 * Part of the backend stand-in (see Backend): school notices and system notices.
 * A school notice is one entry per child ("completeId"), sharing "id" with the same notice sent to
 * other children; its attachments are seeded as text ("body") and served as stored files.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class Notices {

    private Notices() {
    }

    static void register(Backend backend) {
        for (JsonElement e : backend.list("notices")) {
            for (JsonElement f : e.getAsJsonObject().getAsJsonArray("files")) {
                JsonObject file = f.getAsJsonObject();
                if (file.has("body")) {
                    file.addProperty("url", backend.store(file.get("name").getAsString(),
                            file.remove("body").getAsString().getBytes(StandardCharsets.UTF_8)));
                }
            }
        }
        Backend.route("/app/notice/noticeNotRead", call -> {
            int studentId = child(call);
            int notices = 0;
            for (JsonElement e : backend.list("notices")) {
                JsonObject notice = e.getAsJsonObject();
                if (notice.get("studentId").getAsInt() == studentId && !notice.get("alRead").getAsBoolean()) notices++;
            }
            int system = 0;
            for (JsonElement e : backend.list("systemNotices")) {
                if (!e.getAsJsonObject().get("alRead").getAsBoolean()) system++;
            }
            JsonObject result = new JsonObject();
            result.addProperty("noticeNum", notices);
            result.addProperty("sysNoticeNum", system);
            return result;
        });
        Backend.route("/app/notice/noticeList", call -> {
            int studentId = child(call);
            JsonArray mine = new JsonArray();
            for (JsonElement e : backend.list("notices")) {
                if (e.getAsJsonObject().get("studentId").getAsInt() == studentId) mine.add(e.deepCopy());
            }
            return Backend.page(mine, call.intParam("page"), call.intParam("size"), 1);
        });
        Backend.route("/app/notice/noticeDetail", call -> {
            int id = call.intParam("noticeId");
            for (JsonElement e : backend.list("notices")) {
                JsonObject notice = e.getAsJsonObject();
                if (notice.get("id").getAsInt() == id && owns(call, notice.get("studentId").getAsInt())) return notice.deepCopy();
            }
            throw new Backend.Reply(1, "通知不存在");
        });
        Backend.route("/app/notice/updateNoticeRead", call -> {
            notice(backend, call).addProperty("alRead", true);
            return "操作成功";
        });
        Backend.route("/app/notice/updateNoticeStatus", call -> {
            JsonObject notice = notice(backend, call);
            notice.addProperty("alRead", true);
            notice.addProperty("finish", true);
            return "操作成功";
        });
        Backend.route("/app/notice/sysNoticeList", call ->
                Backend.page(backend.list("systemNotices").deepCopy(), call.intParam("page"), call.intParam("size"), 1));
        Backend.route("/app/notice/updateSysNoticeRead", call -> {
            String id = call.param("noticeId", "");
            boolean found = false;
            for (JsonElement e : backend.list("systemNotices")) {
                JsonObject notice = e.getAsJsonObject();
                if (id.isEmpty() || notice.get("id").getAsString().equals(id)) {
                    notice.addProperty("alRead", true);
                    found = true;
                }
            }
            if (!found && !id.isEmpty()) throw new Backend.Reply(1, "消息不存在");
            return "操作成功";
        });
    }

    private static boolean owns(Backend.Call call, int studentId) {
        for (JsonElement e : call.parent.getAsJsonArray("studentIds")) {
            if (e.getAsInt() == studentId) return true;
        }
        return false;
    }

    /** The studentId asked for, which must be one of the signed-in parent's children. */
    private static int child(Backend.Call call) throws Backend.Reply {
        int studentId = call.intParam("studentId");
        if (!owns(call, studentId)) throw new Backend.Reply(1, "学生不存在");
        return studentId;
    }

    /** The notice entry of one of the parent's children named by completeId. */
    private static JsonObject notice(Backend backend, Backend.Call call) throws Backend.Reply {
        JsonObject notice = backend.find("notices", "completeId", call.param("completeId"));
        if (notice == null || !owns(call, notice.get("studentId").getAsInt())) throw new Backend.Reply(1, "通知不存在");
        return notice;
    }
}

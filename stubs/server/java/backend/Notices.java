/*
 * Part of the backend stand-in (see Backend): school notices and system notices.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Notices {

    private Notices() {
    }

    static void register(Backend backend) {
        Backend.route("/app/notice/noticeNotRead", call -> {
            int studentId = call.intParam("studentId");
            int notices = 0;
            for (JsonElement e : backend.list("notices")) {
                JsonObject notice = e.getAsJsonObject();
                if (notice.get("studentId").getAsInt() == studentId && !notice.get("alRead").getAsBoolean()) notices++;
            }
            int system = 0;
            for (JsonElement e : backend.list("systemNotices")) {
                if (!e.getAsJsonObject().get("read").getAsBoolean()) system++;
            }
            JsonObject result = new JsonObject();
            result.addProperty("noticeNum", notices);
            result.addProperty("sysNoticeNum", system);
            return result;
        });
    }
}

/*
 * Part of the backend stand-in (see Backend): the "Me" area — profile, avatar upload, login phone
 * change with an SMS code (the code "sent" is kept in the state under authCodes, where it is read
 * as the SMS would be), passwords, the child's alias and the child's parents.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class Personal {

    private static final Random RANDOM = new Random();

    private Personal() {
    }

    static void register(Backend backend) {
        Backend.route("/app/parent/getInfo", call -> {
            JsonObject student = backend.child(call);
            JsonObject result = Backend.without(call.parent, "password", "studentIds", "mobile", "firstLogin");
            for (String key : new String[]{"classes", "code", "school", "memberd", "memberDate", "memberEndDate"}) {
                result.add(key, student.get(key));
            }
            for (String key : new String[]{"printNum", "phoneTime", "videoTime"}) {
                result.addProperty(key, student.has(key) ? student.get(key).getAsInt() : 0);
            }
            return result;
        });
        Backend.route("/app/parent/updateInfo", call -> {
            backend.child(call);
            for (String key : new String[]{"name", "nickname", "pic"}) {
                String value = call.param(key, null);
                if (value != null && value.trim().isEmpty()) throw new Backend.Reply(1, "内容不能为空");
                if (value != null) call.parent.addProperty(key, value.trim());
            }
            return "修改成功";
        });
        Backend.route("/file/upload", call -> {
            byte[] file = call.files.get("file");
            if (file == null || file.length == 0) throw new Backend.Reply(1, "请选择文件");
            return backend.store(call.fileNames.get("file"), file);
        });
        Backend.route("/auth/getAuthCode", call -> {
            String mobile = call.param("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Backend.Reply(1, "手机号格式不正确");
            boolean known = backend.find("parents", "mobile", mobile) != null;
            if ("1".equals(call.param("type")) && known) throw new Backend.Reply(1, "该手机号已注册");
            if (!"1".equals(call.param("type")) && !known) throw new Backend.Reply(1, "该手机号未注册");
            if (!backend.data.has("authCodes")) backend.data.add("authCodes", new JsonObject());
            backend.data.getAsJsonObject("authCodes").addProperty(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return "验证码已发送";
        });
        Backend.route("/app/parent/codeCheck", call -> {
            String mobile = call.param("mobile");
            checkCode(backend, mobile, call.param("checkCode"));
            if (backend.find("parents", "mobile", mobile) != null) throw new Backend.Reply(1, "该手机号已注册");
            call.parent.addProperty("mobile", mobile);
            return "更换成功";
        });
        Backend.route("/app/parent/updatePassword", call -> {
            if (!call.parent.get("password").getAsString().equals(call.param("oldPsd"))) {
                throw new Backend.Reply(1, "旧密码错误");
            }
            call.parent.addProperty("password", call.param("newPsd"));
            return "修改成功";
        });
        Backend.route("/app/parent/updateStudentPassword", call -> {
            String id = backend.child(call).get("id").getAsString();
            JsonObject passwords = backend.data.getAsJsonObject("studentPasswords");
            String code = call.param("checkCode", null);
            if (code != null) {
                checkCode(backend, call.parent.get("mobile").getAsString(), code);
            } else if (!passwords.get(id).getAsString().equals(call.param("oldPsd"))) {
                throw new Backend.Reply(1, "旧密码错误");
            }
            passwords.addProperty(id, call.param("newPsd"));
            return "修改成功";
        });
        Backend.route("/app/parent/updateStudentAlias", call -> {
            JsonObject student = backend.child(call);
            JsonObject same = backend.find("students", "alias", call.param("alias"));
            if (same != null && same != student) throw new Backend.Reply(1, "该用户名已被使用");
            student.addProperty("alias", call.param("alias"));
            return "修改成功";
        });
        Backend.route("/app/parent/getParentList", call -> {
            JsonArray result = new JsonArray();
            for (JsonObject parent : parents(backend, backend.child(call))) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"name", "nickname", "mobile"}) row.add(key, parent.get(key));
                result.add(row);
            }
            return result;
        });
        Backend.route("/app/parent/findParentNum", call -> parents(backend, backend.child(call)).size());
        Backend.route("/app/parent/addParentCheck", call -> {
            backend.child(call);
            JsonObject parent = backend.find("parents", "mobile", call.param("mobile"));
            return parent == null ? "" : parent.get("name").getAsString();
        });
        Backend.route("/app/parent/addParent", call -> {
            JsonObject student = backend.child(call);
            List<JsonObject> parents = parents(backend, student);
            if (parents.size() >= 4) throw new Backend.Reply(1, "最多添加4位家长");
            String mobile = call.param("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Backend.Reply(1, "手机号格式不正确");
            JsonObject parent = backend.find("parents", "mobile", mobile);
            if (parents.contains(parent)) throw new Backend.Reply(1, "该家长已绑定");
            if (parent == null) {
                int id = 0;
                for (JsonElement e : backend.list("parents")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
                parent = new JsonObject();
                parent.addProperty("id", id + 1);
                parent.addProperty("mobile", mobile);
                parent.addProperty("password", "");
                parent.addProperty("firstLogin", true);
                parent.addProperty("name", call.param("name"));
                parent.addProperty("nickname", call.param("nickname"));
                parent.addProperty("pic", "");
                parent.add("studentIds", new JsonArray());
                backend.list("parents").add(parent);
            }
            parent.getAsJsonArray("studentIds").add(student.get("id"));
            return "添加成功";
        });
    }

    private static List<JsonObject> parents(Backend backend, JsonObject student) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : backend.list("parents")) {
            if (e.getAsJsonObject().getAsJsonArray("studentIds").contains(student.get("id"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Uses up the code last sent to {@code mobile}; refuses a wrong or missing one. */
    static void checkCode(Backend backend, String mobile, String code) throws Backend.Reply {
        JsonObject codes = backend.data.getAsJsonObject("authCodes");
        if (codes == null || !codes.has(mobile) || !codes.get(mobile).getAsString().equals(code)) {
            throw new Backend.Reply(1, "验证码错误");
        }
        codes.remove(mobile);
    }
}

/*
 * Part of the backend stand-in (see Backend): sign-in, passwords and the app version check.
 */
package backend;

import com.google.gson.JsonObject;

final class Auth {

    private Auth() {
    }

    static void register(Backend backend) {
        Backend.route("/auth/login", call -> {
            JsonObject parent = backend.find("parents", "mobile", call.param("mobile"));
            if (parent == null || !parent.get("password").getAsString().equals(call.param("password"))) {
                throw new Backend.Reply(1, "账号或密码错误");
            }
            JsonObject student = backend.currentStudent(parent);
            JsonObject result = new JsonObject();
            result.addProperty("token", backend.login(parent));
            result.add("firstLogin", parent.get("firstLogin"));
            result.add("parent", Backend.without(parent, "password", "studentIds", "mobile", "firstLogin"));
            result.add("student", student);
            result.add("studentPeriod", student.get("period"));
            result.add("studentTime", student.get("time"));
            return result;
        });
        Backend.route("/auth/forgetPassword", call -> {
            String mobile = call.param("mobile");
            JsonObject parent = backend.find("parents", "mobile", mobile);
            if (parent == null) throw new Backend.Reply(1, "该手机号未注册");
            Personal.checkCode(backend, mobile, call.param("checkCode"));
            parent.addProperty("password", call.param("newPsd"));
            return "修改成功";
        });
        Backend.route("/app/home/updateFirstPwd", call -> {
            call.parent.addProperty("password", call.param("newPsd"));
            call.parent.addProperty("firstLogin", false);
            return "修改成功";
        });
        Backend.route("/app/v2/getAppVersion", call -> {
            JsonObject app = backend.data.getAsJsonObject("app");
            if (app == null) return null; // no version published: a reply without a result
            String latest = app.get("version").getAsString();
            JsonObject result = new JsonObject();
            boolean newer = compare(latest, call.param("versionCode")) > 0;
            result.addProperty("updateState", !newer ? 1 : app.get("forced").getAsBoolean() ? 4 : 3);
            result.addProperty("version", latest);
            for (String key : new String[]{"downUrl", "reason"}) {
                result.add(key, app.get(key));
            }
            return result;
        });
    }

    /** Compares dotted version numbers: 1.0.10 is newer than 1.0.9. */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}

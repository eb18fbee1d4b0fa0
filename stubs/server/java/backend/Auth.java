/*
 * Part of the backend stand-in (see Backend): sign-in.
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
            JsonObject result = new JsonObject();
            result.addProperty("token", backend.login(parent));
            return result;
        });
    }
}

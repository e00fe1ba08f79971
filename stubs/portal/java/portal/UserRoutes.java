// Stand-in for the app's REST backend: users (login, FCM token, user data, profile, password, OTPs, states).
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class UserRoutes {

    static void register(Portal p) {
        // JSON body {"email","password","account_type"}; the email field also takes the mobile.
        // The login form always sends account_type "Guest", residents included, so it picks no role.
        p.route("users/login", r -> {
            JsonObject user = login(p, r.param("email"), r.param("password"));
            return user == null ? Reply.error("Invalid credentials") : Reply.success(publicUser(user));
        });

        // JSON body {"user_id","fcm_token"}
        p.route("custom/update_user_by_fcmtoken", r -> {
            JsonObject user = p.find("users", r.param("user_id"));
            if (user == null) {
                return Reply.error("User not found");
            }
            user.addProperty("fcm_token", r.param("fcm_token"));
            return Reply.success();
        });

        // ?id=<user id>; data is an array holding the one user
        p.route("users/getuserdata", r -> {
            JsonObject user = p.find("users", r.param("id"));
            if (user == null) {
                return Reply.error("User not found");
            }
            JsonArray data = new JsonArray();
            data.add(publicUser(user));
            return Reply.success(data);
        });

        // users/update_user/<user id>: multipart, the profile fields in the query, the photo as "image";
        // answers with a plain-string message, as uploads are read
        p.route("users/update_user/", r -> {
            JsonObject user = p.find("users", r.pathArg);
            if (user == null) {
                return Reply.message("error", "User not found");
            }
            for (String field : new String[]{"name", "email", "mobile", "address", "state", "city", "pin"}) {
                if (r.param(field) != null) {
                    user.addProperty(field, r.param(field));
                }
            }
            if (r.files.containsKey("image")) {
                user.addProperty("image", p.save(r.files.get("image"), "user"));
            }
            return Reply.message("success", "Profile updated");
        });

        // users/change_password/<user id>?password=<old>&new_password=<new>; the old one must match
        p.route("users/change_password/", r -> {
            JsonObject user = p.find("users", r.pathArg);
            if (user == null) {
                return Reply.error("User not found");
            }
            if (r.param("password") == null || !r.param("password").equals(string(user, "password"))) {
                return Reply.error("Old password is incorrect");
            }
            if (r.param("new_password") == null || r.param("new_password").isEmpty()) {
                return Reply.error("New password is required");
            }
            user.addProperty("password", r.param("new_password"));
            return Reply.success();
        });

        // ?ref=<kind>&...: an OTP to the mobile of the target that ref names (ref=user&user_id=<id>,
        // ref=worker&user_id=<worker id>)
        p.route("custom/send_otp", r -> {
            String mobile = otpMobile(p, r);
            if (mobile == null) {
                return Reply.error("Mobile not found");
            }
            p.sendOtp(mobile);
            return Reply.success();
        });

        // ?otp=<code>&ref=<kind>&...: checks the target's OTP; a user's mobile then counts as verified
        p.route("custom/verify_otp", r -> {
            String mobile = otpMobile(p, r);
            if (mobile == null || !p.verifyOtp(mobile, r.param("otp"))) {
                return Reply.error("Invalid OTP");
            }
            if ("user".equals(r.param("ref"))) {
                p.find("users", r.param("user_id")).addProperty("mobile_status", "Y");
            }
            return Reply.success();
        });

        // the states (name, state_code, _id) without their districts
        p.route("custom/get_state", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement row : p.table("states")) {
                JsonObject state = row.getAsJsonObject().deepCopy();
                state.remove("districts");
                data.add(state);
            }
            return Reply.success(data);
        });
    }

    /** The mobile an OTP of the request goes to, by its ref (ref=user or ref=worker: the user_id's mobile), or null. */
    static String otpMobile(Portal p, Request r) {
        if ("user".equals(r.param("ref"))) {
            JsonObject user = p.find("users", r.param("user_id"));
            return user == null ? null : string(user, "mobile");
        }
        if ("worker".equals(r.param("ref"))) {
            JsonObject worker = p.find("workers", r.param("user_id"));
            return worker == null ? null : string(worker, "mobile");
        }
        return null;
    }

    /** The user whose email (any case) or mobile is the login and whose password matches, or null. */
    static JsonObject login(Portal p, String login, String password) {
        for (JsonElement row : p.table("users")) {
            JsonObject user = row.getAsJsonObject();
            boolean known = login != null && (login.equalsIgnoreCase(string(user, "email"))
                    || login.equals(string(user, "mobile")));
            if (known && password != null && password.equals(string(user, "password"))) {
                return user;
            }
        }
        return null;
    }

    /** A user as the app reads it (module.bin.UserDetail): a copy without password and token. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("fcm_token");
        return copy;
    }

    private static String string(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}

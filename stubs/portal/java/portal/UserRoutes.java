// Stand-in for the app's REST backend: users (login, FCM token, user data, profile, password, OTPs, states,
// guest registration for an order).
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

        // ?mobile=<m>(&user_id, &type): an OTP to the given mobile; the message is read on success too
        p.route("resident/send_mobile_otp", r -> {
            String mobile = r.param("mobile");
            if (mobile == null || mobile.trim().isEmpty()) {
                return Reply.error("Mobile number is required");
            }
            p.sendOtp(mobile.trim());
            return withMessage("success", "OTP sent on " + mobile.trim());
        });

        // ?mobile=<m>&otp=<code>(&user_id): checks the mobile's current OTP
        p.route("resident/verify_mobile_otp", r -> {
            String mobile = r.param("mobile");
            if (mobile == null || !p.verifyOtp(mobile.trim(), r.param("otp"))) {
                return Reply.error("Invalid OTP");
            }
            return withMessage("success", "Mobile number verified");
        });

        // ?name=&mobile=&email=&package_type=<url_key>: the user of that email or mobile (a new guest
        // when none), and that user's cart for the package, waiting for payment
        p.route("users/guest_user_register", r -> {
            String name = r.param("name");
            String mobile = r.param("mobile");
            String email = r.param("email");
            JsonObject pack = p.findBy("packages", "url_key", r.param("package_type"));
            if (isBlank(name) || isBlank(mobile) || isBlank(email)) {
                return Reply.error("Name, email and mobile are required");
            }
            if (pack == null) {
                return Reply.error("Package not found");
            }
            JsonObject user = null;
            for (JsonElement row : p.table("users")) {
                JsonObject u = row.getAsJsonObject();
                if (email.equalsIgnoreCase(string(u, "email")) || mobile.equals(string(u, "mobile"))) {
                    user = u;
                    break;
                }
            }
            if (user == null) {
                user = guestUser(p, name, email, mobile);
                p.table("users").add(user);
            }
            String userId = Portal.id(user);
            JsonObject cart = null;
            for (JsonElement row : p.table("package_carts")) {
                JsonObject c = row.getAsJsonObject();
                if (userId.equals(Portal.id(c.getAsJsonObject("user_id"))) && "pending".equals(string(c, "status"))
                        && string(pack, "url_key").equals(string(c, "package_type"))) {
                    cart = c;
                }
            }
            if (cart == null) {
                cart = new JsonObject();
                cart.add("_id", Portal.ref(p.newId("PC")));
                cart.add("user_id", Portal.ref(userId));
                cart.add("package_type", pack.get("url_key"));
                cart.addProperty("status", "pending");
                p.table("package_carts").add(cart);
            }
            cart.add("discount", null);
            JsonObject data = new JsonObject();
            data.addProperty("id", userId);
            data.addProperty("cart_id", Portal.id(cart));
            return Reply.success(data);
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

    /** {"status":status,"message":{"msg":["text"]}}: for callers that read message.msg whatever the status. */
    static Reply withMessage(String status, String text) {
        JsonObject object = Reply.errorBody(text);
        object.addProperty("status", status);
        return Reply.json(200, object);
    }

    /** A new independent (guest) user, its own employer, with no password yet. */
    private static JsonObject guestUser(Portal p, String name, String email, String mobile) {
        String id = p.newId("U");
        JsonObject role = new JsonObject();
        role.addProperty("role_key", "guest");
        role.addProperty("account_type", "Guest");
        role.addProperty("status", "Y");
        role.addProperty("role_name", "Guest");
        role.add("employer_id", Portal.ref(id));
        role.add("parent", Portal.ref(id));
        JsonArray roles = new JsonArray();
        roles.add(role);
        JsonObject user = new JsonObject();
        user.add("_id", Portal.ref(id));
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("email_status", "N");
        user.addProperty("mobile", mobile);
        user.addProperty("mobile_status", "Y");
        user.addProperty("status", "Y");
        user.add("user_roles", roles);
        return user;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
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

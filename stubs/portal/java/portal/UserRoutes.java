// Stand-in for the app's REST backend: users (login, FCM token, user data, profile, password, OTPs, states,
// guest registration for an order, sign-up, password reset, resident registration).
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

        // ?mobile=<m>&otp=<code>(&user_id): checks the mobile's current OTP; a registration whose uniq_key
        // is the user_id keeps the verified mobile
        p.route("resident/verify_mobile_otp", r -> {
            String mobile = r.param("mobile");
            if (mobile == null || !p.verifyOtp(mobile.trim(), r.param("otp"))) {
                return Reply.error("Invalid OTP");
            }
            verified(p, r.param("user_id"), "mobile", mobile.trim());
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
                // a new independent user, its own employer, with no password and its email not verified yet
                String id = p.newId("U");
                user = newUser(id, name, email, mobile, null, role("guest", "Guest", "Guest", id, id));
                user.addProperty("email_status", "N");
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

        // ---- sign-up of an independent user ----

        // ?source=<email or mobile>: a known account is sent to login (data present, message.msg);
        // else an OTP goes to the source and the answer has no data
        p.route("guest/send_mobile_otp", r -> {
            String source = r.param("source");
            if (source == null || source.trim().isEmpty()) {
                return Reply.error("Enter your email or mobile number");
            }
            if (userBySource(p, source.trim()) != null) {
                JsonObject reply = Reply.errorBody("Account exists, please login");
                reply.addProperty("status", "success");
                reply.add("data", new JsonObject());
                return Reply.json(200, reply);
            }
            p.sendOtp(source.trim());
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "enter_otp");
            return Reply.json(200, reply);
        });

        // ?otp=<code> only: the source it was sent to counts as verified for user_register
        p.route("guest/verify_otp", r -> {
            String source = p.otpTarget(r.param("otp"));
            if (source == null || !p.verifyOtp(source, r.param("otp"))) {
                return Reply.error("Invalid OTP");
            }
            JsonObject data = new JsonObject();
            JsonObject user = userBySource(p, source);
            if (user != null) {
                data.addProperty("user_type", "existing");
                data.add("user_data", publicUser(user));
            } else {
                p.table("verified_sources").add(source);
                data.addProperty("user_type", "new");
            }
            return Reply.success(data);
        });

        // ?name&source&password: a new independent (Guest) user for a verified source; a refusal is
        // a message without data, as the sign-up screen reads it
        p.route("guest/user_register", r -> {
            String source = r.param("source");
            if (source == null || !p.table("verified_sources").contains(new JsonPrimitive(source))) {
                return refusal("Verify your email or mobile number first");
            }
            if (userBySource(p, source) != null) {
                return refusal("Account exists, please login");
            }
            String id = p.newId("U");
            boolean mobile = source.matches("\\d{10}");
            JsonObject user = newUser(id, r.param("name"), mobile ? "" : source, mobile ? source : "", r.param("password"),
                    role("guest", "Guest", "Guest", id, id));
            p.table("users").add(user);
            p.table("verified_sources").remove(new JsonPrimitive(source));
            JsonObject data = new JsonObject();
            data.add("user_data", publicUser(user));
            return Reply.success(data);
        });

        // ?email=<address>: a new password for that user, "mailed" on stdout
        p.route("users/reset_password", r -> {
            JsonObject user = null;
            for (JsonElement row : p.table("users")) {
                String email = string(row.getAsJsonObject(), "email");
                if (email != null && !email.isEmpty() && email.equalsIgnoreCase(r.param("email"))) {
                    user = row.getAsJsonObject();
                }
            }
            if (user == null) {
                return Reply.error("No account with this email");
            }
            String password = p.newId("pw");
            user.addProperty("password", password);
            System.out.println("MAIL " + string(user, "email") + " Your new password is " + password);
            return Reply.success();
        });

        // ---- registration of a resident on a flat with a temporary password ----

        // ?client_id=<flat id>&temp_password=: opens a registration for the flat, named by uniq_key
        p.route("resident/verify_temp_pass", r -> {
            JsonObject flat = p.find("flats", r.param("client_id"));
            if (flat == null || !flat.has("temp_detail")
                    || !string(flat.getAsJsonObject("temp_detail"), "temp_pass").equals(r.param("temp_password"))) {
                return Reply.error("Invalid temporary password");
            }
            String key = p.newId("K");
            JsonObject registration = new JsonObject();
            registration.addProperty("uniq_key", key);
            registration.add("client_id", Portal.ref(Portal.id(flat)));
            p.table("registrations").add(registration);
            JsonObject data = new JsonObject();
            data.addProperty("uniq_key", key);
            return Reply.success(data);
        });

        // ?client_id=<flat id>: the flat's temporary workers, each as WorkerAllData with the worker in worker_data
        p.route("resident/search_tmp_workers", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement row : p.table("temp_workers")) {
                JsonObject link = row.getAsJsonObject();
                JsonObject worker = p.find("workers", Portal.id(link.getAsJsonObject("worker_id")));
                if (r.param("client_id") != null && r.param("client_id").equals(Portal.id(link.getAsJsonObject("client_id"))) && worker != null) {
                    JsonObject shown = worker.deepCopy();
                    shown.remove("work_history");
                    JsonArray workerData = new JsonArray();
                    workerData.add(shown);
                    JsonObject item = link.deepCopy();
                    item.add("worker_data", workerData);
                    item.add("history", new JsonArray());
                    item.add("verification", new JsonArray());
                    item.addProperty("current_status", "");
                    data.add(item);
                }
            }
            return Reply.success(data);
        });

        // ?user_id=<uniq_key>&email=: an OTP to the email
        p.route("resident/send_email_otp", r -> {
            if (r.param("email") == null || r.param("email").isEmpty()) {
                return Reply.error("Email is required");
            }
            p.sendOtp(r.param("email"));
            return Reply.success();
        });

        // ?user_id=<uniq_key>&email=&otp=: checks the email's OTP; the registration keeps the verified email
        p.route("resident/verify_email_otp", r -> {
            if (r.param("email") == null || !p.verifyOtp(r.param("email"), r.param("otp"))) {
                return Reply.error("Invalid OTP");
            }
            verified(p, r.param("user_id"), "email", r.param("email"));
            return Reply.success();
        });

        // multipart, ?name&email&mobile&password&client_id=<flat id>&verified_worker[i]&unverified_worker[i]:
        // the flat's registration with that verified mobile and email becomes a resident; the flat
        // turns active, its verified temporary workers become its current workers
        p.route("resident/register_tmp_resident", r -> {
            JsonObject flat = p.find("flats", r.param("client_id"));
            JsonObject registration = null;
            for (JsonElement row : p.table("registrations")) {
                JsonObject reg = row.getAsJsonObject();
                if (SocietyRoutes.refIs(reg, "client_id", r.param("client_id")) && string(reg, "mobile") != null
                        && string(reg, "mobile").equals(r.param("mobile")) && string(reg, "email") != null
                        && string(reg, "email").equalsIgnoreCase(r.param("email"))) {
                    registration = reg;
                }
            }
            if (flat == null || registration == null || r.param("password") == null || r.param("password").isEmpty()) {
                return Reply.error("Verify your mobile and email first");
            }
            String id = p.newId("U");
            JsonObject user = newUser(id, r.param("name"), r.param("email"), r.param("mobile"), r.param("password"),
                    role("resident", "flat", "Resident", Portal.id(flat), Portal.id(flat.getAsJsonObject("parent"))));
            user.addProperty("address", SocietyRoutes.string(flat, "address1"));
            user.addProperty("state", SocietyRoutes.string(flat, "state"));
            user.addProperty("city", SocietyRoutes.string(flat, "city"));
            user.addProperty("pin", SocietyRoutes.string(flat, "pin"));
            p.table("users").add(user);
            flat.addProperty("status", "Y");
            flat.remove("temp_detail");
            p.table("registrations").remove(registration);
            for (String workerId : r.list("verified_worker")) {
                JsonObject worker = p.find("workers", workerId);
                if (worker != null) {
                    JsonObject job = new JsonObject();
                    job.add("_id", Portal.ref(p.newId("E")));
                    job.add("employer_id", Portal.ref(Portal.id(flat)));
                    job.add("parent_id", flat.get("parent").deepCopy());
                    job.addProperty("current_status", "current");
                    job.addProperty("status", "Y");
                    worker.getAsJsonArray("work_history").add(job);
                }
            }
            JsonArray links = p.table("temp_workers");
            for (int i = links.size() - 1; i >= 0; i--) {
                if (SocietyRoutes.refIs(links.get(i).getAsJsonObject(), "client_id", Portal.id(flat))) {
                    links.remove(i);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            return Reply.success(data);
        });
    }

    /** {"status":status,"message":{"msg":["text"]}}: for callers that read message.msg whatever the status. */
    static Reply withMessage(String status, String text) {
        JsonObject object = Reply.errorBody(text);
        object.addProperty("status", status);
        return Reply.json(200, object);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Records a verified mobile or email on the registration whose uniq_key is the user_id (if any). */
    static void verified(Portal p, String uniqKey, String field, String value) {
        JsonObject registration = p.findBy("registrations", "uniq_key", String.valueOf(uniqKey));
        if (registration != null) {
            registration.addProperty(field, value);
        }
    }

    /** The user whose email (any case) or mobile is the source, or null. */
    static JsonObject userBySource(Portal p, String source) {
        for (JsonElement row : p.table("users")) {
            JsonObject user = row.getAsJsonObject();
            if (source.equalsIgnoreCase(string(user, "email")) || source.equals(string(user, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    /** {"status":"success","message":{"msg":["text"]}} without data: how sign-up reads a refusal. */
    private static Reply refusal(String text) {
        JsonObject reply = Reply.errorBody(text);
        reply.addProperty("status", "success");
        return Reply.json(200, reply);
    }

    /** One user_roles entry: active, on the employer (a flat, or the guest itself) under the parent. */
    private static JsonObject role(String key, String accountType, String name, String employerId, String parentId) {
        JsonObject role = new JsonObject();
        role.addProperty("role_key", key);
        role.addProperty("account_type", accountType);
        role.addProperty("status", "Y");
        role.addProperty("role_name", name);
        role.addProperty("date_created", today());
        role.add("employer_id", Portal.ref(employerId));
        role.add("parent", Portal.ref(parentId));
        return role;
    }

    /** A new active user with its verified email and mobile, one role and no address yet. */
    private static JsonObject newUser(String id, String name, String email, String mobile, String password, JsonObject role) {
        JsonObject user = new JsonObject();
        user.add("_id", Portal.ref(id));
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("email_status", email.isEmpty() ? "N" : "Y");
        user.addProperty("mobile", mobile);
        user.addProperty("mobile_status", mobile.isEmpty() ? "N" : "Y");
        user.addProperty("password", password);
        for (String field : new String[]{"address", "state", "city", "pin", "alias", "image"}) {
            user.addProperty(field, "");
        }
        user.addProperty("status", "Y");
        user.addProperty("date_created", today());
        JsonArray roles = new JsonArray();
        roles.add(role);
        user.add("user_roles", roles);
        return user;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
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

// Stand-in for the app's REST backend: workers (skills, districts, registration, search, attach,
// the client's worker lists and their employment, verification, rating and attendance).
// A worker row of "workers" keeps its employments with clients in work_history, each with its own
// _id, employer_id (the client: a flat, or a guest user), current_status (current, pending or
// previous) and dates as yyyyMMdd.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Registers handlers on the Portal that read and change its JSON tables in place. An employment
 * starts as pending when a worker is registered or attached. It becomes current through
 * verify_employment once the worker's OTP checks out; attach sends that OTP to the worker's
 * mobile. Termination makes it previous. withClient counts pending and current as still held, so a
 * client cannot attach the same worker twice. Incoming dates pass through serverDate into
 * yyyyMMdd, which the month-prefix checks on attendance and ratings rely on. do_rate allows one
 * rating per client per calendar month and resets the worker's rate to the mean, rounded to one
 * decimal.
 */
class WorkerRoutes {

    private static final String[] PHOTOS = {"ff1", "ff2", "sf1", "sf2"};
    private static final String[] ADDRESS = {"address1", "address2", "state", "district", "pin", "phone"};

    static void register(Portal p) {
        // data: the skill names as plain strings
        p.route("custom/get_skill", r -> Reply.success(p.table("skills").deepCopy()));

        // custom/get_district_list_by_statecode/<state code>: the districts of that state
        p.route("custom/get_district_list_by_statecode/", r -> {
            JsonObject state = p.findBy("states", "state_code", r.pathArg);
            return Reply.success(state == null || !state.has("districts") ? new JsonArray()
                    : state.getAsJsonArray("districts").deepCopy());
        });

        // multipart: the worker's fields in the query, the photos and proof images as file parts;
        // the new worker becomes pending for the client that adds it
        p.route("worker/register_client_worker", r -> registerWorker(p, r, r.param("added_by[client_id]")));
        p.route("worker/register_guest_worker", r -> registerWorker(p, r, r.param("client_id")));

        // ?client_id&(mobile | dewi_id | identity_proof_proof_key&identity_proof_id)
        p.route("worker/search_worker", r -> searchWorker(p, r));
        p.route("guest/search_worker", r -> searchWorker(p, r));

        // ?client_id&worker_id&from_date&designation[&salary]: the worker becomes pending for the client
        p.route("worker/attach_worker", r -> attachWorker(p, r));
        p.route("guest/attach_worker", r -> attachWorker(p, r));

        // ?working_status=current|pending|previous&client_id: one WorkerAllData per employment of
        // the client in that state (_id = the employment, history = [it], verification = the
        // worker's items ordered by the client)
        p.route("resident/workers", r -> workers(p, r));
        p.route("guest/workers", r -> workers(p, r));

        // custom/get_district_by_id/<district id>: its name; a district stored as a name is its own name
        p.route("custom/get_district_by_id/", r -> {
            if (r.pathArg.isEmpty()) {
                return Reply.error("District not found");
            }
            JsonObject district = new JsonObject();
            district.addProperty("name", r.pathArg);
            for (JsonElement state : p.table("states")) {
                for (JsonElement row : array(state.getAsJsonObject(), "districts")) {
                    if (r.pathArg.equals(Portal.id(row.getAsJsonObject()))) {
                        district.add("name", row.getAsJsonObject().get("name"));
                    }
                }
            }
            return Reply.success(district);
        });

        // ?client_id&worker_id&date (dd-MM-yyyy)&status (block|terminated)[&reason]: the current
        // employment ends on that date and the worker becomes a previous one
        p.route("resident/worker_terminate_block", r -> terminate(p, r));
        p.route("guest/worker_terminate", r -> terminate(p, r));

        // ?worker_id&client_id&from_date (dd-MM-yyyy)&salary&designation&monthly_leave
        p.route("worker/update_employment", r -> updateEmployment(p, r));
        p.route("guest/update_employment", r -> updateEmployment(p, r));

        // ?worker_id&client_id: the worker's profile with its identity proofs
        p.route("worker/worker_profile_data", r -> profile(p, r));
        p.route("guest/worker_profile_data", r -> profile(p, r));

        // ?employer_id=<user id>&worker_id: the items ordered for the worker by the user's clients
        p.route("worker/verification_detail", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject item : orderedItems(p, clientsOf(p, r.param("employer_id")), r.param("worker_id"))) {
                JsonObject existing = new JsonObject();
                existing.add("_id", item.get("_id"));
                existing.add("order_id", item.get("order_id"));
                existing.add("worker_id", Portal.ref(r.param("worker_id")));
                existing.add("employer_id", Portal.ref(text(item, "employer_id")));
                for (String field : new String[]{"approve_status", "description", "price", "url_key", "document"}) {
                    existing.add(field, item.get(field));
                }
                data.add(existing);
            }
            return Reply.success(data);
        });

        // the verification items on offer, keyed by name, and the tax rates
        p.route("custom/get_static_data", r -> {
            JsonObject data = new JsonObject();
            data.add("varification_items", p.state().get("verification_items").deepCopy());
            data.add("tax_rate", p.state().get("tax_rates").deepCopy());
            return Reply.success(data);
        });

        // ?client_id&worker_id: the worker, every rating of the worker, and the client's rating of
        // this month (false while the client may still rate)
        p.route("custom/worker_rating_data", r -> {
            JsonObject worker = p.find("workers", r.param("worker_id"));
            if (worker == null) {
                return Reply.error("Worker not found");
            }
            JsonObject data = new JsonObject();
            data.add("worker_data", workerData(worker));
            JsonArray rates = new JsonArray();
            data.addProperty("this_month", false);
            for (JsonElement row : p.table("ratings")) {
                JsonObject rating = row.getAsJsonObject();
                if (r.param("worker_id").equals(Portal.id(rating.getAsJsonObject("to_id")))) {
                    JsonObject shown = ratingShown(p, rating);
                    rates.add(shown);
                    if (thisMonth(rating, r.param("client_id"))) {
                        data.add("this_month", shown);
                    }
                }
            }
            data.add("rate_list", rates);
            return Reply.success(data);
        });

        // ?rate&from_id (client)&to_id (worker)&to_type=worker&user_id&comment: once a month per
        // client; the worker's rate becomes the mean of the ratings
        p.route("custom/do_rate", r -> {
            JsonObject worker = p.find("workers", r.param("to_id"));
            if (worker == null || r.param("rate") == null || r.param("from_id") == null) {
                return refused("Worker not found");
            }
            for (JsonElement row : p.table("ratings")) {
                JsonObject rating = row.getAsJsonObject();
                if (r.param("to_id").equals(Portal.id(rating.getAsJsonObject("to_id")))
                        && thisMonth(rating, r.param("from_id"))) {
                    return refused("You have already rated this worker this month");
                }
            }
            JsonObject rating = new JsonObject();
            rating.add("_id", Portal.ref(p.newId("R")));
            rating.addProperty("rate", r.param("rate"));
            rating.addProperty("comment", r.param("comment"));
            rating.addProperty("date_created", today());
            rating.add("from_id", Portal.ref(r.param("from_id")));
            rating.add("to_id", Portal.ref(r.param("to_id")));
            rating.addProperty("to_type", r.param("to_type"));
            rating.add("user_id", Portal.ref(r.param("user_id")));
            p.table("ratings").add(rating);
            double sum = 0;
            int count = 0;
            for (JsonElement row : p.table("ratings")) {
                if (r.param("to_id").equals(Portal.id(row.getAsJsonObject().getAsJsonObject("to_id")))) {
                    sum += Double.parseDouble(text(row.getAsJsonObject(), "rate"));
                    count++;
                }
            }
            worker.addProperty("rate", String.valueOf(Math.round(sum / count * 10) / 10.0));
            return Reply.success();
        });

        // ?work_id (employment)&from_date&current_month=yyyyMM: the month's marked days
        p.route("worker/worker_attendance", r -> attendance(p, r));
        p.route("guest/worker_attendance", r -> attendance(p, r));

        // ?work_id&date (dd-MM-yyyy)&status (present|absent|holiday)[&reason]: a day's mark, replaced
        // when the day was marked before
        p.route("custom/mark_attendance", r -> {
            JsonObject worker = workerOfEmployment(p, r.param("work_id"));
            String date = serverDate(r.param("date"));
            if (worker == null || r.param("status") == null || date.isEmpty()) {
                return Reply.error("Employment not found");
            }
            JsonObject day = null;
            for (JsonElement row : p.table("attendance")) {
                JsonObject mark = row.getAsJsonObject();
                if (r.param("work_id").equals(text(mark, "work_id")) && date.equals(text(mark, "date"))) {
                    day = mark;
                }
            }
            if (day == null) {
                day = new JsonObject();
                day.add("_id", Portal.ref(p.newId("A")));
                day.addProperty("work_id", r.param("work_id"));
                day.add("worker_id", worker.get("_id").deepCopy());
                day.addProperty("date", date);
                p.table("attendance").add(day);
            }
            day.addProperty("status", r.param("status"));
            day.addProperty("reason", r.param("reason") == null ? "" : r.param("reason"));
            return Reply.success();
        });

        // ?worker_id&client_id&otp: the worker's OTP confirms the pending employment, which becomes current
        p.route("worker/verify_employment", r -> verifyEmployment(p, r));
        p.route("guest/verify_employment", r -> verifyEmployment(p, r));
    }

    private static Reply workers(Portal p, Request r) {
        String clientId = r.param("client_id");
        JsonArray data = new JsonArray();
        for (JsonElement row : p.table("workers")) {
            JsonObject worker = row.getAsJsonObject();
            for (JsonElement job : array(worker, "work_history")) {
                JsonObject employment = job.getAsJsonObject();
                if (employment.has("employer_id") && clientId != null
                        && clientId.equals(Portal.id(employment.getAsJsonObject("employer_id")))
                        && String.valueOf(r.param("working_status")).equals(text(employment, "current_status"))) {
                    JsonObject all = new JsonObject();
                    all.add("_id", employment.get("_id").deepCopy());
                    all.add("worker_id", worker.get("_id").deepCopy());
                    all.add("client_id", Portal.ref(clientId));
                    JsonArray workerData = new JsonArray();
                    workerData.add(workerData(worker));
                    all.add("worker_data", workerData);
                    JsonArray history = new JsonArray();
                    history.add(employment.deepCopy());
                    all.add("history", history);
                    JsonArray verification = new JsonArray();
                    for (JsonObject item : orderedItems(p, Set.of(clientId), Portal.id(worker))) {
                        item.remove("worker_data");
                        verification.add(item);
                    }
                    all.add("verification", verification);
                    all.add("current_status", employment.get("current_status"));
                    data.add(all);
                }
            }
        }
        return Reply.success(data);
    }

    private static Reply terminate(Portal p, Request r) {
        JsonObject employment = employment(p.find("workers", r.param("worker_id")), r.param("client_id"), "current");
        if (employment == null) {
            return Reply.error("Worker not found");
        }
        if (r.param("date") == null || r.param("date").trim().isEmpty() || r.param("status") == null) {
            return Reply.error("Date is required");
        }
        employment.addProperty("current_status", "previous");
        employment.addProperty("status", r.param("status"));
        employment.addProperty("to_date", serverDate(r.param("date")));
        employment.addProperty("reason", r.param("reason") == null ? "" : r.param("reason"));
        return Reply.success();
    }

    private static Reply updateEmployment(Portal p, Request r) {
        JsonObject employment = employment(p.find("workers", r.param("worker_id")), r.param("client_id"), "current");
        if (employment == null) {
            return Reply.error("Worker not found");
        }
        employment.addProperty("from_date", serverDate(r.param("from_date")));
        for (String field : new String[]{"salary", "designation", "monthly_leave"}) {
            employment.addProperty(field, r.param(field));
        }
        return Reply.success();
    }

    private static Reply profile(Portal p, Request r) {
        JsonObject worker = p.find("workers", r.param("worker_id"));
        return worker == null ? Reply.error("Worker not found") : Reply.success(workerData(worker));
    }

    private static Reply attendance(Portal p, Request r) {
        JsonArray days = new JsonArray();
        for (JsonElement row : p.table("attendance")) {
            JsonObject mark = row.getAsJsonObject();
            if (String.valueOf(r.param("work_id")).equals(text(mark, "work_id"))
                    && text(mark, "date").startsWith(String.valueOf(r.param("current_month")))) {
                days.add(mark.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("attendance_data", days);
        return Reply.success(data);
    }

    private static Reply verifyEmployment(Portal p, Request r) {
        JsonObject worker = p.find("workers", r.param("worker_id"));
        JsonObject employment = employment(worker, r.param("client_id"), "pending");
        if (employment == null) {
            return refused("No pending employment for this worker");
        }
        if (!p.verifyOtp(text(worker, "mobile"), r.param("otp") == null ? null : r.param("otp").trim())) {
            return refused("Invalid OTP");
        }
        employment.addProperty("current_status", "current");
        employment.addProperty("status", "Y");
        return Reply.success();
    }

    /** A refusal the app reads from an HTTP error body (its success callbacks check no status). */
    private static Reply refused(String text) {
        return Reply.json(400, Reply.errorBody(text));
    }

    /** The worker's employment with the client in the given state, or null. */
    private static JsonObject employment(JsonObject worker, String clientId, String status) {
        if (worker != null) {
            for (JsonElement job : array(worker, "work_history")) {
                if (withClient(job.getAsJsonObject(), clientId) && status.equals(text(job.getAsJsonObject(), "current_status"))) {
                    return job.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The worker one of whose employments has the given _id, or null. */
    private static JsonObject workerOfEmployment(Portal p, String workId) {
        for (JsonElement row : p.table("workers")) {
            for (JsonElement job : array(row.getAsJsonObject(), "work_history")) {
                if (workId != null && workId.equals(Portal.id(job.getAsJsonObject()))) {
                    return row.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A worker as the app reads WorkerData: the row without its employments. */
    private static JsonObject workerData(JsonObject worker) {
        JsonObject data = worker.deepCopy();
        data.remove("work_history");
        return data;
    }

    /** The clients a user acts for (the employer_id of each role), and the user itself. */
    private static Set<String> clientsOf(Portal p, String userId) {
        Set<String> clients = new HashSet<>();
        clients.add(String.valueOf(userId));
        JsonObject user = p.find("users", userId);
        if (user != null) {
            for (JsonElement role : array(user, "user_roles")) {
                if (role.getAsJsonObject().has("employer_id")) {
                    clients.add(Portal.id(role.getAsJsonObject().getAsJsonObject("employer_id")));
                }
            }
        }
        return clients;
    }

    /** The items of the clients' orders for the worker, each with its order's id, employer and date. */
    private static List<JsonObject> orderedItems(Portal p, Set<String> clients, String workerId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement row : p.table("orders")) {
            JsonObject order = row.getAsJsonObject();
            if (clients.contains(text(order, "employer_id"))) {
                for (JsonElement element : array(order, "items")) {
                    JsonObject item = element.getAsJsonObject();
                    JsonArray workers = array(item, "worker_data");
                    if (workers.size() > 0 && String.valueOf(workerId).equals(Portal.id(workers.get(0).getAsJsonObject()))) {
                        JsonObject copy = item.deepCopy();
                        copy.add("order_id", order.get("_id").deepCopy());
                        copy.add("employer_id", order.get("employer_id"));
                        copy.add("date_created", order.get("date_created"));
                        items.add(copy);
                    }
                }
            }
        }
        return items;
    }

    /** A rating as the app lists it: with the rating user and the client it rated for. */
    private static JsonObject ratingShown(Portal p, JsonObject rating) {
        JsonObject shown = rating.deepCopy();
        JsonArray users = new JsonArray();
        JsonObject user = p.find("users", Portal.id(rating.getAsJsonObject("user_id")));
        if (user != null) {
            users.add(UserRoutes.publicUser(user));
        }
        shown.add("user_data", users);
        String clientId = Portal.id(rating.getAsJsonObject("from_id"));
        JsonObject employer = new JsonObject();
        JsonObject parent = new JsonObject();
        JsonObject flat = p.find("flats", clientId);
        if (flat != null) {
            JsonObject society = p.find("societies", Portal.id(flat.getAsJsonObject("parent")));
            employer.addProperty("account_type", "flat");
            employer.add("name", flat.get("name"));
            parent.add("_id", flat.get("parent").deepCopy());
            parent.add("name", society == null ? null : society.get("name"));
        } else {
            JsonObject guest = p.find("users", clientId);
            employer.addProperty("account_type", "Guest");
            employer.add("name", guest == null ? null : guest.get("name"));
            parent.add("_id", Portal.ref(clientId));
            parent.add("name", employer.get("name"));
        }
        employer.add("parent", parent);
        JsonArray employers = new JsonArray();
        employers.add(employer);
        shown.add("employer_data", employers);
        return shown;
    }

    /** True for a rating given by the client in the current month. */
    private static boolean thisMonth(JsonObject rating, String clientId) {
        return String.valueOf(clientId).equals(Portal.id(rating.getAsJsonObject("from_id")))
                && text(rating, "date_created").startsWith(today().substring(0, 6));
    }

    private static Reply registerWorker(Portal p, Request r, String clientId) throws Exception {
        if (clientId == null || clientId.isEmpty()) {
            return Reply.message("error", "Client not found");
        }
        String id = p.newId("W");
        JsonObject worker = new JsonObject();
        worker.add("_id", Portal.ref(id));
        // the next DEWI id in the seed's pattern (DEWI0001, DEWI0002, ...)
        worker.addProperty("dewi_id", String.format(Locale.US, "DEWI%04d", p.table("workers").size() + 1));
        for (String field : new String[]{"name", "alias", "email", "mobile", "employment_type", "consent_form_number"}) {
            worker.addProperty(field, r.param(field) == null ? "" : r.param(field));
        }
        worker.addProperty("dob", serverDate(r.param("dob")));
        JsonObject guardian = new JsonObject();
        guardian.addProperty("name", r.param("guardian[name]"));
        guardian.addProperty("relation", r.param("guardian[relation]"));
        worker.add("guardian", guardian);
        JsonArray skills = new JsonArray();
        r.list("skill").forEach(skills::add);
        worker.add("skill", skills);
        worker.add("native_address", address(r, "native_address"));
        JsonArray local = new JsonArray();
        local.add(address(r, "local_address"));
        worker.add("local_address", local);

        JsonObject images = new JsonObject();
        for (String photo : PHOTOS) {
            images.addProperty(photo, stored(p, r, photo, "worker/profile-photo"));
        }
        worker.add("images", images);
        worker.addProperty("consent_form_1", stored(p, r, "consent_form_1", "worker/consent-form"));
        worker.addProperty("consent_form_2", stored(p, r, "consent_form_2", "worker/consent-form"));

        JsonArray proofs = new JsonArray();
        for (Map.Entry<String, String> param : r.params.entrySet()) {
            if (param.getKey().startsWith("proof[")) {
                String key = param.getKey().substring("proof[".length(), param.getKey().length() - 1);
                JsonObject proof = new JsonObject();
                proof.addProperty("proof_key", key);
                proof.addProperty("name", param.getValue());
                proof.addProperty("id", r.param("id_value[" + key + "]"));
                proof.addProperty("exp_date", r.param("exp_date[" + key + "]"));
                proof.addProperty("photo", stored(p, r, "id_photo_front_" + key, "worker/proof-identity"));
                proof.addProperty("photo_back", stored(p, r, "id_photo_back_" + key, "worker/proof-identity"));
                proofs.add(proof);
            }
        }
        worker.add("identity_proof", proofs);
        worker.addProperty("status", "N");
        worker.addProperty("date_created", today());

        JsonArray history = new JsonArray();
        history.add(employment(p, clientId, r.param("added_by[designation]"), r.param("added_by[from_date]"),
                r.param("added_by[salary]"), r.param("added_by[salary_date]")));
        worker.add("work_history", history);
        p.table("workers").add(worker);
        return Reply.message("success", "Worker registered");
    }

    private static Reply searchWorker(Portal p, Request r) {
        String clientId = r.param("client_id");
        JsonArray found = new JsonArray();
        for (JsonElement row : p.table("workers")) {
            JsonObject worker = row.getAsJsonObject();
            if (matches(worker, r)) {
                JsonObject result = worker.deepCopy();
                JsonArray history = new JsonArray();
                for (JsonElement job : array(worker, "work_history")) {
                    if (withClient(job.getAsJsonObject(), clientId)) {
                        history.add(job.deepCopy());
                    }
                }
                result.add("work_history", history);
                found.add(result);
            }
        }
        return Reply.success(found);
    }

    private static boolean matches(JsonObject worker, Request r) {
        if (r.param("mobile") != null) {
            return r.param("mobile").trim().equals(text(worker, "mobile"));
        }
        if (r.param("dewi_id") != null) {
            return r.param("dewi_id").trim().equalsIgnoreCase(text(worker, "dewi_id"));
        }
        String key = r.param("identity_proof_proof_key");
        String value = r.param("identity_proof_id");
        for (JsonElement proof : array(worker, "identity_proof")) {
            JsonObject p = proof.getAsJsonObject();
            if (key != null && value != null && key.equals(text(p, "proof_key"))
                    && value.trim().equalsIgnoreCase(text(p, "id"))) {
                return true;
            }
        }
        return false;
    }

    private static Reply attachWorker(Portal p, Request r) {
        JsonObject worker = p.find("workers", r.param("worker_id"));
        String clientId = r.param("client_id");
        if (worker == null || clientId == null) {
            return Reply.error("Worker not found");
        }
        for (JsonElement job : array(worker, "work_history")) {
            if (withClient(job.getAsJsonObject(), clientId)) {
                return Reply.error("Worker already added");
            }
        }
        if (!worker.has("work_history")) {
            worker.add("work_history", new JsonArray());
        }
        worker.getAsJsonArray("work_history").add(employment(p, clientId, r.param("designation"),
                r.param("from_date"), r.param("salary"), null));
        // the worker confirms the employment with this OTP (sent to the worker's mobile)
        p.sendOtp(text(worker, "mobile"));
        return Reply.success();
    }

    /** A new employment of a worker with a client, pending until the worker confirms it. */
    private static JsonObject employment(Portal p, String clientId, String designation, String fromDate,
                                         String salary, String salaryDate) {
        JsonObject flat = p.find("flats", clientId);
        JsonObject job = new JsonObject();
        job.add("_id", Portal.ref(p.newId("E")));
        job.add("employer_id", Portal.ref(clientId));
        job.add("parent_id", flat != null && flat.has("parent") ? flat.get("parent").deepCopy() : Portal.ref(clientId));
        job.addProperty("designation", designation);
        job.addProperty("from_date", serverDate(fromDate));
        job.addProperty("to_date", "");
        job.addProperty("salary", salary == null ? "" : salary);
        job.addProperty("salary_date", salaryDate == null ? "" : salaryDate);
        job.addProperty("monthly_leave", "");
        job.addProperty("date_created", today());
        job.addProperty("current_status", "pending");
        job.addProperty("status", "N");
        return job;
    }

    /** An employment with the client that still holds (current or pending). */
    private static boolean withClient(JsonObject job, String clientId) {
        String status = text(job, "current_status");
        return job.has("employer_id") && clientId != null && clientId.equals(Portal.id(job.getAsJsonObject("employer_id")))
                && ("current".equals(status) || "pending".equals(status));
    }

    private static JsonObject address(Request r, String prefix) {
        JsonObject address = new JsonObject();
        for (String field : ADDRESS) {
            String value = r.param(prefix + "[" + field + "]");
            address.addProperty(field, value == null ? "" : value);
        }
        return address;
    }

    /** The stored name of an uploaded file part, or "" when the part was not sent. */
    private static String stored(Portal p, Request r, String field, String folder) throws Exception {
        Request.Upload upload = r.files.get(field);
        return upload == null ? "" : p.save(upload, folder);
    }

    /** A date as the app sends it (dd-MM-yyyy, d-M-yyyy or dd-MMM-yyyy) in the server's yyyyMMdd. */
    static String serverDate(String date) {
        if (date == null) {
            return "";
        }
        for (String pattern : new String[]{"d-M-yyyy", "d-MMM-yyyy", "yyyyMMdd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return new SimpleDateFormat("yyyyMMdd", Locale.US).format(format.parse(date.trim()));
            } catch (ParseException e) {
                // try the next form
            }
        }
        return date;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static JsonArray array(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}

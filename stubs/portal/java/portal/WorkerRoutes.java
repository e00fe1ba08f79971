// Stand-in for the app's REST backend: workers (skills, districts, registration, search, attach).
// A worker row of "workers" keeps its employments with clients in work_history, each with its own
// _id, employer_id (the client: a flat, or a guest user), current_status (current, pending or
// previous) and dates as yyyyMMdd.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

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
    }

    private static Reply registerWorker(Portal p, Request r, String clientId) throws Exception {
        if (clientId == null || clientId.isEmpty()) {
            return Reply.message("error", "Client not found");
        }
        String id = p.newId("W");
        JsonObject worker = new JsonObject();
        worker.add("_id", Portal.ref(id));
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

// Stand-in for the app's REST backend: complaints. A "complaints" row belongs to a flat (employer_id) and
// goes open -> assigned (the society assigns a worker: assign_to) -> in_process (the resident enters the
// worker's start OTP) -> closed (the resident enters the close OTP), and may then hold the resident's
// rating. The worker's start OTP has the complaint's _id as its target (the society hands it to the worker
// when assigning; an assigned complaint gets it when the list shows it without one); the close OTP goes to
// the mobile the app names, the assigned worker's. "complaint_categories" holds the category names.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ComplaintRoutes {

    static void register(Portal p) {
        // ?&employer_id=<flat id>: the flat's complaints, oldest first, with the assigned worker's name and mobile
        p.route("resident/complaints", r -> {
            String flatId = r.param("employer_id");
            JsonArray list = new JsonArray();
            for (JsonElement row : p.table("complaints")) {
                JsonObject complaint = row.getAsJsonObject();
                if (flatId != null && flatId.equals(Portal.id(complaint.getAsJsonObject("employer_id")))) {
                    if ("assigned".equals(text(complaint, "status")) && p.otp(Portal.id(complaint)) == null) {
                        p.sendOtp(Portal.id(complaint));
                    }
                    JsonObject item = complaint.deepCopy();
                    JsonObject worker = worker(p, complaint);
                    if (worker != null) {
                        item.addProperty("worker_name", text(worker, "name"));
                        item.addProperty("worker_mobile", text(worker, "mobile"));
                    }
                    list.add(item);
                }
            }
            return Reply.success(list);
        });

        // data: {"<category id>": "<category name>", ...}
        p.route("resident/get_complaint_category", r -> {
            JsonObject categories = new JsonObject();
            for (JsonElement row : p.table("complaint_categories")) {
                categories.addProperty(Portal.id(row.getAsJsonObject()), text(row.getAsJsonObject(), "name"));
            }
            return Reply.success(categories);
        });

        // JSON body {"employer_id","category","subject","content"}: a new open complaint of the flat
        p.route("resident/add_complaint", r -> {
            JsonObject flat = p.find("flats", r.param("employer_id"));
            if (flat == null) {
                return Reply.error("Flat not found");
            }
            if (p.findBy("complaint_categories", "name", r.param("category")) == null) {
                return Reply.error("Select a complaint category");
            }
            if (empty(r.param("subject")) || empty(r.param("content"))) {
                return Reply.error("Subject and description are required");
            }
            JsonArray complaints = p.table("complaints");
            JsonObject complaint = new JsonObject();
            complaint.add("_id", Portal.ref(p.newId("C")));
            complaint.addProperty("complaint_id", String.format(Locale.US, "CMP%04d", complaints.size() + 1));
            complaint.add("employer_id", Portal.ref(Portal.id(flat)));
            complaint.add("society_id", flat.get("parent").deepCopy());
            complaint.addProperty("category", r.param("category"));
            complaint.addProperty("subject", r.param("subject"));
            complaint.addProperty("content", r.param("content"));
            complaint.addProperty("status", "open");
            complaint.addProperty("date_created", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            complaints.add(complaint);
            return Reply.success();
        });

        // ?user_id=<complaint _id>&otp: the worker's start OTP moves an assigned complaint to in_process
        p.route("resident/verify_initiate_task_otp", r -> {
            JsonObject complaint = p.find("complaints", r.param("user_id"));
            if (complaint == null || !"assigned".equals(text(complaint, "status"))) {
                return Reply.error("No assigned complaint to start");
            }
            if (!p.verifyOtp(Portal.id(complaint), r.param("otp"))) {
                return Reply.error("Invalid OTP");
            }
            complaint.addProperty("status", "in_process");
            return Reply.success();
        });

        // ?user_id=<complaint _id>&mobile=<worker mobile>: sends the close OTP of an in-process complaint
        p.route("resident/send_task_close_otp", r -> {
            JsonObject complaint = p.find("complaints", r.param("user_id"));
            if (complaint == null || !"in_process".equals(text(complaint, "status"))) {
                return Reply.error("No task in process");
            }
            if (empty(r.param("mobile"))) {
                return Reply.error("Mobile number is required");
            }
            p.sendOtp(r.param("mobile"));
            return Reply.success();
        });

        // ?user_id=<complaint _id>&otp: the close OTP sent to the assigned worker's mobile closes the complaint
        p.route("resident/verify_task_close_otp", r -> {
            JsonObject complaint = p.find("complaints", r.param("user_id"));
            JsonObject worker = complaint == null ? null : worker(p, complaint);
            if (worker == null || !"in_process".equals(text(complaint, "status"))) {
                return Reply.error("No task in process");
            }
            if (!p.verifyOtp(text(worker, "mobile"), r.param("otp"))) {
                return Reply.error("Invalid OTP");
            }
            complaint.addProperty("status", "closed");
            return Reply.success();
        });

        // ?complaint_id=<complaint _id>&rating=<e.g. 4.0>: the resident's rating of the worker, kept on the complaint
        p.route("resident/worker_rating", r -> {
            JsonObject complaint = p.find("complaints", r.param("complaint_id"));
            if (complaint == null) {
                return Reply.error("Complaint not found");
            }
            double rating;
            try {
                rating = Double.parseDouble(r.param("rating"));
            } catch (NullPointerException | NumberFormatException e) {
                return Reply.error("Invalid rating");
            }
            complaint.addProperty("rating", rating);
            return Reply.success();
        });
    }

    /** The worker a complaint is assigned to, or null. */
    private static JsonObject worker(Portal p, JsonObject complaint) {
        JsonElement assigned = complaint.get("assign_to");
        return assigned != null && assigned.isJsonObject() ? p.find("workers", Portal.id(assigned.getAsJsonObject())) : null;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}

// Stand-in for the app's REST backend: society (society, flat and resident lists, flat detail, events,
// announcements).
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class SocietyRoutes {

    static void register(Portal p) {
        // ?parent=<society id>&status=Y: the society's announcements of that status, newest first
        p.route("society/list_announcement", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : p.table("announcements")) {
                JsonObject a = row.getAsJsonObject();
                if (refIs(a, "employer_id", r.param("parent")) && string(a, "status").equals(r.param("status"))) {
                    rows.add(a);
                }
            }
            rows.sort(Comparator.comparing((JsonObject a) -> string(a, "date_created")).reversed());
            return Reply.success(array(rows));
        });

        // ?society_id=<society id>: the society's events by date (event_date yyyyMMdd)
        p.route("society/list_event", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : p.table("events")) {
                if (refIs(row.getAsJsonObject(), "society_id", r.param("society_id"))) {
                    rows.add(row.getAsJsonObject());
                }
            }
            rows.sort(Comparator.comparing((JsonObject e) -> string(e, "event_date")));
            return Reply.success(array(rows));
        });

        // ?parent_id=<society id>&employer_id=<asking user id>&type=resident[&limit=n&offset=m]: the
        // society's active flats that have a resident, each with the resident as user_data, by flat
        // name, leaving out the asking user; total_rows counts them all
        p.route("resident/get_society_residents_list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : p.table("flats")) {
                JsonObject flat = row.getAsJsonObject();
                JsonObject user = resident(p, Portal.id(flat));
                if (refIs(flat, "parent", r.param("parent_id")) && "Y".equals(string(flat, "status")) && user != null
                        && !Portal.id(user).equals(r.param("employer_id"))) {
                    JsonObject detail = flat.deepCopy();
                    detail.addProperty("account_type", "flat");
                    detail.add("user_data", UserRoutes.publicUser(user));
                    rows.add(detail);
                }
            }
            rows.sort(Comparator.comparing((JsonObject f) -> string(f, "name")));
            return Reply.json(200, page(rows, r));
        });

        // the societies (sign-up and registration pick one)
        p.route("society/select_list", r -> Reply.success(p.table("societies").deepCopy()));

        // ?parent=<society id>&status[0]=temp...: the society's flats of those statuses
        p.route("society/select_society_resident", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : p.table("flats")) {
                JsonObject flat = row.getAsJsonObject();
                if (refIs(flat, "parent", r.param("parent")) && r.list("status").contains(string(flat, "status"))) {
                    JsonObject item = new JsonObject();
                    item.add("_id", flat.get("_id").deepCopy());
                    item.add("name", flat.get("name").deepCopy());
                    rows.add(item);
                }
            }
            return Reply.success(array(rows));
        });

        // resident/get_employer_by_id/<flat id>: the flat's address and status, with its temp_detail if any
        p.route("resident/get_employer_by_id/", r -> {
            JsonObject flat = p.find("flats", r.pathArg);
            if (flat == null) {
                return Reply.error("Flat not found");
            }
            JsonObject data = new JsonObject();
            for (String field : new String[]{"address1", "address2", "city", "state", "pin", "status"}) {
                data.addProperty(field, string(flat, field));
            }
            if (flat.has("temp_detail")) {
                data.add("temp_detail", flat.get("temp_detail").deepCopy());
            }
            return Reply.success(data);
        });
    }

    /** {"status":"success","data":[the rows of the limit/offset page, or all],"total_rows":"<all>"} */
    static JsonObject page(List<JsonObject> rows, Request r) {
        int offset = r.param("offset") == null ? 0 : Integer.parseInt(r.param("offset"));
        int limit = r.param("limit") == null ? rows.size() : Integer.parseInt(r.param("limit"));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("data", array(rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size()))));
        reply.addProperty("total_rows", String.valueOf(rows.size()));
        return reply;
    }

    /** The active user whose active flat role is on the given flat, or null. */
    static JsonObject resident(Portal p, String flatId) {
        for (JsonElement row : p.table("users")) {
            JsonObject user = row.getAsJsonObject();
            if (!"Y".equals(string(user, "status")) || !user.has("user_roles")) {
                continue;
            }
            for (JsonElement role : user.getAsJsonArray("user_roles")) {
                JsonObject o = role.getAsJsonObject();
                if ("flat".equalsIgnoreCase(string(o, "account_type")) && "Y".equals(string(o, "status"))
                        && refIs(o, "employer_id", flatId)) {
                    return user;
                }
            }
        }
        return null;
    }

    /** True when the row's {"$id"} field is the given id. */
    static boolean refIs(JsonObject row, String field, String id) {
        return id != null && row.has(field) && row.get(field).isJsonObject() && id.equals(Portal.id(row.getAsJsonObject(field)));
    }

    static String string(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }
}

// Stand-in for the app's REST backend: resident messages between the residents of a society.
package portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A message keeps one delete flag per side: "N" in the box, "Y" in that side's Trash, "P" removed
 * from the Trash too.
 */
class MessageRoutes {

    static void register(Portal p) {
        // ?type=inbox|sent|trash&user_id=<user id>&limit=n&offset=m: the user's box, newest first
        p.route("resident/get_msg_data", r -> {
            String type = r.param("type");
            String user = r.param("user_id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : p.table("messages")) {
                JsonObject m = row.getAsJsonObject();
                String received = SocietyRoutes.refIs(m.getAsJsonObject("receiver"), "to", user) ? delete(m, "receiver") : null;
                String sent = SocietyRoutes.refIs(m.getAsJsonObject("sender"), "from", user) ? delete(m, "sender") : null;
                if ("inbox".equals(type) ? "N".equals(received)
                        : "sent".equals(type) ? "N".equals(sent)
                        : "trash".equals(type) && ("Y".equals(received) || "Y".equals(sent))) {
                    rows.add(m);
                }
            }
            rows.sort(Comparator.comparing((JsonObject m) -> SocietyRoutes.string(m, "date_created")).reversed());
            return Reply.json(200, SocietyRoutes.page(rows, r));
        });

        // ?user_id&account_type&employer_id=<sender's flat>&type&recipients=<recipient's flat>&subject&message
        p.route("resident/send_msg", r -> {
            JsonObject from = p.find("users", r.param("user_id"));
            JsonObject to = r.param("recipients") == null ? null : SocietyRoutes.resident(p, r.param("recipients"));
            if (from == null || to == null) {
                return Reply.error("Recipient not found");
            }
            if (blank(r.param("subject")) || blank(r.param("message"))) {
                return Reply.error("Subject and message are required");
            }
            JsonObject sender = new JsonObject();
            sender.add("from", Portal.ref(Portal.id(from)));
            sender.add("employer_id", Portal.ref(r.param("employer_id")));
            sender.addProperty("name", SocietyRoutes.string(from, "name"));
            sender.addProperty("role", r.param("account_type"));
            sender.addProperty("image", SocietyRoutes.string(from, "image"));
            sender.addProperty("delete", "N");
            JsonObject receiver = new JsonObject();
            receiver.add("to", Portal.ref(Portal.id(to)));
            receiver.addProperty("name", SocietyRoutes.string(to, "name"));
            receiver.addProperty("role", "flat");
            receiver.addProperty("image", SocietyRoutes.string(to, "image"));
            receiver.addProperty("delete", "N");
            JsonObject m = new JsonObject();
            m.add("_id", Portal.ref(p.newId("MSG")));
            m.addProperty("subject", r.param("subject"));
            m.addProperty("type", r.param("type"));
            m.addProperty("message", r.param("message"));
            m.add("sender", sender);
            m.add("receiver", receiver);
            m.addProperty("date_created", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            m.addProperty("read", "N");
            p.table("messages").add(m);
            return Reply.success();
        });

        // ?msg_id=<id>
        p.route("resident/make_msg_read", r -> {
            JsonObject m = p.find("messages", r.param("msg_id"));
            if (m == null) {
                return Reply.error("Message not found");
            }
            m.addProperty("read", "Y");
            return Reply.success();
        });

        // ?user_id&msg_id&type=inbox|sent|trash: moves the user's side to the Trash, or out of it
        p.route("resident/rem_msg_data", r -> {
            JsonObject m = p.find("messages", r.param("msg_id"));
            if (m == null) {
                return Reply.error("Message not found");
            }
            String user = r.param("user_id");
            boolean done = false;
            for (String side : new String[]{"receiver", "sender"}) {
                JsonObject s = m.getAsJsonObject(side);
                String box = side.equals("receiver") ? "inbox" : "sent";
                if (SocietyRoutes.refIs(s, side.equals("receiver") ? "to" : "from", user)) {
                    if (box.equals(r.param("type")) && "N".equals(delete(m, side))) {
                        s.addProperty("delete", "Y");
                        done = true;
                    } else if ("trash".equals(r.param("type")) && "Y".equals(delete(m, side))) {
                        s.addProperty("delete", "P");
                        done = true;
                    }
                }
            }
            return done ? Reply.success() : Reply.error("Message not found");
        });
    }

    private static String delete(JsonObject m, String side) {
        return SocietyRoutes.string(m.getAsJsonObject(side), "delete");
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}

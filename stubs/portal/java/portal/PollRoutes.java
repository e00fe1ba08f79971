// Stand-in for the app's REST backend: society polls and votes.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A poll belongs to a society. It is current from its from_date to its to_date (yyyyMMdd) and
 * previous after that. Each flat votes once.
 */
class PollRoutes {

    static void register(Portal p) {
        // ?status=current|prev&employer_id=<flat id>: the polls of the flat's society, each with
        // isVote, the option this flat chose ("" when it has not voted)
        p.route("resident/get_all_poll", r -> {
            JsonObject flat = p.find("flats", r.param("employer_id"));
            String society = flat == null ? null : Portal.id(flat.getAsJsonObject("parent"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : p.table("polls")) {
                JsonObject poll = row.getAsJsonObject();
                if (SocietyRoutes.refIs(poll, "employer_id", society) && r.param("status") != null
                        && r.param("status").equals(state(poll))) {
                    JsonObject copy = poll.deepCopy();
                    JsonObject vote = vote(poll, r.param("employer_id"));
                    copy.addProperty("isVote", vote == null ? "" : SocietyRoutes.string(vote, "option_id"));
                    rows.add(copy);
                }
            }
            return Reply.success(SocietyRoutes.array(rows));
        });

        // ?option_id=<option key>&voter_id=<flat id>&poll_id=<poll id>
        p.route("resident/vote_poll", r -> {
            JsonObject poll = p.find("polls", r.param("poll_id"));
            JsonObject flat = p.find("flats", r.param("voter_id"));
            if (poll == null || flat == null || !current(poll)) {
                return Reply.error("This poll is not open");
            }
            if (r.param("option_id") == null || !poll.getAsJsonObject("options").has(r.param("option_id"))) {
                return Reply.error("Please select your answer");
            }
            if (vote(poll, r.param("voter_id")) != null) {
                return Reply.error("You have already voted");
            }
            JsonObject user = SocietyRoutes.resident(p, r.param("voter_id"));
            JsonObject vote = new JsonObject();
            vote.add("user_id", Portal.ref(user == null ? "" : Portal.id(user)));
            vote.addProperty("user_name", user == null ? "" : SocietyRoutes.string(user, "name"));
            vote.add("voter_id", Portal.ref(r.param("voter_id")));
            vote.addProperty("voter_name", SocietyRoutes.string(flat, "name"));
            vote.addProperty("option_id", r.param("option_id"));
            poll.getAsJsonArray("vote").add(vote);
            return Reply.success();
        });
    }

    private static boolean current(JsonObject poll) {
        return "current".equals(state(poll));
    }

    /** "current", "prev" once its to_date is past, or "" before its from_date. */
    private static String state(JsonObject poll) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (SocietyRoutes.string(poll, "to_date").compareTo(today) < 0) {
            return "prev";
        }
        return SocietyRoutes.string(poll, "from_date").compareTo(today) <= 0 ? "current" : "";
    }

    /** The flat's vote in the poll, or null. */
    private static JsonObject vote(JsonObject poll, String flatId) {
        JsonArray votes = poll.getAsJsonArray("vote");
        for (JsonElement v : votes) {
            if (SocietyRoutes.refIs(v.getAsJsonObject(), "voter_id", flatId)) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }
}

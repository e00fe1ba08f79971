// Stand-in for the app's REST backend: an HTTP answer and the JSON shapes the app reads.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {

    public static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int code;
    public final String contentType;
    public final byte[] body;

    public Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    /** Any JSON object with the given HTTP status. */
    public static Reply json(int code, JsonObject object) {
        return new Reply(code, JSON, GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
    }

    /** {"status":"success"} */
    public static Reply success() {
        return success(null);
    }

    /** {"status":"success","data":data} (no data key when data is null). */
    public static Reply success(JsonElement data) {
        JsonObject object = new JsonObject();
        object.addProperty("status", "success");
        if (data != null) {
            object.add("data", data);
        }
        return json(200, object);
    }

    /** {"status":"error","message":{"msg":["text"]}}, sent as HTTP 200, the way the app's callers read it. */
    public static Reply error(String text) {
        return json(200, errorBody(text));
    }

    /** {"status":status,"message":"text"}: for the callers that read message as a plain string. */
    public static Reply message(String status, String text) {
        JsonObject object = new JsonObject();
        object.addProperty("status", status);
        object.addProperty("message", text);
        return json(200, object);
    }

    /** The body of error(text), for other shapes or statuses built on it. */
    public static JsonObject errorBody(String text) {
        JsonArray msg = new JsonArray();
        msg.add(text);
        JsonObject message = new JsonObject();
        message.add("msg", msg);
        JsonObject object = new JsonObject();
        object.addProperty("status", "error");
        object.add("message", message);
        return object;
    }
}

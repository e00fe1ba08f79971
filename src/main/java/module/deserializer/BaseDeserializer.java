/*
 * Gson deserializer that turns a response envelope with status, message and an optional data
 * object into a ResponseData subclass. When data is present, it is mapped onto the target class by
 * a plain Gson instance; otherwise a no-argument instance is used. In both cases the status and
 * message are then copied onto the result through setResult and setMessage.
 */
package module.deserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import module.http.ResponseData;

public class BaseDeserializer<T extends ResponseData> implements JsonDeserializer<T> {

    final Class<T> typeParameterClass;

    public BaseDeserializer(Class<T> typeParameterClass) {
        super();
        this.typeParameterClass = typeParameterClass;
    }

    @Override
    public T deserialize(JsonElement jsonElement, Type typeOfT,
                         JsonDeserializationContext context) throws JsonParseException {
        JsonObject job = jsonElement.getAsJsonObject();
        // Both keys are required: a missing key makes get return null, and the following
        // getAsString call throws.
        String status = job.get("status").getAsString();
        String message = job.get("message").getAsString();
        JsonObject data = null;
        // A data value that is an array or a primitive is ignored, and the default instance is
        // kept.
        if (job.has("data") && !job.get("data").isJsonNull()
                && job.get("data").isJsonObject()) {
            data = job.get("data").getAsJsonObject();
        }
        // This fresh Gson has no custom deserializers registered, so mapping the data object does
        // not call back into this class.
        Gson gson = new GsonBuilder().create();
        T resData = null;
        try {
            resData = typeParameterClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (data != null) {
            resData = gson.fromJson(data, typeParameterClass);
        }
        resData.setResult(status);
        resData.setMessage(message);
        return resData;
    }
}

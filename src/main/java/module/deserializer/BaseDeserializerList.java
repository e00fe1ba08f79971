/*
 * Gson deserializer for list responses: it reads result and message from the envelope and passes
 * the data entries, each mapped to the item class, to the target ResponseData through setData. The
 * data may be a JSON array or an object keyed by integer strings. Either way the items are ordered
 * by index in a TreeMap before being copied into a LinkedList. When data is absent or null, the
 * list holds one freshly constructed item instead.
 */
package module.deserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import module.http.ResponseData;

public class BaseDeserializerList<T extends ResponseData,U> implements JsonDeserializer<T>
{
    final Class<T> typeParameterClass;

    final Class<U> itemClass;

    public BaseDeserializerList(Class<T> typeParameterClass,Class<U> itemClass) {
        super();
        this.typeParameterClass = typeParameterClass;
        this.itemClass = itemClass;
    }
    @Override
    public T deserialize(JsonElement jsonElement, Type typeOfT,
                         JsonDeserializationContext context) throws JsonParseException {
        JsonObject job = jsonElement.getAsJsonObject();
        // This envelope uses the key result, where BaseDeserializer reads status.
        String status = job.get("result").getAsString();
        String message = job.get("message").getAsString();
        Gson gson = new GsonBuilder().create();

        // Built up front for the no-data branch, where this default item becomes the only list
        // entry.
        U item=null;
        try {
            item = itemClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        T baseItem=null;
        try {
            baseItem = typeParameterClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Sorted by index, so object keys come out in numeric order: keys "10", "2" and "1" yield
        // the items in the order 1, 2, 10.
        SortedMap<Integer,U> tempList = new TreeMap<>();

        if(job.has("data") && !job.get("data").isJsonNull())
        {
            if (job.get("data").isJsonArray())
            {
                final JsonArray dataArray = job.get("data").getAsJsonArray();
                for (int i = 0; i < dataArray.size(); i++)
                {
                    item = gson.fromJson(dataArray.get(i).getAsJsonObject(), itemClass);
                    tempList.put(i, item);
                }
            } else
            {
                // object keyed by numeric indices
                for (Map.Entry<String, JsonElement> entry : job.getAsJsonObject("data").entrySet()) {
                    String key = entry.getKey();
                    item = gson.fromJson(entry.getValue().getAsJsonObject(), itemClass);
                    // A key that is not numeric throws NumberFormatException; keys such as "1" and
                    // "01" both parse to 1, and the later item replaces the earlier one.
                    tempList.put(Integer.parseInt(key), item);
                }
            }

            baseItem.setResult(status);
            baseItem.setMessage(message);
            // The TreeMap's values are copied in key order into a new LinkedList.
            baseItem.setData(new LinkedList<U>(tempList.values()));
        }else
        {
            // The key value does not matter here; the resulting list holds exactly one default
            // item.
            tempList.put(1, item);
            baseItem.setResult(status);
            baseItem.setMessage(message);
            baseItem.setData(new LinkedList<U>(tempList.values()));
        }
        return baseItem;
    }
}

/*
 * Adapts a Gson instance to JsonDeserializationContext by delegating each nested deserialization
 * to fromJson, so adapters registered on that Gson also apply to nested values.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public final class GsonDeserializationContext implements JsonDeserializationContext {
    final Gson gson;

    public GsonDeserializationContext(Gson gson) {
        this.gson = gson;
    }

    public final <T> T deserialize(JsonElement json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}

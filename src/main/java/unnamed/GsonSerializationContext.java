/*
 * Adapts a Gson instance to JsonSerializationContext by delegating to toJsonTree.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public final class GsonSerializationContext implements JsonSerializationContext{
    final Gson gson;

    public GsonSerializationContext(Gson gson) {
        this.gson = gson;
    }

    /**
     * Without a type, Gson uses the runtime class of src; the two-argument form uses the type it
     * is given.
     */
    public final JsonElement serialize(Object src) {
        return this.gson.toJsonTree(src);
    }

    public final JsonElement serialize(Object src, Type typeOfSrc) {
        return this.gson.toJsonTree(src, typeOfSrc);
    }
}

/*
 * Gson TypeAdapter for doubles. It writes JSON null for null and rejects NaN and infinities, which
 * plain JSON cannot represent. Reading returns a Double, or null for a JSON null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class DoubleTypeAdapter extends TypeAdapter {
    final Gson gson;

    public DoubleTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    public final void write(JsonWriter out, Object value) throws IOException {
        Number num = (Number) value;
        if (num == null) {
            out.nullValue();
        } else {
            double doubleValue = num.doubleValue();
            if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
                throw new IllegalArgumentException(doubleValue + " is not a valid double value in JSON");
            }
            // The original Number is written rather than its double value, so an Integer 3 is
            // emitted as 3, not 3.0.
            out.value(num);
        }
    }

    public final Object read(JsonReader in) throws IOException {
        Double value = null;
        if (in.peek() == JsonToken.NULL) {
            // The null token must be consumed so that the reader moves past it.
            in.nextNull();
        } else {
            value = Double.valueOf(in.nextDouble());
        }
        return value;
    }
}

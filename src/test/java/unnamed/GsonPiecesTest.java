/*
 * Exercises this package's Gson adapters and context wrappers against one Gson instance.
 * DateTypeAdapter is registered for both Date and Timestamp with a minute-precision pattern. The
 * same Gson backs the double adapter and both contexts, so each test also checks that work is
 * routed through these registrations.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;

public class GsonPiecesTest {
    /**
     * Dates are written in this pattern; reading also accepts an ISO-8601 instant with a zone, as
     * the second parse shows.
     */
    private final DateTypeAdapter dates = new DateTypeAdapter("yyyy-MM-dd HH:mm");
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, dates)
            .registerTypeAdapter(Timestamp.class, dates)
            .create();

    @Test
    public void datesWriteInTheirPatternAndReadAnyOfTheirFormats() {
        Date date = gson.fromJson("\"2026-12-16 21:30\"", Date.class);
        assertEquals("\"2026-12-16 21:30\"", gson.toJson(date));
        assertEquals(1797456000000L, gson.fromJson("\"2026-12-16T21:20:00Z\"", Date.class).getTime());
        // Because the adapter is also registered for Timestamp, the same text gives the same
        // instant.
        assertEquals(date.getTime(), gson.fromJson("\"2026-12-16 21:30\"", Timestamp.class).getTime());
        // Text in no accepted format surfaces through Gson as JsonSyntaxException.
        assertThrows(JsonSyntaxException.class, () -> gson.fromJson("\"half past nine\"", Date.class));
        // A JSON object is rejected before any parsing is tried.
        assertThrows(JsonParseException.class, () -> dates.deserialize(new JsonObject(), Date.class, null));
        // Only date types are valid targets; a String target is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> dates.deserialize(new JsonPrimitive("2026-12-16 21:30"), String.class, null));
    }

    @Test
    public void doublesRefuseWhatJsonCannotHold() throws Exception {
        DoubleTypeAdapter doubles = new DoubleTypeAdapter(gson);
        assertEquals("2.5", doubles.toJson(2.5));
        assertEquals("null", doubles.toJson(null));
        // A quoted number is read as a double.
        assertEquals(1.5, doubles.fromJson("\"1.5\""));
        assertNull(doubles.fromJson("null"));
        // NaN and either infinity have no JSON number form, so they are refused when writing.
        assertThrows(IllegalArgumentException.class, () -> doubles.toJson(Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> doubles.toJson(Double.NEGATIVE_INFINITY));
    }

    @Test
    public void contextsApplyTheAdaptersOfTheirGson() {
        Date date = new GsonDeserializationContext(gson).deserialize(new JsonPrimitive("2026-12-16 21:30"), Date.class);
        // When a type is given, serialize uses the registered adapter and yields the patterned
        // string.
        assertEquals(new JsonPrimitive("2026-12-16 21:30"), new GsonSerializationContext(gson).serialize(date, Date.class));
        assertTrue(new GsonSerializationContext(gson).serialize(date).isJsonPrimitive());
    }
}

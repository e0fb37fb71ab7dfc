/*
 * Converts between JSON strings and java.util.Date, java.sql.Timestamp and java.sql.Date for Gson.
 * Serialization always formats with the US-locale primary format. Parsing tries the default-locale
 * format, then the US-locale format, then a fixed ISO-8601 UTC pattern, and only the last failure
 * is reported. Both paths lock on the same DateFormat instance because DateFormat objects hold
 * mutable state and are not thread-safe.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTypeAdapter implements JsonDeserializer, JsonSerializer {
    /**
     * US-locale format: used for all output and as the second parsing attempt.
     */
    private final DateFormat primaryFormat;
    /**
     * Same style or pattern in the device's default locale; tried first when parsing, and also the
     * object both paths synchronize on.
     */
    private final DateFormat localeFormat;

    /**
     * Package-private default that uses medium date and medium time styles.
     */
    DateTypeAdapter() {
        this( DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US),
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
    }


    public DateTypeAdapter(final String datePattern) {
        this( new SimpleDateFormat(datePattern, Locale.US), new SimpleDateFormat(datePattern));
    }


    public DateTypeAdapter(final int dateStyle, final int timeStyle) {
        this( DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US),
                DateFormat.getDateTimeInstance(dateStyle, timeStyle));
    }

    private final DateFormat isoFormat;

    private DateTypeAdapter(final DateFormat primaryFormat, final DateFormat secondaryFormat) {
        this.primaryFormat = primaryFormat;
        this.localeFormat = secondaryFormat;

        // Third parsing fallback; the quoted 'Z' is literal text, so input must end in Z, and the
        // fields are read as UTC.
        this.isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        this.isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {
        // Numbers and booleans are also JsonPrimitive and pass this check; their string form then
        // goes through the same three parsers.
        if (!(json instanceof JsonPrimitive)) {
            throw new JsonParseException("The date should be a string value");
        }

        final Date date = parseDate(json);
        // Exact class comparison: any other requested type, including other Date subclasses, ends
        // in IllegalArgumentException rather than JsonParseException.
        if (typeOfT == Date.class) {
            return date;
        } else if (typeOfT == Timestamp.class) {
            return new Timestamp(date.getTime());
        } else if (typeOfT == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        } else {
            throw new IllegalArgumentException(getClass() + " cannot deserialize to " + typeOfT);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
        // Timestamp and java.sql.Date extend Date, so the cast accepts all three types this
        // adapter reads back; the output only carries what the primary format prints.
        return serializeDate((Date) src);
    }

    private JsonElement serializeDate(final Date date) {
        synchronized (localeFormat) {
            final String dateFormatAsString = primaryFormat.format(date);
            return new JsonPrimitive(dateFormatAsString);
        }
    }

    /**
     * Each failed attempt is swallowed and the next format is tried. DateFormat.parse(String) may
     * succeed on a leading part of the text and ignore the rest.
     */
    private Date parseDate(final JsonElement json) {
        synchronized (localeFormat) {
            {
                try {
                    return localeFormat.parse(json.getAsString());
                } catch (ParseException ignored) {
                }
            }
            {
                try {
                    return primaryFormat.parse(json.getAsString());
                } catch (ParseException ignored) {
                }
            }
            try {
                return isoFormat.parse(json.getAsString());
            } catch (ParseException e) {
                // The raw string becomes the exception message, with the ISO failure attached as
                // the cause.
                throw new JsonSyntaxException(json.getAsString(), e);
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(DateTypeAdapter.class.getSimpleName());
        // Reports only the locale format's class name, not its pattern.
        sb.append('(').append(localeFormat.getClass().getSimpleName()).append(')');
        return sb.toString();
    }
}

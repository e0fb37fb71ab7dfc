/*
 * Result of WeatherParser.parsePacket: validity flag, two-byte payload and code.
 */
package unnamed;

public final class ParsedPacket {

    public boolean valid;

    public byte[] payload;

    int code;
    final WeatherParser parser;

    ParsedPacket(WeatherParser parser) {
        this.parser = parser;
    }
}

/*
 * Turns a JSON date into a Joda DateTime in UTC. It tries, in order, an integer token taken as
 * milliseconds, a WCF "/Date(...)/" string, and ISO-8601 text, and anything else fails as a
 * mapping error.
 */
package com.torsara.sdk.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Reads the dates of the server's JSON: a WCF date "/Date(ms)/" or "/Date(ms+zzzz)/" (the
 * counterpart of JsonDateToWCFStringSerializer), a number of milliseconds, or an ISO-8601 text.
 */
public class JsonWCFStringToDateDeserializer extends JsonDeserializer<DateTime> {

    /**
     * Group 1 is the signed millisecond count. The optional four-digit offset in group 2 lets the
     * string match but is never read, so "/Date(1000+0200)/" gives 1000 ms after the epoch in UTC.
     */
    private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    @Override
    public DateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        if (parser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
            return new DateTime(parser.getLongValue(), DateTimeZone.UTC);
        }
        String text = parser.getText().trim();
        // A blank or whitespace-only string gives null rather than an error.
        if (text.isEmpty()) {
            return null;
        }
        Matcher matcher = WCF_DATE.matcher(text);
        if (matcher.matches()) {
            return new DateTime(Long.parseLong(matcher.group(1)), DateTimeZone.UTC);
        }
        // Joda parses anything else as ISO-8601. A failure there is rethrown as a Jackson mapping
        // error naming the text.
        try {
            return new DateTime(text, DateTimeZone.UTC);
        } catch (IllegalArgumentException e) {
            throw context.mappingException("Not a date: " + text);
        }
    }
}

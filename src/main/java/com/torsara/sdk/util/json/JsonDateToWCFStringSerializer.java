package com.torsara.sdk.util.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Writes a DateTime as a WCF (.NET) JSON date: "/Date(milliseconds since the epoch)/".
 */
public class JsonDateToWCFStringSerializer extends JsonSerializer<DateTime> {

    @Override
    public void serialize(DateTime value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeString("/Date(" + value.getMillis() + ")/");
    }
}

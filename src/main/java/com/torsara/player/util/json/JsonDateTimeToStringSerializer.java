package com.torsara.player.util.json;

import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JsonDateTimeToStringSerializer extends JsonSerializer<DateTime> {

	@Inject
	public ILog _log;

	public JsonDateTimeToStringSerializer() {
    }
	
	/**
	 * Prints MM/dd/yyyy HH:mm:ss in the DateTime's own zone, the same pattern
	 * JsonDateTimeFromStringDeserializer reads, so values round-trip to the second. Milliseconds
	 * and the zone are dropped. Write errors are logged and rethrown.
	 */
	@Override
    public void serialize(DateTime dateTime, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
    	try {
    		DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
	    	String dateString = fmt.print(dateTime);
	    	jsonGenerator.writeString(dateString);
	    }
	    catch (JsonGenerationException e) {
	    	_log.warn("There was a JsonGenerationException error while serializing the date: " + dateTime);
	    	throw e;
	    }
	    catch (IOException e) {
	    	_log.warn("There was an IOException error while serializing the date: " + dateTime);
	    	throw e;
	    }
    }
	
}

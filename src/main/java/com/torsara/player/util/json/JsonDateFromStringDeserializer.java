/*
 * Jackson deserializer that reads a JSON string in yyyy-MM-dd form into a Joda DateTime; its ILog
 * field is filled by its inject adapter.
 */
package com.torsara.player.util.json;

import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JsonDateFromStringDeserializer extends JsonDeserializer<DateTime> {

	@Inject
	public ILog _log;
	
	public JsonDateFromStringDeserializer() {
	}
	
	@Override
    public DateTime deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) {
		try {
			String date = jsonParser.getText();
			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
			return formatter.parseDateTime(date);
		}
		catch (IOException e) {
			e.printStackTrace();
			// Only an IOException from reading the token gets here, and it yields the current
			// time; a string that does not fit the pattern throws from parseDateTime instead.
			_log.error("JodaTime date deserialization failed.");
			return new DateTime();
		}
	}
	
}

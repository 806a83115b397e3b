package th.co.wellatix.manager.webservice;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import th.co.wellatix.helper.Constants;

/**
 * Reads API dates, first as date and time ("yyyy-MM-dd HH:mm:ss"), then as a plain date
 * ("yyyy-MM-dd"), in the device's time zone.
 */
public class GsonDateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String value = json.getAsString();

        // Locale.US keeps the Gregorian calendar and ASCII digits whatever the device locale.
        try {
            return new SimpleDateFormat(Constants.VALUE_DATETIME_FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(Constants.VALUE_DATE_FORMAT, Locale.US).parse(value);
            } catch (ParseException e2) {
                throw new JsonParseException("Unparseable date: " + value, e2);
            }
        }
    }
}

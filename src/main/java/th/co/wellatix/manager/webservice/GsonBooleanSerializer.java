/*
 * Converts between Java Boolean and the API's flag encoding. A read accepts JSON booleans, any
 * number, and the strings "1", "0", "true" and "false". A write always produces 1 or 0.
 */
package th.co.wellatix.manager.webservice;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * The API writes flags as 0/1. Reads 0/1, "0"/"1" and true/false; writes 0/1.
 */
public class GsonBooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src ? 1 : 0);
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // Any non-zero number counts as true, so 2 reads as true.
            return primitive.getAsInt() != 0;
        }

        // The string is trimmed and compared without regard to case, so " TRUE " reads as true.
        // "yes" matches neither check and throws.
        String value = primitive.getAsString().trim();
        if (value.equals("1") || value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equals("0") || value.equalsIgnoreCase("false")) {
            return false;
        }
        throw new JsonParseException("Not a boolean: " + value);
    }
}

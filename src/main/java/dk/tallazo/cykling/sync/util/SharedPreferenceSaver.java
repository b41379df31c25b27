/*
 * Writes key/value data into one SharedPreferences instance, either from a JSON object string or
 * from a map. saveJson parses the string and flattens nested objects, so each primitive lands
 * under its own key with no parent prefix. saveMap writes the map entries directly. Both follow
 * one rule: a key already in the preferences is written only when override is true. Each call
 * collects its changes in one editor and commits them once. A call does nothing when the
 * preferences or the input is null.
 */
package dk.tallazo.cykling.sync.util;

import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public class SharedPreferenceSaver {

    private final SharedPreferences mPreferences;

    /**
     * The preferences may be null; the saver is still built and every save becomes a no-op.
     */
    public static SharedPreferenceSaver of(SharedPreferences preferences) {
        return new SharedPreferenceSaver(preferences);
    }

    private SharedPreferenceSaver(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Save a json representation to shared preferences. <b>Note</b> the json representation has to be a valid json object
     * with primitive or nested object values.
     * @param json a json object as a string.
     * @param override override values. When false, only values that are not already in the preferences are added.
     */
    public void saveJson(String json, boolean override) {
        if(mPreferences != null && json != null) {
            JsonParser parser = new JsonParser();
            // Malformed text throws a Gson JsonSyntaxException, and a top-level array or primitive
            // throws IllegalStateException, before any editor is opened.
            JsonObject jsonObject = parser.parse(json).getAsJsonObject();
            SharedPreferences.Editor editor = mPreferences.edit();
            serializeJsonObject(editor, jsonObject, override);
            editor.commit();
        }
    }

    private void serializeJsonObject(SharedPreferences.Editor editor, JsonObject jsonObject, boolean override) {
        // Entries are visited in the order they appear in the document.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement value = entry.getValue();
            if(value.isJsonObject()) {
                // Nested keys are flattened without a prefix, so for {"a":{"b":1},"b":2} both
                // values go to key b and the later put, 2.0, is the one committed.
                serializeJsonObject(editor, value.getAsJsonObject(), override);
            }
            // Arrays and JSON nulls are neither objects nor primitives here, so they are ignored.
            if(value.isJsonPrimitive()) {
                putJsonPrimitive(editor, entry.getKey(), value.getAsJsonPrimitive(), override);
            }
        }
    }

    private void putJsonPrimitive(SharedPreferences.Editor editor, String key, JsonPrimitive value, boolean override) {
        // contains looks at committed preferences, not at edits still pending in this editor.
        if(!mPreferences.contains(key) || override) {
            if(value == null) {
                editor.remove(key);
            } else {
                if(value.isBoolean()) {
                    put(editor, key, value.getAsBoolean());
                } else if(value.isNumber()) {
                    // Every JSON number is stored as a float, so 82 becomes 82.0f and must be read
                    // with getFloat; 16777217 becomes 16777216 because a float cannot hold it
                    // exactly.
                    put(editor, key, value.getAsFloat());
                } else if(value.isString()) {
                    put(editor, key, value.getAsString());
                }
            }
        }
    }

    /**
     * Chooses the typed putter from the runtime type. A Double, any other type, or a null value
     * throws, and because saveMap has not committed yet, that batch is lost.
     */
    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if(value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if(value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if(value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if(value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if(value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            throw new IllegalArgumentException("Storage of objects of type " + value.getClass() + " is not supported");
        }
    }

    public void saveMap(Map<String, Object> map, boolean override) {
        if(mPreferences != null && map != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Same override rule as the JSON path, checked against committed values only.
                if(!mPreferences.contains(entry.getKey()) || override) {
                    put(editor, entry.getKey(), entry.getValue());
                }
            }
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

}

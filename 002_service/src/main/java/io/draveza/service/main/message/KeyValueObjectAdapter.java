/*
 * Writes a KeyValueObject with key a for the key and key o for the value, each only when non-null.
 * Non-null data is handed to JsonSerializer.OBJECT between the two, so the field order is key,
 * data, value.
 */
package io.draveza.service.main.message;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import io.draveza.json.JsonSerializer;

import java.io.IOException;

public final class KeyValueObjectAdapter extends JsonMapper<KeyValueObject> {

    @Override
    public void serialize(KeyValueObject data, JsonGenerator jsonWriter, boolean needHash) throws IOException {
        if (needHash) {
            jsonWriter.writeStartObject();
        }
        if (data.getKey() != null) {
            jsonWriter.writeStringField("a", data.getKey());
        }
        if (data.getData() != null) {
            JsonSerializer.OBJECT.serialize(data.getData(), jsonWriter, true);
        }
        if (data.getValue() != null) {
            jsonWriter.writeStringField("o", data.getValue());
        }
        if (needHash) {
            jsonWriter.writeEndObject();
        }
    }

    @Override
    public KeyValueObject parse(JsonParser jsonParser) {
        return null;
    }

    @Override
    public void parseField(KeyValueObject instance, String fieldName, JsonParser jsonParser) {
    }

    public void a() {
    }
}

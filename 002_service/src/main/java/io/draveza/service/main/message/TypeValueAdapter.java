/*
 * Writes an EventMessage, the payload of one ActionFlowModel constructor, as JSON. Its type string
 * goes under t and its value string under v. needHash decides whether these fields get their own
 * enclosing object.
 */
package io.draveza.service.main.message;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class TypeValueAdapter extends JsonMapper<EventMessage> {

    /**
     * "t" and "v" are written only when non-null. An EventMessage with both null yields no fields
     * beyond the optional writeStartObject/writeEndObject pair.
     */
    @Override
    public void serialize(EventMessage data, JsonGenerator jsonWriter, boolean needHash) throws IOException {
        // With needHash false, the fields are written into an object the caller has already
        // opened, since Jackson only accepts named fields inside an object.
        if (needHash) {
            jsonWriter.writeStartObject();
        }

        if (data.getType() != null) {
            jsonWriter.writeStringField("t", data.getType());
        }
        if (data.getValue() != null) {
            jsonWriter.writeStringField("v", data.getValue());
        }

        if (needHash) {
            jsonWriter.writeEndObject();
        }
    }

    @Override
    public EventMessage parse(JsonParser jsonParser) {
        return null;
    }

    @Override
    public void parseField(EventMessage instance, String fieldName, JsonParser jsonParser) {
    }

    public void a() {
    }
}

/*
 * Writes a ClickInfo as JSON with short keys in a fixed order: i index, m code, d name, o title, p
 * click point and s range. A null field is left out.
 */
package io.draveza.service.main.payload;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class ClickInfoAdapter extends JsonMapper<ClickInfo> {
    @Override
    public void serialize(ClickInfo value, JsonGenerator out, boolean writeContext) throws IOException {

        // When writeContext is false, only the fields are written, into an object the caller has
        // opened.
        if (writeContext) {
            out.writeStartObject();
        }

        // index is null after the no-argument constructor or when -1 was passed, so i is then
        // missing.
        if (value.index != null) {
            out.writeNumberField("i", value.index);
        }

        // Only setRange with a non-null array sets code, so m and s always appear together.
        if (value.getCode() != null) {
            out.writeNumberField("m", value.getCode());
        }

        if (value.name != null) {
            out.writeStringField("d", value.name);
        }

        if (value.title != null) {
            out.writeStringField("o", value.title);
        }

        // getPosition returns position, the click point.
        int[] position = value.getPosition();
        if (position != null) {
            out.writeFieldName("p");
            out.writeStartArray();
            for (int coordinate: position) {
                out.writeNumber(coordinate);
            }
            out.writeEndArray();
        }

        // getRange returns range, the array copied in setRange. It is null until setRange gets
        // a non-null array.
        int[] range = value.getRange();
        if (range != null) {
            out.writeFieldName("s");
            out.writeStartArray();
            for (int size: range) {
                out.writeNumber(size);
            }
            out.writeEndArray();
        }

        if (writeContext) {
            out.writeEndObject();
        }
    }

    @Override
    public ClickInfo parse(JsonParser parser) {
        return null;
    }

    @Override
    public void parseField(ClickInfo instance, String fieldName, JsonParser parser) {
    }

    public void reset() {

    }
}

/*
 * Writes an ActionInfo as JSON with short keys: m for the code, c for the tag and p for the points
 * array. Any null field is left out.
 */
package io.draveza.service.main.payload;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class ActionInfoAdapter extends JsonMapper<ActionInfo> {

    @Override
    public void serialize(ActionInfo value, JsonGenerator out, boolean writeContext) throws IOException {

        // When writeContext is false the caller owns the enclosing object, so only the fields are
        // written; the closing step at the bottom checks the same flag.
        if (writeContext) {
            out.writeStartObject();
        }

        if (value.code != null) {
            out.writeNumberField("m", value.code);
        }

        if (value.getTag() != null) {
            out.writeStringField("c", value.getTag());
        }

        int[] points = value.getPoints();
        if (points != null) {
            out.writeFieldName("p");
            out.writeStartArray();
            for (int point: points) {
                out.writeNumber(point);
            }
            out.writeEndArray();
        }

        if (writeContext) {
            out.writeEndObject();
        }
    }

    @Override
    public ActionInfo parse(JsonParser parser) {
        return null;
    }

    @Override
    public void parseField(ActionInfo instance, String fieldName, JsonParser parser) {
    }

    public void reset() {

    }
}

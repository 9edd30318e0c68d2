package io.draveza.service.main.payload;

import io.draveza.json.TypeAdapter;
import io.draveza.json.internal.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes only the fields that are non-null, so an ActionInfo from the no-arg constructor comes out
 * as an empty object.
 */
public final class ActionInfoAdapter extends TypeAdapter<ActionInfo> {

    @Override
    public void write(ActionInfo value, JsonWriter out, boolean writeContext) throws IOException {

        // With writeContext false the caller owns the enclosing object and must have opened it
        // already.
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

    public void reset() {

    }
}

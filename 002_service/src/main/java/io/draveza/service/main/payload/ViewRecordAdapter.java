/*
 * Writes a ViewRecord as JSON with short keys: a margin, b padding, i depth, m index, d target, o
 * label, p origin and t extent, with each array written element by element. Null fields are left
 * out. In ClickInfoAdapter the same letters mean other things, i being the index and m the code,
 * so a reader must know which type it is reading.
 */
package io.draveza.service.main.payload;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class ViewRecordAdapter extends JsonMapper<ViewRecord> {

    @Override
    public void serialize(ViewRecord value, JsonGenerator out, boolean writeContext) throws IOException {

        // When writeContext is false, only the fields are written, into an object the caller opens
        // and closes.
        if (writeContext) {
            out.writeStartObject();
        }

        int[] margin = value.getMargin();
        if (margin != null) {
            out.writeFieldName("a");
            out.writeStartArray();
            for (int coordinate: margin) {
                out.writeNumber(coordinate);
            }
            out.writeEndArray();
        }

        int[] padding = value.getPadding();
        if (padding != null) {
            out.writeFieldName("b");
            out.writeStartArray();
            for (int coordinate: padding) {
                out.writeNumber(coordinate);
            }
            out.writeEndArray();
        }

        // depth is an int, so i is always written, as 0 for a record made with the no-argument
        // constructor.
        out.writeNumberField("i", value.getDepth());

        // m appears only after setIndexPadding has set the index.
        if (value.index != null) {
            out.writeNumberField("m", value.index);
        }

        if (value.getTarget() != null) {
            out.writeStringField("d", value.getTarget());
        }

        if (value.getLabel() != null) {
            out.writeStringField("o", value.getLabel());
        }

        int[] origin = value.getOrigin();
        if (origin != null) {
            out.writeFieldName("p");
            out.writeStartArray();
            for (int coordinate: origin) {
                out.writeNumber(coordinate);
            }
            out.writeEndArray();
        }

        int[] size = value.getExtent();
        if (size != null) {
            out.writeFieldName("t");
            out.writeStartArray();
            for (int coordinate: size) {
                out.writeNumber(coordinate);
            }
            out.writeEndArray();
        }

        if (writeContext) {
            out.writeEndObject();
        }
    }

    @Override
    public ViewRecord parse(JsonParser parser) {
        return null;
    }

    @Override
    public void parseField(ViewRecord instance, String fieldName, JsonParser parser) {
    }

    public void reset() {

    }
}

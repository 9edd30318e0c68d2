/*
 * Writes a Size as a named nested object holding w for the width and h for the height. A null Size
 * writes nothing, so that field is absent from the output. ScreenModelAdapter uses it for both the
 * content size and the screen size.
 */
package io.draveza.service.main.message;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import io.draveza.service.main.support.ErrorReporter;

import java.io.IOException;

class SizeSerializer implements com.bluelinelabs.logansquare.typeconverters.TypeConverter<Size> {

    public void serialize(Size data, String name, boolean needHash, JsonGenerator jsonWriter)
            throws IOException {
        try {
            if (data != null) {
                jsonWriter.writeFieldName(name);
                jsonWriter.writeStartObject();

                jsonWriter.writeNumberField("w", data.getWidth());
                jsonWriter.writeNumberField("h", data.getHeight());

                jsonWriter.writeEndObject();
            }
        } catch (Exception e) {
            // Errors are reported through ErrorReporter and are not passed on to the caller.
            ErrorReporter.reportException("size serialize", e);
        }
    }

    public Size parse(JsonParser jsonParser) {
        return null;
    }
}

/*
 * Writes a ScreenModel with these keys: a activity name and f tag when non-null, b content size, r
 * screen type, t display state and p screen size. Both sizes go through SizeSerializer as nested
 * objects with w and h, and b is skipped while the content size is still null. The screen id,
 * objects and screenshot are not written.
 */
package io.draveza.service.main.message;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class ScreenModelAdapter extends JsonMapper<ScreenModel> {
    protected static final SizeSerializer serializer = new SizeSerializer();

    @Override
    public void serialize(ScreenModel data, JsonGenerator jsonWriter, boolean needHash) throws IOException {
        if (needHash) {
            jsonWriter.writeStartObject();
        }
        if (data.getActivityName() != null) {
            jsonWriter.writeStringField("a", data.getActivityName());
        }
        if (data.getTag() != null) {
            jsonWriter.writeStringField("f", data.getTag());
        }
        serializer.serialize(data.getContentSize(), "b", true, jsonWriter);
        jsonWriter.writeNumberField("r", data.getScreenType());
        jsonWriter.writeNumberField("t", data.getState());
        serializer.serialize(data.getScreenSize(), "p", true, jsonWriter);

        if (needHash) {
            jsonWriter.writeEndObject();
        }
    }

    @Override
    public ScreenModel parse(JsonParser jsonParser) {
        return null;
    }

    @Override
    public void parseField(ScreenModel instance, String fieldName, JsonParser jsonParser) {
    }

    public void a() {
    }
}

/*
 * Writes an ActionFlowModel as JSON with three short keys: m for the payload, t for the type and u
 * for the time. The payload goes through ActionFlowModel.ObjectSerializer, so m is left out
 * whenever the model is null.
 */
package io.draveza.service.main.message;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class ActionFlowModelAdapter extends JsonMapper<ActionFlowModel> {
    /**
     * One shared converter instance; it holds no fields, so sharing it across calls carries no
     * state.
     */
    protected static final ActionFlowModel.ObjectSerializer serializer = new ActionFlowModel.ObjectSerializer();

    /**
     * writeStartObject and writeEndObject bracket the fields only when needHash is set.
     */
    @Override
    public void serialize(ActionFlowModel data, JsonGenerator jsonWriter, boolean needHash) throws IOException {
        // With needHash false, the three fields are written into an object the caller has already
        // opened on the generator.
        if (needHash) {
            jsonWriter.writeStartObject();
        }

        // Payload first, then type and time. t and u are written for every entry.
        serializer.serialize(data.getModel(), "m", true, jsonWriter);
        jsonWriter.writeNumberField("t", data.getType());
        jsonWriter.writeNumberField("u", data.getTime());

        if (needHash) {
            jsonWriter.writeEndObject();
        }
    }

    @Override
    public ActionFlowModel parse(JsonParser jsonParser) {
        return null;
    }

    @Override
    public void parseField(ActionFlowModel instance, String fieldName, JsonParser jsonParser) {
    }

    public void a() {
    }
}

/*
 * Serializes the SDK's message and payload models to JSON through LoganSquare mappers held in a
 * static table keyed by model class. The static initializer fills the table once. OBJECT picks the
 * mapper for each call by the object's runtime class, and serialize(Object) is the
 * string-returning entry point that goes through OBJECT. A new model can only be written after its
 * adapter is registered here.
 */
package io.draveza.json;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import io.draveza.service.main.message.ActionFlowModel;
import io.draveza.service.main.message.ActionFlowModelAdapter;
import io.draveza.service.main.message.CrashReport;
import io.draveza.service.main.message.CrashReportAdapter;
import io.draveza.service.main.message.EventMessage;
import io.draveza.service.main.message.KeyValueObject;
import io.draveza.service.main.message.KeyValueObjectAdapter;
import io.draveza.service.main.message.ScreenModel;
import io.draveza.service.main.message.ScreenModelAdapter;
import io.draveza.service.main.message.TypeValueAdapter;
import io.draveza.service.main.payload.ActionInfo;
import io.draveza.service.main.payload.ActionInfoAdapter;
import io.draveza.service.main.payload.ClickInfo;
import io.draveza.service.main.payload.ClickInfoAdapter;
import io.draveza.service.main.payload.ViewRecord;
import io.draveza.service.main.payload.ViewRecordAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the adapter written for a model's class and writes the model with it as one JSON object.
 */
public final class JsonSerializer {

    /**
     * Keyed by exact class, because lookup uses getClass(): a subclass of a registered model finds
     * no entry. Only the static block writes to it.
     */
    private static final Map<Class<?>, JsonMapper> ADAPTERS = new HashMap<>();

    static {
        ADAPTERS.put(ActionFlowModel.class, new ActionFlowModelAdapter());
        ADAPTERS.put(ScreenModel.class, new ScreenModelAdapter());
        ADAPTERS.put(KeyValueObject.class, new KeyValueObjectAdapter());
        ADAPTERS.put(CrashReport.class, new CrashReportAdapter());
        // EventMessage is the one model whose adapter is not named after its class.
        ADAPTERS.put(EventMessage.class, new TypeValueAdapter());
        ADAPTERS.put(ActionInfo.class, new ActionInfoAdapter());
        ADAPTERS.put(ClickInfo.class, new ClickInfoAdapter());
        ADAPTERS.put(ViewRecord.class, new ViewRecordAdapter());
    }

    /**
     * Writes any of the models above through the adapter of its class.
     */
    @SuppressWarnings("unchecked")
    public static final JsonMapper<Object> OBJECT = new JsonMapper<Object>() {
        @Override
        public void serialize(Object data, JsonGenerator jsonWriter, boolean needHash) throws IOException {
            // Precondition: data is non-null and its runtime class is a key above. Otherwise
            // getClass() or the null lookup result throws a NullPointerException to the caller.
            ADAPTERS.get(data.getClass()).serialize(data, jsonWriter, needHash);
        }

        // Write-only mapper: parse gives null and parseField ignores its input, so JSON cannot be
        // read back through it.
        @Override
        public Object parse(JsonParser jsonParser) {
            return null;
        }

        @Override
        public void parseField(Object instance, String fieldName, JsonParser jsonParser) {
        }
    };

    private JsonSerializer() {
    }

    /**
     * Same preconditions as OBJECT's serialize, and any IOException from writing propagates.
     */
    public static String serialize(Object data) throws IOException {
        return OBJECT.serialize(data);
    }
}

package io.draveza.service.main.message;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class CrashReportAdapter extends JsonMapper<CrashReport> {

    /**
     * Only the three strings are null-checked. The numeric and boolean fields are always written,
     * so a report whose constructor failed early still emits them as 0 or false.
     */
    @Override
    public void serialize(CrashReport data, JsonGenerator jsonWriter, boolean needHash) throws IOException {
        if (needHash) {
            jsonWriter.writeStartObject();
        }
        if (data.getExceptionName() != null) {
            jsonWriter.writeStringField("t", data.getExceptionName());
        }
        jsonWriter.writeNumberField("b", data.getAppLimit());
        jsonWriter.writeBooleanField("c", data.isDebugMode());
        if (data.getMessage() != null) {
            jsonWriter.writeStringField("m", data.getMessage());
        }
        jsonWriter.writeNumberField("fd", data.getFreeBytes());
        jsonWriter.writeNumberField("fm", data.getSampleRate());
        jsonWriter.writeNumberField("n", data.getBatteryLevel());
        jsonWriter.writeNumberField("p", data.getNetworkType());
        jsonWriter.writeBooleanField("j", data.isRooted());
        if (data.getStackTrace() != null) {
            jsonWriter.writeStringField("s", data.getStackTrace());
        }
        jsonWriter.writeNumberField("td", data.getTotalBytes());
        jsonWriter.writeNumberField("tm", data.getDiskLimit());

        if (needHash) {
            jsonWriter.writeEndObject();
        }
    }

    @Override
    public CrashReport parse(JsonParser jsonParser) {
        return null;
    }

    @Override
    public void parseField(CrashReport instance, String fieldName, JsonParser jsonParser) {
    }

    public void a() {
    }
}

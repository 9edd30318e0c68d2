/*
 * Writes a CrashReport as JSON with short keys. t (exception name), m (message) and s (stack
 * trace) appear only when non-null. b battery, c charging, fd free bytes, fm available memory, n
 * network type, p process count, j rooted, td total bytes and tm total memory are written
 * unconditionally. The timestamp is not written here; an ActionFlowModel built from the report
 * carries it as u.
 */
package io.draveza.service.main.message;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class CrashReportAdapter extends JsonMapper<CrashReport> {

    @Override
    public void serialize(CrashReport data, JsonGenerator jsonWriter, boolean needHash) throws IOException {
        if (needHash) {
            jsonWriter.writeStartObject();
        }
        if (data.getExceptionName() != null) {
            jsonWriter.writeStringField("t", data.getExceptionName());
        }
        jsonWriter.writeNumberField("b", data.getBatteryLevel());
        jsonWriter.writeBooleanField("c", data.isCharging());
        if (data.getMessage() != null) {
            jsonWriter.writeStringField("m", data.getMessage());
        }
        // A value of -1 here means the device was below API 18 when the report was built.
        jsonWriter.writeNumberField("fd", data.getFreeBytes());
        jsonWriter.writeNumberField("fm", data.getAvailableMemory());
        jsonWriter.writeNumberField("n", data.getNetworkType());
        jsonWriter.writeNumberField("p", data.getProcessCount());
        jsonWriter.writeBooleanField("j", data.isRooted());
        if (data.getStackTrace() != null) {
            jsonWriter.writeStringField("s", data.getStackTrace());
        }
        jsonWriter.writeNumberField("td", data.getTotalBytes());
        jsonWriter.writeNumberField("tm", data.getTotalMemory());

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

package io.draveza.service.main.message;

import io.draveza.a.a_2;
import io.draveza.a.b.a.c_2;

import java.io.IOException;

public final class CrashReportAdapter extends a_2<CrashReport> {

    /**
     * Only the three strings are null-checked. The numeric and boolean fields are always written,
     * so a report whose constructor failed early still emits them as 0 or false.
     */
    @Override
    public void a(CrashReport data, c_2 jsonWriter, boolean needHash) throws IOException {
        if (needHash) {
            jsonWriter.c();
        }
        if (data.getExceptionName() != null) {
            jsonWriter.a("t", data.getExceptionName());
        }
        jsonWriter.a("b", data.getAppLimit());
        jsonWriter.a("c", data.isDebugMode());
        if (data.getMessage() != null) {
            jsonWriter.a("m", data.getMessage());
        }
        jsonWriter.a("fd", data.getFreeBytes());
        jsonWriter.a("fm", data.getSampleRate());
        jsonWriter.a("n", data.getBatteryLevel());
        jsonWriter.a("p", data.getNetworkType());
        jsonWriter.a("j", data.isRooted());
        if (data.getStackTrace() != null) {
            jsonWriter.a("s", data.getStackTrace());
        }
        jsonWriter.a("td", data.getTotalBytes());
        jsonWriter.a("tm", data.getDiskLimit());

        if (needHash) {
            jsonWriter.d();
        }
    }

    public void a() {
    }
}

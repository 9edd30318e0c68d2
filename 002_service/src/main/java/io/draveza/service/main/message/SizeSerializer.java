package io.draveza.service.main.message;

import io.draveza.a.b.a.c_2;
import io.draveza.service.main.support.ErrorReporter;

import java.io.IOException;

class SizeSerializer implements io.draveza.a.c.f<Size> {

    /**
     * A null size writes neither the name nor the object. Write errors are reported and not
     * rethrown, so the caller goes on with its next field.
     */
    public void a(Size data, String name, boolean needHash, c_2 jsonWriter)
            throws IOException {
        try {
            if (data != null) {
                jsonWriter.a(name);
                jsonWriter.c();

                jsonWriter.a("w", data.getWidth());
                jsonWriter.a("h", data.getHeight());

                jsonWriter.d();
            }
        } catch (Exception e) {
            ErrorReporter.reportException("size serialize", e);
        }
    }
}

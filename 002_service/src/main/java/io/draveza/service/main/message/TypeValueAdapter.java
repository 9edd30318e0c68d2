package io.draveza.service.main.message;

import io.draveza.a.a_2;
import io.draveza.a.b.a.c_2;

import java.io.IOException;

public final class TypeValueAdapter extends a_2<EventMessage> {

    /**
     * "t" and "v" are written only when non-null. An EventMessage with both null yields no fields
     * beyond the optional c()/d() pair.
     */
    @Override
    public void a(EventMessage data, c_2 jsonWriter, boolean needHash) throws IOException {
        if (needHash) {
            jsonWriter.c();
        }

        if (data.getType() != null) {
            jsonWriter.a("t", data.getType());
        }
        if (data.getValue() != null) {
            jsonWriter.a("v", data.getValue());
        }

        if (needHash) {
            jsonWriter.d();
        }
    }

    public void a() {
    }
}

package io.draveza.service.main.message;

import io.draveza.a.a_2;
import io.draveza.a.b.a.c_2;
import io.draveza.a.b_2;

import java.io.IOException;

public final class KeyValueObjectAdapter extends a_2<KeyValueObject> {

    /**
     * Null fields are skipped rather than written as null. The order is key "a", then data, then
     * value "o".
     */
    @Override
    public void a(KeyValueObject data, c_2 jsonWriter, boolean needHash) throws IOException {
        if (needHash) {
            jsonWriter.c();
        }
        if (data.getKey() != null) {
            jsonWriter.a("a", data.getKey());
        }
        if (data.getData() != null) {
            b_2.g.a(data.getData(), jsonWriter, true);
        }
        if (data.getValue() != null) {
            jsonWriter.a("o", data.getValue());
        }
        if (needHash) {
            jsonWriter.d();
        }
    }

    public void a() {
    }
}

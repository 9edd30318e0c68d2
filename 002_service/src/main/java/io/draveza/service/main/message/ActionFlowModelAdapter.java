package io.draveza.service.main.message;

import io.draveza.a.a_2;
import io.draveza.a.b.a.c_2;

import java.io.IOException;

public final class ActionFlowModelAdapter extends a_2<ActionFlowModel> {
    protected static final ActionFlowModel.ObjectSerializer serializer = new ActionFlowModel.ObjectSerializer();

    /**
     * c() and d() bracket the fields only when needHash is set.
     */
    @Override
    public void a(ActionFlowModel data, c_2 jsonWriter, boolean needHash) throws IOException {
        if (needHash) {
            jsonWriter.c();
        }

        // "m" is left out when the model is null, but "t" and "u" are always written.
        serializer.a(data.getModel(), "m", true, jsonWriter);
        jsonWriter.a("t", data.getType());
        jsonWriter.a("u", data.getTime());

        if (needHash) {
            jsonWriter.d();
        }
    }

    public void a() {
    }
}

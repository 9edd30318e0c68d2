package io.draveza.service.main.message;

import io.draveza.a.a_2;
import io.draveza.a.b.a.c_2;

import java.io.IOException;

public final class ScreenModelAdapter extends a_2<ScreenModel> {
    protected static final SizeSerializer serializer = new SizeSerializer();

    /**
     * Activity name and tag are skipped when null. "b" and "p" are dropped by SizeSerializer when
     * their size is null, as contentSize is before setContentSize. "r" and "t" are always written.
     */
    @Override
    public void a(ScreenModel data, c_2 jsonWriter, boolean needHash) throws IOException {
        if (needHash) {
            jsonWriter.c();
        }
        if (data.getActivityName() != null) {
            jsonWriter.a("a", data.getActivityName());
        }
        if (data.getTag() != null) {
            jsonWriter.a("f", data.getTag());
        }
        serializer.a(data.getContentSize(), "b", true, jsonWriter);
        jsonWriter.a("r", data.getScreenType());
        jsonWriter.a("t", data.getState());
        serializer.a(data.getScreenSize(), "p", true, jsonWriter);

        if (needHash) {
            jsonWriter.d();
        }
    }

    public void a() {
    }
}

/*
 * Appends each ActionFlowModel to one file as a line of JSON and keeps a BufferedWriter open
 * between calls under the object's lock. A model of type 4097 closes the writer after its line,
 * and the next write opens it again in append mode.
 */
package io.draveza.service.main.helper;

import io.draveza.json.JsonSerializer;
import io.draveza.service.main.message.ActionFlowModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

public class LogWriter implements Serializable {
    private File file;
    private BufferedWriter writer = null;

    public LogWriter(File file) {
        this.file = file;
    }

    public void write(ActionFlowModel model) throws IOException {
        try {
            synchronized (this) {
                // The writer is opened lazily. An existing file is appended to rather than
                // truncated, so lines written before a close are kept.
                if (this.writer == null) {
                    if (this.file.exists()) {
                        this.writer = new BufferedWriter(new FileWriter(this.file, true));
                    }
                    else {
                        this.writer = new BufferedWriter(new FileWriter(this.file));
                    }
                }
                this.writer.write(JsonSerializer.serialize(model));
                this.writer.write("\n");
                // Flushing after each line puts it in the file even while the writer stays open.
                this.writer.flush();

                if (model.getType() == 4097) {
                    this.writer.close();
                    this.writer = null;
                }
            }
        }
        catch (Exception e1) {
            // Every failure is swallowed here after closing the writer, which the next write opens
            // again. The declared IOException never reaches callers.
            if (this.writer != null) {
                try {
                    this.writer.close();
                } catch (IOException e2) {}
                this.writer = null;
            }
        }
    }

    public File getFile() {
        return this.file;
    }
}

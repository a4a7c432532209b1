/*
 * Reads and writes one file built from a directory and a name. read decodes the whole file as
 * UTF-8, write replaces its contents, and openWriter appends to it; both writers create missing
 * parent directories first. setOnFileChangedListener watches the path for CLOSE_WRITE events and
 * passes this object to the listener, so the listener can call read.
 */
package unnamed;

import android.os.FileObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * A text file the analytics SDK keeps its settings or log in. A listener hears of every write to
 * it, also from another process.
 */
public class ConfigFile {
    private final File file;
    private FileObserver observer;

    public ConfigFile(File dir, String name) {
        file = new File(dir, name);
    }

    public String getPath() {
        return file.getPath();
    }

    /**
     * Buffers the whole file in memory before decoding; a missing file makes FileInputStream
     * throw, and the stream is closed even when the copy fails.
     */
    public String read() throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils2.copyStream(in, out);
            return out.toString("UTF-8");
        } finally {
            IoUtils2.closeQuietly(in);
        }
    }

    public void write(String text) throws IOException {
        file.getParentFile().mkdirs();
        // A FileOutputStream opened without append truncates the file, so the text replaces the
        // old contents rather than adding to them.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            IoUtils2.closeQuietly(out);
        }
    }

    public void copyFrom(ConfigFile source) throws IOException {
        // The source is read in full before this file is opened, so copying a file onto itself
        // leaves its text as it was.
        write(source.read());
    }

    /**
     * Opens the file for appending; null when it cannot be opened.
     */
    public PrintWriter openWriter() {
        try {
            file.getParentFile().mkdirs();
            // Passing true to FileWriter appends; the writer stays open and the caller must close
            // it.
            return new PrintWriter(new FileWriter(file, true));
        } catch (IOException e) {
            return null;
        }
    }

    public void setOnFileChangedListener(final OnFileChangedListener listener) {
        // The field holds the observer, since a FileObserver that is garbage collected stops
        // watching; each call replaces the one held before.
        observer = new FileObserver(getPath(), FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                // The event kind and the changed path are ignored, so each CLOSE_WRITE reaches the
                // listener the same way.
                listener.onFileChanged(ConfigFile.this);
            }
        };
        observer.startWatching();
    }

    public interface OnFileChangedListener {
        void onFileChanged(ConfigFile configFile);
    }
}

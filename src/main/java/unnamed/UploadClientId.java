package unnamed;

import android.os.Process;

/**
 * The id under which a client process registers with the upload service: its name and process id.
 */
public class UploadClientId {
    private final String name;

    private UploadClientId(String name) {
        this.name = name;
    }

    public String build() {
        // The process id is added on every call, so two processes with the same name get different
        // ids, e.g. x:1234.
        return name + ":" + Process.myPid();
    }

    public static class Builder {
        private final String name;

        public Builder(String name) {
            this.name = name;
        }

        public UploadClientId build() {
            return new UploadClientId(name);
        }
    }
}

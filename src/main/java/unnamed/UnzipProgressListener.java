/*
 * Receives unzip progress as a whole-number percentage of entries processed.
 */
package unnamed;

public interface UnzipProgressListener {
    void onProgress(int i);
}

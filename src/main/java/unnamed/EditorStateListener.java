/*
 * Declares callbacks for a state change, a readiness query and release.
 */
package unnamed;

public interface EditorStateListener {

    void onStateChanged(Object o, boolean z);

    boolean isReady();

    void release();

}

/*
 * Callbacks for GL drawing: create, resize, report readiness, draw.
 */
package unnamed;

public interface RenderCallback {
    void onCreate();

    void onResize(int width, int height);

    boolean isReady();

    void onDraw();
}

package unnamed;

/**
 * The program a GL view runs. Every call comes on the GL thread: create once the GL context
 * exists, resize when the surface size changes, render once a frame, pause, resume and dispose
 * around the host's lifecycle, and the touch calls while native touch is on.
 */
public interface ApplicationListener {
    void create();

    void resize(int width, int height);

    /**
     * Runs every frame on the GL thread, so long work here stalls drawing.
     */
    void render();

    void pause();

    void resume();

    void dispose();

    void touchDown(int pointerId, float x, float y);

    void touchUp(int pointerId, float x, float y);

    /**
     * Moves and cancels report several pointers at once, index i of each array being one pointer.
     */
    void touchMove(int[] pointerIds, float[] xs, float[] ys);

    void touchCancel(int[] pointerIds, float[] xs, float[] ys);
}

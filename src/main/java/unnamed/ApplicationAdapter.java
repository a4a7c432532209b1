package unnamed;

/**
 * An ApplicationListener that does nothing, for subclasses that need only some of the calls.
 */
public abstract class ApplicationAdapter implements ApplicationListener {
    /**
     * Every call has an empty default.
     */
    @Override
    public void create() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void render() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void touchDown(int pointerId, float x, float y) {
    }

    @Override
    public void touchUp(int pointerId, float x, float y) {
    }

    /**
     * pointerIds, xs and ys are parallel: index i of each is one pointer.
     */
    @Override
    public void touchMove(int[] pointerIds, float[] xs, float[] ys) {
    }

    @Override
    public void touchCancel(int[] pointerIds, float[] xs, float[] ys) {
    }
}

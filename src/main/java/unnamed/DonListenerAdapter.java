/*
 * No-op StateListener, so subclasses can override just one callback.
 */
package unnamed;

public class DonListenerAdapter implements Don.StateListener {
    @Override
    public void onCancel(Don executor) {

    }

    @Override
    public void onVisibilityChanged(Don executor, boolean visible) {

    }
}

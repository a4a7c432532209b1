/*
 * Implements every ValueListener callback with an empty body, and canMove returns false.
 * Subclasses override only the events they handle, while movement stays refused by default.
 */
package unnamed;

/**
 * 一个空的 {@link ValueListener} 实现类，以便覆写指定方法
 */
public class NoOpValueListener implements ValueListener {
    @Override
    public void onRangeChanged(int index, int fromTime) {

    }

    @Override
    public void onTimeChanged(int index, long timeAndDuration) {

    }

    @Override
    public void onRemoved(int index) {

    }

    @Override
    public boolean canMove(int index, int oldVelocity) {
        return false;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNamedEvent(int index, String eventName) {

    }

    @Override
    public void onSelected(int index) {

    }
}

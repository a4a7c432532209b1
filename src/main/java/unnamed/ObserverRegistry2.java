/*
 * Declares adding, removing and obtaining ActionMode objects, the last built from an
 * ActionMode.Callback.
 */
package unnamed;

import android.support.v7.view.ActionMode;

public interface ObserverRegistry2 {
    void registerObserver(ActionMode observer);

    void unregisterObserver(ActionMode observer);

    ActionMode obtainObserver(ActionMode.Callback observerFactory);
}

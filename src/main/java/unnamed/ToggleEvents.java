/*
 * Callback contract for reporting changes to an enabled state and to visibility.
 */
package unnamed;

public abstract class ToggleEvents {

    public interface ToggleListener {

        void onEnabledChange(boolean enabled);

        void onShowChange(boolean show);
    }
}

/*
 * Callback that reports a Transition together with a boolean state flag.
 */
package unnamed;

import android.transition.Transition;

public interface TransitionListener
{
  public abstract void onTransitionStateChanged(Transition paramTransition, boolean paramBoolean);
}

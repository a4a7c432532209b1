/*
 * Callback that receives the camera's CameraTakeState bit set.
 */
package unnamed;

public interface TakeStateListener {

    public void setTakeState(CameraTakeState state);
}

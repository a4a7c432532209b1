/*
 * Callback that receives a status as a bare integer code.
 */
package unnamed;

public interface StatusListener2 {
    public void onStatus(int status);
}

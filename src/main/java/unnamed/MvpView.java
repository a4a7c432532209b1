/*
 * View contract a presenter calls for toasts and UI-thread posting.
 */
package unnamed;

public interface MvpView {

    void showToastRes(int resId);

    void showToastMessage(String text);

    void postOnUiThread(Runnable runnable, long delayMillis);

    void runOnUiThread(Runnable runnable);
}

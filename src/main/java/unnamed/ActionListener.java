/*
 * Callbacks for indexed item selection and release, show, hide, cancel, reset and a dismiss check.
 */
package unnamed;

public interface ActionListener
{

    void onItemSelected(int removedIndex);

    void onItemReleased(int removedIndex);

    void onShow();

    void onHide();

    void onCancel();

    boolean canDismiss();

    void onReset();

}

/*
 * Mutable holder of a dialog's content: texts, a title given as a string or a resource id, two
 * button labels with their Runnables, display flags, and an item list with its selection listener.
 * Values are stored as given, with no checks or copies, so unset fields stay null, 0 or false.
 * Layouts read them through the getters in setConfig.
 */
package unnamed;

import java.util.List;

/**
 * What a dialog layout shows: texts, button actions and list items, copied from Don.Builder.
 */
public class DonConfig {
    private int type;
    private String title;
    /**
     * Title given as a resource id; it stays 0 unless set.
     */
    private int titleRes;
    private String message;
    private String negativeText;
    /**
     * The Runnable paired with negativeText; it may be null.
     */
    private Runnable negativeAction;
    private String positiveText;
    private Runnable positiveAction;
    private boolean showShadow;
    private boolean drawUnder;
    private List<String> items;
    private Don.ItemSelectListener itemListener;


    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public Runnable getNegativeAction() {
        return negativeAction;
    }

    public void setNegativeAction(Runnable negativeAction) {
        this.negativeAction = negativeAction;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public Runnable getPositiveAction() {
        return positiveAction;
    }

    public void setPositiveAction(Runnable positiveAction) {
        this.positiveAction = positiveAction;
    }


    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    public boolean isDrawUnder() {
        return drawUnder;
    }

    public void setDrawUnder(boolean drawUnder) {
        this.drawUnder = drawUnder;
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * The list reference itself is kept, so later changes to the caller's list are seen through
     * getItems.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    public Don.ItemSelectListener getItemListener() {
        return itemListener;
    }

    public void setItemListener(Don.ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }
}

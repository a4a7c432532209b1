package unnamed;

/**
 * Layout that can show progress; DefaultDon.setLayoutMode forwards to it.
 */
public interface ProgressDonLayout extends DonLayout {
    /**
     * Set progress
     * @param progress Progress
     */
    public void setProgress(int progress);
}

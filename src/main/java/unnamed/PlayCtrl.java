package unnamed;

/**
 * The controls shown over a video view: play button and buffering indicator, and how the video
 * fills the view (2 fits it whole, others fill and crop).
 */
public interface PlayCtrl {
    /**
     * Only mode 2 is special; any other value fills and crops.
     */
    void setLayoutMode(int mode);

    void setPlayButtonVisible(boolean show);

    void setBufferingVisible(boolean show);
}

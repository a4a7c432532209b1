package unnamed;

/**
 * What a music card shows and how it moves on: a state binds the card's views (bindCard), dims
 * and restores them while pressed, and runs its transition to the next state, which it hands to
 * the StateListener when done. Built by MusicCardStateFactory from the card's MusicBean.
 */
public interface MusicCardState {

    /**
     * Applies this state's look to the card's views.
     */
    void bindCard();

    /**
     * True while a transition runs; the card takes no touches then.
     */
    boolean isRunning();

    /**
     * Starts the transition to the next state.
     */
    boolean transition();

    /**
     * Runs the state's way back when its task is given up (a failed download).
     */
    boolean isCancelable();

    boolean applyPressDimming();

    boolean applyPressRestore();

    boolean applyReleaseState();

    /**
     * Whether a tap may start the transition.
     */
    boolean isTransitionReady();

    /**
     * Stops any animators this state has running.
     */
    void cancelAnimators();

    interface StateListener {
        void onTransitionStart();

        /**
         * newState is the state the card has reached; from then on it stands for the card.
         */
        void onTransitionEnd(MusicCardState newState);
    }
}

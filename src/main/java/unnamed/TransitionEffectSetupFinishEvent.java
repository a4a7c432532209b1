package unnamed;

/**
 * Event: the transition materials were extracted and are ready to use.
 */
public class TransitionEffectSetupFinishEvent {
}

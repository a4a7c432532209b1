package unnamed;

/**
 * Edit state an editor component carries (the type of its edit info).
 */
public abstract class BaseEditor {
}

/*
 * Empty editor subclass that adds nothing to what BaseEditor provides.
 */
package unnamed;

public class ShaderEffectEditor extends BaseEditor {
}

/*
 * Concrete timeline editor that adds nothing to BaseTimeLineEditor beyond binding it to an editor.
 */
package unnamed;

public class DefaultTimeLineEditor extends BaseTimeLineEditor {

  public DefaultTimeLineEditor(MVEditor editor) {
    super(editor);
  }
}

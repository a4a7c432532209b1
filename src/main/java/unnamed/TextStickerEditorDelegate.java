/*
 * Delegate type passed by TextStickerEditor to its base component; it adds nothing to BaseEditor.
 */
package unnamed;

public class TextStickerEditorDelegate extends BaseEditor {

}

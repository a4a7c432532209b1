/*
 * Base for editor plug-ins that the editor drives through a fixed lifecycle: attachEditor once,
 * attachTimeLine whenever a timeline is installed, setEditable and applyEditInfo around each
 * prepare, detachTimeLineForReCreate before a timeline is replaced, and release on destroy. Each
 * public final method stores or clears the shared fields and then calls a protected on-hook that
 * subclasses override; the hooks here only log.
 */
package unnamed;

import android.support.annotation.RestrictTo;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

/**
 * Extend Editor component, can get timeLine
 */
public abstract class AbsEditorComponent<EditorComponentEditInfo extends BaseEditor> {

  /**
   * Set by attachEditor and cleared at the start of release.
   */
  private MVEditor editor;
  private MTMVTimeLine timeLine;
  /**
   * Starts false; MVEditorImpl sets it false while a new timeline is being built and true once
   * that timeline has been attached.
   */
  private boolean editable = false;
  /**
   * Taken from the editor's getTimeScaler at attach time; MVEditorImpl returns one converter that
   * it refills on each timeline switch, so this reference follows rebuilds.
   */
  private TimeConverter timeConverter;

  private EditorComponentEditInfo editInfo;

  protected AbsEditorComponent(EditorComponentEditInfo editInfo) {
    this.editInfo = editInfo;
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public final void attachEditor(MVEditor editor) {
    EditorLog.logInfo("AbsEditorComponent", "attachEditor");
    this.editor = editor;
    // The fields are set before the hook, so onAttachEditor can already use getEditor and
    // getTimeConverter.
    this.timeConverter=this.editor.getTimeScaler();
    onAttachEditor(editor);
  }

  protected void onAttachEditor(MVEditor editor) {
    EditorLog.logInfo("AbsEditorComponent", "onAttachEditor");
  }


  protected MVEditor getEditor() {
    return editor;
  }

  /**
   * 获取编辑状态
   */
  protected boolean isEditable() {
    if (!editable) {
      EditorLog.logInfo("AbsEditorComponent", "isEditable: false");
    }
    return editable;
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public void setEditable(boolean editable) {
    EditorLog.logInfo("AbsEditorComponent", "setEditable :" + editable);
    this.editable = editable;
  }

  /**
   * call it when app is destroy
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public final void release() {
    EditorLog.logInfo("AbsEditorComponent", "release");
    // The editor is cleared before onRelease, so the hook sees getEditor() as null, while timeLine
    // stays set until the hook returns.
    this.editor = null;
    onRelease();
    timeLine = null;
  }

  protected void onRelease() {
    EditorLog.logInfo("AbsEditorComponent", "onRelease");
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public void applyEditInfo() {
    EditorLog.logInfo("AbsEditorComponent", "applyEditInfo");
    onApplyEditInfo();
  }

  protected void onApplyEditInfo() {
    EditorLog.logInfo("AbsEditorComponent", "onApplyEditInfo");
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public void onPauseBeforeSuper(boolean lifecycleKeep) {
    EditorLog.logInfo("AbsEditorComponent", "onPauseBeforeSuper " + lifecycleKeep);
  }

  public TimeConverter getTimeConverter() {
    return timeConverter;
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public final void attachTimeLine(MTMVTimeLine timeLine) {
    EditorLog.logInfo("AbsEditorComponent", "attachTimeLine");
    this.timeLine = timeLine;
    onAttachTimeLine();
  }

  protected void onAttachTimeLine() {
    EditorLog.logInfo("AbsEditorComponent", "onAttachTimeLine");
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public final void detachTimeLineForReCreate() {
    EditorLog.logInfo("AbsEditorComponent", "detachTimeLineForReCreate");
    // The hook runs while timeLine still points at the old timeline; the field is cleared only
    // afterwards.
    onDetachTimeLineForReCreate();
    this.timeLine = null;
  }

  protected void onDetachTimeLineForReCreate() {
    EditorLog.logInfo("AbsEditorComponent", "onDetachTimeLineForReCreate");
  }
}

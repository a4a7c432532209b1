/*
 * Flags shared between the editor's steps on different threads; each is volatile, so a write on
 * one thread is seen by the next read on another.
 */
package unnamed;

public class MVEditorState {

  /**
   * 是否applayAsync在初始化前调用过，需要自动调起来一次
   */
  private volatile boolean initNeedApplyAsync;
  /**
   * Set true once the native application has reported onCreate; until then, prepare only records a
   * request through initNeedApplyAsync.
   */
  private volatile boolean nativeFrameworkInitialized;
  private volatile boolean released;

  public MVEditorState() {
  }

  public boolean isNativeFrameworkInitialized() {
    return nativeFrameworkInitialized;
  }

  public void setNativeFrameworkInitialized(boolean nativeFrameworkInitialized) {
    EditorLog.logInfo("MVEditorState", "setIsNativeFrameworkInitialized:" + nativeFrameworkInitialized);
    this.nativeFrameworkInitialized = nativeFrameworkInitialized;
  }

  public boolean isInitNeedApplyAsync() {
    return initNeedApplyAsync;
  }

  public void setInitNeedApplyAsync(boolean initNeedApplyAsync) {
    EditorLog.logInfo("MVEditorState", "setIsInitNeedApplyAsync:" + initNeedApplyAsync);
    this.initNeedApplyAsync = initNeedApplyAsync;
  }

  public void setReleased(boolean released) {
    this.released = released;
  }
}

/*
 * Base for components bound to an MVEditor: attach stores the editor as host, then calls the
 * overridable onAttach hook.
 */
package unnamed;

public abstract class PlayerComponent {

    private MVEditor host;

    protected MVEditor getHost() {
        return host;
    }


    public final void attach(MVEditor editor) {
        host = editor;
        onAttach(editor);
    }

    protected void onAttach(MVEditor editor) {

    }

}

/*
 * Builds MVEditor instances for Robolectric hosts that implement ActivityCallback and record each
 * LifecycleCallbacks passed to attachListener. The activity test checks the binder type, the views
 * placed in the play container, the shared time scaler, the rounding of odd output sizes, and
 * teardown after the host finishes. The fragment test follows the same path through
 * FragmentBinder. The last test calls EditorBinder's RenderInfo by hand to fix the order in which
 * create, queued runnables and render run.
 */
package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityCallback;
import unnamed.ApplicationAdapter;
import unnamed.AppConfig;
import unnamed.EditorBinder;
import unnamed.FragmentBinder;
import unnamed.GLView;
import unnamed.LifecycleCallbacks;
import unnamed.MVEditor;
import unnamed.PlayDurationPlayerComponent;
import unnamed.RenderInfo;
import unnamed.SimpleUnifiedFilterEditor;
import unnamed.TextStickerEditor;

/**
 * MVEditor.Builder builds an editor for its host: the host gets the binder that follows its
 * lifecycle, the GL view goes into the play view's container, the components are attached, the
 * output size is made even; the editor is torn down when its host finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

    /**
     * An activity host whose content view is a FrameLayout with a generated id, which the tests
     * use as the play view's container.
     */
    public static class HostActivity extends FragmentActivity implements ActivityCallback {
        final List<LifecycleCallbacks<?>> callbacks = new ArrayList<>();
        FrameLayout container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);
        }

        @Override
        public void attachListener(LifecycleCallbacks<?> callbacks) {
            this.callbacks.add(callbacks);
        }
    }

    /**
     * A fragment host whose container exists only once onCreateView has run, so the fragment must
     * be committed before the container is read.
     */
    public static class HostFragment extends Fragment implements ActivityCallback {
        final List<LifecycleCallbacks<?>> callbacks = new ArrayList<>();
        FrameLayout container;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            container = new FrameLayout(getContext());
            return container;
        }

        @Override
        public void attachListener(LifecycleCallbacks<?> callbacks) {
            this.callbacks.add(callbacks);
        }
    }

    @Test
    public void editorForAnActivityIsWiredToItsHostAndTornDownWhenTheHostFinishes() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        PlayViewInfo playView = new PlayViewInfo();
        playView.setContainer(host.container);
        SimpleUnifiedFilterEditor filters = new SimpleUnifiedFilterEditor();
        TextStickerEditor stickers = new TextStickerEditor();

        MVEditor editor = new MVEditor.Builder(host.getBaseContext(), host)
                .setPlayView(playView)
                .setSaveInfo(saveInfo(721, 1281))
                .setPlayerStrategy(new PlayerStrategyInfo())
                .addEditorComponent(filters)
                .addEditorComponent(stickers)
                .addPlayerComponent(new PlayDurationPlayerComponent())
                .create();

        // Exactly one listener is attached, and for an activity host it is an EditorBinder.
        assertEquals(1, host.callbacks.size());
        assertTrue(host.callbacks.get(0) instanceof EditorBinder);
        // The GL view is the container's first child, followed by an ImageView.
        assertTrue(host.container.getChildAt(0) instanceof GLView);
        assertTrue(host.container.getChildAt(1) instanceof ImageView);
        // Both editor components share the editor's own time scaler instance, not copies of it.
        assertSame(editor.getTimeScaler(), filters.getTimeConverter());
        assertSame(editor.getTimeScaler(), stickers.getTimeConverter());
        // Odd sizes are rounded up to even: 721 becomes 722 and 1281 becomes 1282.
        assertEquals(722, editor.getSaveInfo().getWidth());
        assertEquals(1282, editor.getSaveInfo().getHeight());
        assertNotNull(editor.getPlayer());

        // A pause that keeps the editor leaves it as it is.
        editor.start();
        editor.setSource(host);
        assertNotNull(editor.getPlayer());

        // Once the host is finishing, the same setSource call releases the player and clears the
        // play view's container.
        host.finish();
        editor.setSource(host);
        assertNull(editor.getPlayer());
        assertNull(playView.getContainer());
    }

    @Test
    public void editorForAFragmentIsBoundThroughTheFragmentBinder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment fragment = new HostFragment();
        // commitNow runs onCreateView at once, so fragment.container is set by the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PlayViewInfo playView = new PlayViewInfo();
        playView.setContainer(fragment.container);

        MVEditor editor = new MVEditor.Builder(activity, fragment)
                .setPlayView(playView)
                .setSaveInfo(saveInfo(720, 1280))
                .setPlayerStrategy(new PlayerStrategyInfo())
                .create();

        assertEquals(1, fragment.callbacks.size());
        assertTrue(fragment.callbacks.get(0) instanceof FragmentBinder);
        assertTrue(fragment.container.getChildAt(0) instanceof GLView);

        // Finishing the parent activity is enough to tear down an editor hosted in a fragment.
        activity.finish();
        editor.setSource(fragment);
        assertNull(editor.getPlayer());
    }

    @Test
    public void runnablesPostedToTheBinderRunOnTheGlThreadBeforeTheNextFrame() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        EditorBinder<HostActivity> binder = new EditorBinder<>();
        binder.attachActivity(host);
        binder.createView(new ApplicationAdapter() {
            @Override
            public void create() {
                calls.add("create");
            }

            @Override
            public void render() {
                calls.add("render");
            }
        }, new AppConfig());
        // getGraphics is cast to RenderInfo because the GL surface callbacks below are called on
        // it directly.
        RenderInfo graphics = (RenderInfo) binder.getGraphics();

        // The GL thread's calls, made here as Robolectric has no GL thread.
        binder.postRunnable(() -> calls.add("queued before create"));
        // Surface creation runs the adapter's create before the runnable that was queued earlier.
        graphics.onSurfaceCreated(null, null);
        graphics.onDrawFrame(null);
        binder.postRunnable(() -> calls.add("grab frame"));
        // A runnable posted between frames runs in the next frame, before that frame's render.
        graphics.onDrawFrame(null);

        // Each runnable runs once, so the second render has nothing queued ahead of it.
        assertEquals(List.of("create", "queued before create", "render", "grab frame", "render"), calls);
    }

    private static MVSaveInfo saveInfo(int width, int height) {
        MVSaveInfo info = new MVSaveInfo();
        info.setWidth(width);
        info.setHeight(height);
        return info;
    }
}

/*
 * Adapts the makeup renderer's three state callbacks to one PaintingCallback. The constructor
 * registers this object for undo availability, painting and freeze notifications, and each
 * callback forwards the tag and flag, together with this controller, to the listener.
 */
package unnamed;

import com.renvozo.makeup.render.RealtimeRendererCallBack;

public class PaintingController extends RealtimeRendererCallBack implements
        RealtimeRendererCallBack.ListenerIsExistLastPaintCanUndoCallBack,
        RealtimeRendererCallBack.ListenerIsInFreezeStateCallBack,
        RealtimeRendererCallBack.ListenerIsInPaintingCallBack {
    /**
     * The callbacks do not check it for null, so a controller needs a non-null listener.
     */
    private PaintingCallback listener = null;

    public PaintingController(PaintingCallback listener) {
        setListenerIsExistLastPaintCanUndoCallBack(this);
        setListenerIsInPaintingCallBack(this);
        setListenerIsInFreezeStateCallBack(this);
        this.listener = listener;
    }


    /**
     * Implemented by MakeupFilter, which relays the events to its own listener.
     */
    public interface PaintingCallback {
        void onUndoStateChanged(PaintingController controller, Object tag, boolean isUndo);

        void onPaintingChanged(PaintingController controller, Object tag, boolean isPainting);

        void onFreezeChanged(PaintingController controller, Object tag, boolean isFreeze);
    }

    @Override
    public void isExistLastPaintCanUndoCallback(Object arCallBackTag, boolean isCanUndo) {
        listener.onUndoStateChanged(this, arCallBackTag, isCanUndo);
    }

    @Override
    public void isInPaintingCallback(Object arCallBackTag, boolean isInPainting) {
        listener.onPaintingChanged(this, arCallBackTag, isInPainting);
    }

    @Override
    public void isInFreezeStateCallback(Object arCallBackTag, boolean isInFreezeState) {
        listener.onFreezeChanged(this, arCallBackTag, isInFreezeState);
    }
}

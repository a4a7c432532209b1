/*
 * Creates each toast card type lazily and caches one instance per type, so later calls return the
 * same card whatever context and container they pass.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public class ToastCardFactory {
    private ToastCard rotateCard = null;
    private ToastCard loadedCard = null;
    private ToastCard suggestCard = null;
    private ToastCard movingCard = null;

    // type 与各卡片 getType() 的返回值一致
    public ToastCard getCard(Context context, ViewGroup container, int type) {
        ToastCard card = null;
        // A null context or container returns null even when the card is already cached, and an
        // unknown type also returns null.
        if( context != null && container != null) {
            switch (type) {
                case 0:
                    if(rotateCard == null) {
                        // Building a card inflates its layout and adds it to the container, so
                        // each card stays attached only to the container given on its first
                        // request.
                        rotateCard = new RotateToastCard(context, container);
                    }
                    card = rotateCard;
                    break;
                case 1:
                    if(loadedCard == null) {
                        loadedCard = new LoadedToastCard(context, container);
                    }
                    card = loadedCard;
                    break;
                case 2:
                    if(suggestCard == null) {
                        suggestCard = new SuggestToastCard(context, container);
                    }
                    card = suggestCard;
                    break;
                case 3:
                    if(movingCard == null) {
                        movingCard = new MovingToastCard(context, container);
                    }
                    card = movingCard;
                    break;
                default:
                    break;
            }
        }
        return card;
    }
}

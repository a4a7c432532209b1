/*
 * Keeps two maps keyed by client id, one of reply messengers and one of lists of upload beans, and
 * every method holds the registry's own lock. Registering sets only the messenger, and a client's
 * upload list is created on its first added bean. Unregistering a client, or calling clear, drops
 * both its entries.
 */
package unnamed;

import android.os.Messenger;

import com.renvozo.mtuploader.bean.MtUploadBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upload service's clients by id: each one's reply messenger and its uploads in progress.
 */
public class ClientRegistry {
    private final Map<String, Messenger> messengers = new HashMap<>();
    private final Map<String, List<MtUploadBean>> uploads = new HashMap<>();

    /**
     * Replaces any messenger already held for the id and leaves the id's uploads as they are.
     */
    public synchronized void registerClient(String clientId, Messenger messenger) {
        messengers.put(clientId, messenger);
    }

    public synchronized void unregisterClient(String clientId) {
        messengers.remove(clientId);
        uploads.remove(clientId);
    }

    public synchronized Messenger getMessenger(String clientId) {
        return messengers.get(clientId);
    }

    /**
     * Does not check for a registered messenger, so uploads can be held for an unknown id; adding
     * the same bean twice stores it twice.
     */
    public synchronized void addUploadBean(String clientId, MtUploadBean bean) {
        List<MtUploadBean> beans = uploads.get(clientId);
        if (beans == null) {
            beans = new ArrayList<>();
            uploads.put(clientId, beans);
        }
        beans.add(bean);
    }

    /**
     * List.remove drops only the first bean equal to the given one; an emptied list stays in the
     * map until unregisterClient or clear.
     */
    public synchronized void removeUploadBean(String clientId, MtUploadBean bean) {
        List<MtUploadBean> beans = uploads.get(clientId);
        if (beans != null) {
            beans.remove(bean);
        }
    }

    /**
     * A copy, so the caller may go through it while uploads end.
     */
    public synchronized List<MtUploadBean> getUploadBeans(String clientId) {
        List<MtUploadBean> beans = uploads.get(clientId);
        return beans == null ? new ArrayList<MtUploadBean>() : new ArrayList<>(beans);
    }

    public synchronized void clear() {
        messengers.clear();
        uploads.clear();
    }
}

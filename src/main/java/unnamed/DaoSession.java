/*
 * Holds one set of the six greenDAO DAOs for a single session. The constructor copies each DAO's
 * config from the master's shared map and gives the copy its own identity cache of the requested
 * scope. It then builds the DAO on that copy and registers it under its entity class, so generic
 * session calls can route an entity to its table. The database helpers reach the DAOs through the
 * getters.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.framework.model.bean.CommentBean;
import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;
import com.renvozo.partynow.framework.model.database.dao.ArBeanDao;
import com.renvozo.partynow.framework.model.database.dao.ArCategoryDao;
import com.renvozo.partynow.framework.model.database.dao.ChatMsgDao;
import com.renvozo.partynow.framework.model.database.dao.CommentBeanDao;
import com.renvozo.partynow.framework.model.database.dao.MusicBeanDao;
import com.renvozo.partynow.framework.model.database.dao.StickerBeanDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Cloned per session, so each session's identity cache is separate from every other session's.
     */
    private final DaoConfig arBeanConfig;
    private final DaoConfig commentBeanConfig;
    private final DaoConfig chatMsgConfig;
    private final DaoConfig arCategoryConfig;
    private final DaoConfig musicBeanConfig;
    private final DaoConfig stickerBeanConfig;

    private final ArBeanDao arBeanDao;
    private final CommentBeanDao commentBeanDao;
    private final ChatMsgDao chatMsgDao;
    private final ArCategoryDao arCategoryDao;
    private final MusicBeanDao musicBeanDao;
    private final StickerBeanDao stickerBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for every DAO class used here, as the DaoMaster constructor
        // registers them; a missing one makes get return null and clone throw.
        arBeanConfig = daoConfigMap.get(ArBeanDao.class).clone();
        // With IdentityScopeType.None no cache is made, so each load builds a new object.
        arBeanConfig.initIdentityScope(type);

        commentBeanConfig = daoConfigMap.get(CommentBeanDao.class).clone();
        commentBeanConfig.initIdentityScope(type);

        chatMsgConfig = daoConfigMap.get(ChatMsgDao.class).clone();
        chatMsgConfig.initIdentityScope(type);

        arCategoryConfig = daoConfigMap.get(ArCategoryDao.class).clone();
        arCategoryConfig.initIdentityScope(type);

        musicBeanConfig = daoConfigMap.get(MusicBeanDao.class).clone();
        musicBeanConfig.initIdentityScope(type);

        stickerBeanConfig = daoConfigMap.get(StickerBeanDao.class).clone();
        stickerBeanConfig.initIdentityScope(type);

        // Built only after its config has an identity scope, because the DAO reads the scope from
        // the config when it is constructed.
        arBeanDao = new ArBeanDao(arBeanConfig, this);
        commentBeanDao = new CommentBeanDao(commentBeanConfig, this);
        chatMsgDao = new ChatMsgDao(chatMsgConfig, this);
        arCategoryDao = new ArCategoryDao(arCategoryConfig, this);
        musicBeanDao = new MusicBeanDao(musicBeanConfig, this);
        stickerBeanDao = new StickerBeanDao(stickerBeanConfig, this);

        // Maps entity class to DAO so calls such as insert(entity) or load(ArBean.class, key) on
        // the session find the right table.
        registerDao(ArBean.class, arBeanDao);
        registerDao(CommentBean.class, commentBeanDao);
        registerDao(ChatMsg.class, chatMsgDao);
        registerDao(ArCategory.class, arCategoryDao);
        registerDao(MusicBean.class, musicBeanDao);
        registerDao(StickerBean.class, stickerBeanDao);
    }

    public ArBeanDao getArBeanDao() {
        return arBeanDao;
    }

    public ChatMsgDao getChatMsgDao() {
        return chatMsgDao;
    }

    public ArCategoryDao getArCategoryDao() {
        return arCategoryDao;
    }

    public MusicBeanDao getMusicBeanDao() {
        return musicBeanDao;
    }

    public StickerBeanDao getStickerBeanDao() {
        return stickerBeanDao;
    }

}

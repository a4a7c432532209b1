/*
 * Base for loaders that turn a text configuration into a typed ListConfig subclass and keep it in
 * a shared field. provideConfiguration runs a fixed pipeline: the subclass names a path, reads its
 * text and parses it, and the result passes through transformConfiguration before it is stored.
 * getConfiguration then returns the stored value. readAssetFile is a helper that subclasses can
 * use as their reader; it opens the asset at configPath.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseEffectConfigProvider<C extends ListConfig> {

    protected C configuration;
    protected Context context;
    protected String configPath;
    protected String providerName;

    public BaseEffectConfigProvider(Context context, String pName) {
        this.context = context;
        providerName = pName;
    }

    public void provideConfiguration() {
        configPath = getConfigPath();
        PartyLog.debug("BaseEffectConfigProvider", "provideConfigurationFile->" + configPath);
        // An empty path, empty text or null parse result stops the pipeline and leaves
        // configuration as it was, so a failed load does not clear an earlier one.
        if (!TextUtils.isEmpty(configPath)) {
            String config = readConfigurationText();
            PartyLog.debug("BaseEffectConfigProvider", "readConfigurationFromFile->");
            if (!TextUtils.isEmpty(config)) {
                C oConfig = parseConfiguration(config);
                PartyLog.debug("BaseEffectConfigProvider", "parseConfiguration->" + oConfig);
                if (oConfig != null) {
                    configuration = transformConfiguration(oConfig);
                    PartyLog.debug("BaseEffectConfigProvider", "transformToEntirePath->" + configuration);
                }
            }
        }
    }

    /**
     * Reads configPath, which only provideConfiguration sets, so this works only when called from
     * within or after that method. Returns null on an IOException, and the bytes become text in
     * the platform default charset.
     */
    public String readAssetFile() {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getAssets().open(configPath);
            byte[] buf = new byte[1024];
            bos = new ByteArrayOutputStream();
            int len = -1;
            while ((len = is.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            return bos.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public abstract C parseConfiguration(String configurationText);

    /**
     * 转换解析后的配置，默认原样返回
     */
    protected C transformConfiguration(C configuration) {
        return configuration;
    }

    /**
     * 获取配置文件的相对路径
     */
    public abstract String getConfigPath();

    public abstract String readConfigurationText();

    public C getConfiguration() {
        return configuration;
    }

    public interface ConfigLoadListener<T extends ListConfig> {
        void onConfigLoaded(T config);
    }
}

/*
 * Chooses the NotchStrategy for the current device on the first getStrategy call and caches it for
 * every later call. The candidate configs come from loadOnlineConfig, run in the constructor,
 * which parses a JSON NotchConfig from SwitchManager's notch screen setting. Selection starts with
 * an exact manufacturer and model match in those configs. It then tries vendor strategies picked
 * by manufacturer, then a screen-ratio guess, and finally a strategy that reports no notch.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.partynow.framework.utils.notch.config.NotchConfig;

import java.util.LinkedList;
import java.util.List;

public class NotchStrategyProvider {
    private List<NotchConfig> notchConfigs;
    /**
     * Null until the first getStrategy call. Once set it is never replaced, even if
     * loadOnlineConfig runs again.
     */
    private NotchStrategy strategy;

    public NotchStrategyProvider() {
        loadOnlineConfig();
    }

    public NotchStrategy getStrategy() {
        if (this.strategy == null) {
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            PartyLog.info("NotchStrategyProvider", String.format("model:%s manufacturer:%s", model, manufacturer));
            for (NotchConfig config : this.notchConfigs) {
                // Both fields must match exactly and case-sensitively; the first matching config
                // wins.
                if (manufacturer.equals(config.getManufacturer()) && model.equals(config.getModel())) {
                    this.strategy = new NotchConfigStrategy(model, manufacturer, config);
                    PartyLog.info("NotchStrategyProvider", "getNotchStrategy->SpecifyStrategy");
                    break;
                }
            }
            if (this.strategy == null) {
                // Manufacturer names are compared exactly as written, so a differently cased value
                // falls through to the ratio check.
                if (manufacturer.equals("vivo")) {
                    this.strategy = new VivoNotchStrategy(model, manufacturer);
                    PartyLog.info("NotchStrategyProvider", "getNotchStrategy->VIVOStrategy");
                } else if (manufacturer.equals("OPPO")) {
                    this.strategy = new OppoNotchStrategy(model, manufacturer);
                    PartyLog.info("NotchStrategyProvider", "getNotchStrategy->OPPOStrategy");
                } else if (manufacturer.equals("HUAWEI")) {
                    this.strategy = new HuaweiNotchStrategy(model, manufacturer);
                    PartyLog.info("NotchStrategyProvider", "getNotchStrategy->HuaweiStrategy");
                } else if (ScreenUtils.getScreenRatio() < 0.5f) {
                    this.strategy = new NotchConfigStrategy(model, manufacturer, new NotchConfig(model, manufacturer, 300, 91));
                    PartyLog.info("NotchStrategyProvider", "getNotchStrategy->ScreenUtils.getRatio() < 0.5f->NotchScreen");
                } else {
                    this.strategy = new NotchStrategy() {
                        @Override
                        public boolean hasNotch() {
                            return NotchStrategyDefaults.hasNotchDefault(this);
                        }

                        @Override
                        public int getNotchHeight() {
                            return NotchStrategyDefaults.notchHeightDefault(this);
                        }
                    };
                    PartyLog.info("NotchStrategyProvider", "getNotchStrategy->INotchScreenAdapterStrategy");
                }
            }
        }
        return this.strategy;
    }

    public void loadOnlineConfig() {
        // The list is rebuilt from scratch on every call, so it ends up holding at most the one
        // parsed config.
        this.notchConfigs = new LinkedList<>();
        NotchConfig config = null;
        String configStr = SwitchManager.getInstance().getNotchScreenConfig();
        PartyLog.info("NotchStrategyProvider", "onlineConfigStr->" + configStr);
        if (!TextUtils.isEmpty(configStr)) {
            try {
                // Malformed JSON is only printed, leaving config null and the list empty.
                config = GsonProvider.getGson().fromJson(configStr, NotchConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (config != null) {
            List<String> identitys = new LinkedList<>();
            for (NotchConfig notchConfig : this.notchConfigs) {
                identitys.add(notchConfig.getIdentity());
            }
            String identity = config.getIdentity();
            if (identitys.contains(identity)) {
                this.notchConfigs.remove(identitys.indexOf(identity));
            }
            this.notchConfigs.add(config);
        }
    }
}

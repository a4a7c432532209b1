/*
 * Checks a fixed list of package names against the package manager and, at most once per interval,
 * records the ones found as a single app_list event. onEnter compares the current time with the
 * stored lastTimeGetApps value. It picks a one-day interval, or a five-minute one when a config
 * map is present, and stores the new time before queueing work on TaskExecutor2. The queued task
 * calls collectInstalledApps and inserts one event whose package_name parameter is built from the
 * found names. collectInstalledApps returns null when the APP_LIST switch is off, the context is
 * null, or no listed package is found.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renvozo.library.analytics.sdk.content.Switcher;

import java.util.ArrayList;
import java.util.List;

public class AppListCollector implements StateListener {

    /**
     * Scans KnownApps in list order, so the result keeps that order. A package whose lookup
     * throws, as getPackageGids does with NameNotFoundException for an absent package, is skipped
     * silently. An empty result is turned into null, so callers never get an empty array.
     */
    public static String[] collectInstalledApps(TeemoContext teemoContext) {
        String[] result = null;
        boolean isCollection = teemoContext.isSwitchOn(Switcher.APP_LIST);
        Context context;
        List<String> installed;
        if (isCollection) {
            context = teemoContext.getAppContext();
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                String[] knownPackages = KnownApps.packageNames;
                installed = new ArrayList<>(16);
                for (String knownPackage : knownPackages) {
                    try {
                        // Only a non-null gid array counts as installed; a package whose lookup
                        // returns null is left out.
                        if (packageManager.getPackageGids(knownPackage) != null) {
                            installed.add(knownPackage);
                        }
                    } catch (Exception e) {
                    }
                }
                if (!installed.isEmpty()) {
                    result = (String[]) installed
                            .toArray(new String[installed.size()]);
                }
            }
        }
        return result;
    }


    /**
     * Holds the probe list that collectInstalledApps walks; editing this array changes both which
     * packages are checked and the order of names in the event.
     */
    static class KnownApps {
        private static final String[] packageNames = new String[]{"com.tencent.mm", "com.eg.android.AlipayGphone",
                "com.sina.weibo", "com.ss.android.article.news", "com.netease.newsreader.activity",
                "com.hupu.games", "com.huxiu", "com.tencent.reading",
                "com.netease.cloudmusic", "com.youdao.dict", "air.tv.douyu.android",
                "com.duowan.kiwi", "com.bugua.fight", "com.mogujie", "com.meilishuo",
                "com.p1.mobile.putong", "com.duowan.bi", "cn.ibuka.manga.ui", "com.idol.android", "com.wenba.bangbang", "com.MobileTicket",
                "ctrip.android.view", "com.taobao.idlefish",
                "com.android.chrome", "tv.danmaku.bili", "com.baozoumanhua.android", "com.douban.frodo",
                "com.zhihu.android", "com.cubic.autohome",
                "com.taobao.taobao", "com.achievo.vipshop", "com.tmall.wireless", "com.jingdong.app.mall",
                "so.ofo.labofo", "com.mobike.mobikeapp", "com.beastbike.bluegogo", "com.sdu.didi.psnger",
                "com.duoduo.child.story", "com.sinyee.babybus.talk2kiki",
                "com.baidu.BaiduMap", "com.autonavi.minimap",
                "com.smile.gifmaker", "com.nangua.xinfruit.tencent", "com.crocoware.android.wow", "com.blizzard.wtcg.hearthstone", "com.qqgame.hlddz",
                "com.yipiao", "com.hunantv.imgo.activity",
                "com.sankuai.meituan", "com.dianping.v1", "com.xunmeng.pinduoduo", "com.baidu.lbs.waimai", "com.kaola",
                "com.tencent.qt.qtl", "com.baidu.homework",
                "com.yangcong345.android.phone", "com.renvozo.wheecam", "com.wxw.meiyanpaipai", "com.renvozo.poster", "com.renvozo.makeup",
                "com.beauty.selfieplus", "com.magicv.airbrush",
                "com.renvozo.meipailite", "com.mt.mtxx.mtxx", "com.renvozo.meipaimv", "com.commsource.beautyplus",
                "com.commsource.beautyplus2017",
                "com.coe.zob", "com.renvozo.beautyplusme", "com.renvozo.meiyancamera", "com.renvozo.meiyancamerapad",
                "com.renvozo.meipu", "com.renvozo.partynow"};
    }

    /**
     * Throttles collection by elapsed time since the stored collection time, then hands the scan
     * and the insert to a background task.
     */
    @Override
    public void onEnter() {
        final TeemoContext teemoContext = TeemoContext.getInstance();
        long lastCollectionTime = teemoContext.getPrefs().get(PrefKey.lastTimeGetApps).longValue();
        final long now = System.currentTimeMillis();
        long delta = now - lastCollectionTime;
        // 86400000 ms is 24 hours and the alternative below, 300000 ms, is 5 minutes. For example,
        // a last run 10 minutes ago gives a delta of 600000, which passes only the shorter
        // threshold.
        long threshold = 86400000L;
        if (teemoContext.hasConfigMap()) {
            threshold = 300000L;
        }
        // The comparison is strict, so a delta exactly equal to the threshold does not collect.
        if (delta > threshold) {
            if (teemoContext.isSwitchOn(Switcher.APP_LIST)) {
                // The time is saved before the task runs, so a scan that finds nothing or fails
                // still waits a full interval before the next try.
                teemoContext.getPrefs().put(PrefKey.lastTimeGetApps, Long.valueOf(now));
                TaskExecutor2.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The switch is checked again inside collectInstalledApps, so turning it
                        // off after queueing makes this return null and skips the insert.
                        String[] installed = AppListCollector.collectInstalledApps(teemoContext);
                        if (installed != null) {
                            EventRecord.NameSpec nameSpec = new EventRecord.NameSpec("package_name", installed);
                            // The event time is the captured now rather than the moment the task
                            // runs, with event type 3, track id 1 and one parameter taken from the
                            // NameSpec key and joined value.
                            CrashReport report = new CrashReport.CrashReportBuilder().setTime(now).setEventType(3).setTrackId(1).setEventName("app_list").addParam(nameSpec.prefix, nameSpec.joined).build();
                            EventReporter.insertEvent(teemoContext.getAppContext(), report);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onExit() {

    }
}

/*
 * Service that clears cache on request. It picks the work from the EXTRA_CLEAR_TYPE int in the
 * start Intent and stops itself when CacheManager2 reports a result. Type 1 clears all cache and
 * then sends a finish broadcast limited by a receiver permission. Type 2 deletes the paths listed
 * in EXTRA_FILE_LIST. Any other value, including a missing extra that reads as 0, runs the default
 * clearCache.
 */
package com.renvozo.partynow.framework.utils.clearCache;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import unnamed.CacheManager2;
import unnamed.PartyLog;

/**
 * 服务清除缓存
 */
public class CacheOptService extends Service {

    public CacheOptService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service is driven only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no clear type, so nothing is cleared and no stopSelf is requested.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        int clearType = intent.getIntExtra("EXTRA_CLEAR_TYPE", 0);
        switch (clearType) {
            case 1: {
                CacheManager2.getInstance(getApplication()).clearAllCache(new CacheManager2.SizeCallback() {
                    @Override
                    public void onSizeResult(long finalResult) {
                        // The broadcast and stopSelf are wrapped so that a failure here is only
                        // logged.
                        try {
                            Intent finishBroadcast = new Intent("com.renvozo.overseamv.action_finish_clear_cache");
                            sendBroadcast(finishBroadcast, "com.renvozo.meipaimv.receiver.permission");
                            stopSelf();
                        } catch (Exception e) {
                            PartyLog.warnTrace(e);
                        }
                    }
                });
            }
            break;
            case 2: {
                ArrayList<String> fileList = intent.getStringArrayListExtra("EXTRA_FILE_LIST");
                // With no list, nothing is deleted and this branch never calls stopSelf, so the
                // service keeps running.
                if (fileList != null) {
                    CacheManager2.deleteFiles(fileList, new CacheManager2.SizeCallback() {
                        @Override
                        public void onSizeResult(long finalResult) {
                            stopSelf();
                        }
                    });
                }
            }
            break;
            default: {
                CacheManager2 cacheManager = CacheManager2.getInstance(getApplication());
                cacheManager.clearCache(new CacheManager2.SizeCallback() {
                    @Override
                    public void onSizeResult(long finalResult) {
                        stopSelf();
                    }
                });
            }
            break;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

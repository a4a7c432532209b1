/*
 * Lazily created singleton that runs cache clearing through a pluggable strategy, a default one
 * when first created. startClear checks the strategy's time condition, calls resetTerminate and
 * starts InternalService. If the cleaner is idle, the service runs the strategy's synchronous
 * clear on a worker thread and then stops itself. checkTerminate forwards a terminate request to
 * the strategy only if the singleton already exists.
 */
package com.renvozo.partynow.videotool.app.clearcache;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ClearStrategy;
import unnamed.CacheClearStrategy;
import unnamed.PartyLog;
import unnamed.ThreadUtils;
import unnamed.MainApplication;

public class VideoCacheCleaner {
    private static VideoCacheCleaner instance;

    public static VideoCacheCleaner getInstance() {
        // Double-checked locking; the default strategy is set inside the lock, before other
        // callers can get the instance.
        if (instance == null) {
            synchronized (VideoCacheCleaner.class) {
                if (instance == null) {
                    instance = new VideoCacheCleaner();

                    //默认使用默认策略
                    instance.setStrategy(new CacheClearStrategy());
                }
            }
        }
        return instance;
    }

    public static void checkTerminate() {
        // Static check, so asking to terminate never creates the singleton.
        if (instance == null) {
            PartyLog.debug("VideoCacheCleaner", "checkTerminate-> instance is null, don't need terminate");
        } else {
            instance.terminateIfRunning();
        }
    }

    private ClearStrategy strategy;

    public void startClear() {
        if (strategy == null) {
            PartyLog.warn("VideoCacheCleaner", "please specify concrete ClearStrategy first!");
            return;
        }

        if (!strategy.isMeetTimeCondition()) {
            PartyLog.warn("VideoCacheCleaner", "is not MeetTimeCondition!");
            return;
        }

        // resetTerminate runs before the service starts; it pairs with requestTerminate in
        // terminateIfRunning.
        strategy.resetTerminate();

        Context context = MainApplication.getInstance();
        context.startService(new Intent(context, InternalService.class));
        PartyLog.debug("VideoCacheCleaner", "start service execute clear!");
    }

    public boolean isIdle() {
        // With no strategy the cleaner is never idle, so the service schedules no work.
        return strategy != null && strategy.isIdle();
    }

    public void cancelClear() {
        if (strategy == null) {
            PartyLog.warn("VideoCacheCleaner", "please specify concrete ClearStrategy first!");
            return;
        }
        // Runs the strategy's clear on the calling thread; the service calls this from a worker
        // thread.
        strategy.doClearSync();
    }

    private void terminateIfRunning() {
        PartyLog.debug("VideoCacheCleaner", "terminateIfRunning->");
        if (strategy != null) {
            strategy.requestTerminate();
        }
    }

    public void setStrategy(ClearStrategy strategy) {
        this.strategy = strategy;
    }

    public static class InternalService extends Service {
        private static String serviceTag = "VideoCacheCleaner$InternalService";

        @Override
        public IBinder onBind(Intent intent) {
            // Started only, never bound.
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            PartyLog.debug(serviceTag, "onStartCommand->intent:" + intent
                    + " flags:" + flags + " startId:" + startId
            );

            VideoCacheCleaner cleaner = VideoCacheCleaner.getInstance();
            // Idle is checked here and again on the worker, since the state can change before the
            // task runs. When not idle, no work is scheduled.
            if (cleaner.isIdle()) {
                PartyLog.debug(serviceTag, "onStartCommand->videoCacheCleaner isIdle");
                ThreadUtils.execute(new ThreadUtils.NamedRunnable("VideoCacheCleaner$InternalService") {
                    @Override
                    public void doWork() {
                        if (cleaner.isIdle()) {
                            cleaner.cancelClear();
                        }
                        // Runs whether or not the second idle check passed.
                        stopSelf();
                    }
                });
            }
            return START_NOT_STICKY; //该service被非正常终止，不了了之
        }
    }
}

/*
 * Runs analytics calls from other components on one shared worker looper. onCreate builds a
 * Handler on AnalyticsThread's looper with this service as its callback. onBind wraps that Handler
 * in a Messenger and hands out its binder, and handleMessage maps each message code to one
 * AnalyticsAgent call. EventParcel carries a named event, its type and its string parameters
 * inside the message's Bundle. Android runs onCreate before onBind, so the handler already exists
 * when onBind wraps it.
 */
package com.renvozo.library.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsAgent;
import unnamed.AnalyticsThread;

/**
 * Service that receives analytics calls through a {@link Messenger} and forwards them on a worker looper.
 */
public class AnalyticsService extends Service implements Handler.Callback {

    /**
     * Bundle payload for message code 4. Fields are written and read in the fixed order name,
     * type, params, so writeToParcel and the Parcel constructor must always be changed together.
     */
    public static class EventParcel implements Parcelable {

        public static final Creator<EventParcel> CREATOR = new Creator<EventParcel>() {
            @Override
            public EventParcel createFromParcel(Parcel in) {
                return new EventParcel(in);
            }

            @Override
            public EventParcel[] newArray(int size) {
                return new EventParcel[size];
            }
        };

        public String eventName;
        public EventType eventType;
        public Map<String, String> params;

        public EventParcel() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, and fills a fresh HashMap
         * with the parameters through readMap.
         */
        protected EventParcel(Parcel in) {
            this.eventName = in.readString();
            this.eventType = in.readParcelable(EventType.class.getClassLoader());
            this.params = new HashMap<>();
            in.readMap(this.params, HashMap.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.eventName);
            dest.writeParcelable(this.eventType, 0);
            dest.writeMap(this.params);
        }
    }

    /**
     * Assigned in onCreate. Every Messenger returned by onBind posts to it, so all calls run one
     * at a time on the AnalyticsThread looper.
     */
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        Messenger messenger = new Messenger(handler);
        return messenger.getBinder();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 4:
                // The Bundle needs this class loader before getParcelable, because unparcelling
                // EventParcel needs a loader that can find the class.
                message.getData().setClassLoader(EventParcel.class.getClassLoader());
                EventParcel event = message.getData().getParcelable("key_event");
                // A missing key_event entry gives null and the message is dropped without logging
                // anything.
                if (event != null) {
                    AnalyticsAgent.logEvent(event.eventName, event.eventType, event.params);
                }
                break;
            case 5:
                AnalyticsAgent.onPageStart(message.getData().getString("key_page_id"));
                break;
            case 6:
                AnalyticsAgent.onPageEnd(message.getData().getString("key_page_id"));
                break;
            case 7:
                AnalyticsAgent.onUserLogin(message.getData().getString("key_user_id"));
                break;
            case 2:
                AnalyticsAgent.onUserLogout();
                break;
            case 0:
                AnalyticsAgent.onActivityActivated();
                break;
            case 1:
                AnalyticsAgent.onActivityDeactivated();
                break;
            case 3:
                AnalyticsAgent.onTerminated();
                break;

            case 32:
                // Codes 32 and 31 take their id from message.obj rather than from the Bundle. A
                // null obj is passed on as null, and a non-String obj throws ClassCastException at
                // this cast.
                AnalyticsAgent.requestGid((String) (message.obj != null ? message.obj : null));
                break;
            case 31:
                AnalyticsAgent.forceRequestGid((String) (message.obj != null ? message.obj : null));
                break;
            case 33:
                AnalyticsAgent.forceUpdateActivate();
                break;
        }
        // Returning false lets Handler go on to its own handleMessage. Message codes not listed in
        // the switch do nothing here.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Looper looper = AnalyticsThread.getInstance().getLooper();
        handler = new Handler(looper, this);
    }
}

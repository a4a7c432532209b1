// Stand-in for Meizu's PushNotificationBuilder (com.meizu.cloud.pushsdk.notification), not served by a
// registry: the small icon of Meizu's notifications.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    public void setmStatusbarIcon(int statusbarIcon) {
    }
}

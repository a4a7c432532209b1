// Stand-in for Meizu's PushSwitchStatus (com.meizu.cloud.pushsdk.platform.message), not served by a registry.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
}

// Stand-in for Meizu's UnRegisterStatus (com.meizu.cloud.pushsdk.platform.message), not served by a registry.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
}

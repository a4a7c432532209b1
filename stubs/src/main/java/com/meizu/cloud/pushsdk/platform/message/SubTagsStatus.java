// Stand-in for Meizu's SubTagsStatus (com.meizu.cloud.pushsdk.platform.message), not served by a registry.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {
}

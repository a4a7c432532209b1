// Stand-in for Meizu's SubAliasStatus (com.meizu.cloud.pushsdk.platform.message), not served by a registry.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
}

package com.renvozo.library.pushkit.gt;

import com.igexin.sdk.PushService;

/**
 * The app's GeTui push service, started by PushChannel1 when channel 1 is turned on.
 */
public class GTPushService extends PushService {
}

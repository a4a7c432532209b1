/*
 * Tests PushInfoParser and the token and channel rules in PushConfig and TokenInfo. setUp gives
 * PushManager the application context, then uses reflection to put a fresh PushConfig into the
 * static instance field. Each test therefore starts with no saved token and no channel mode. The
 * static getActiveChannels also reads the same object that the test changes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The payload parsing and the token-state rules the push jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    private PushConfig config;

    @Before
    public void setUp() throws Exception {
        PushManager.context = RuntimeEnvironment.getApplication();
        config = new PushConfig();
        Field instance = PushConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, config);
    }

    @Test
    public void onlyAPayloadWithAnIdIsParsedAndItKeepsTheRawPayload() {
        // Empty text, non-JSON text and JSON without an id all yield null instead of a partial
        // PushInfo.
        assertNull(PushInfoParser.parse(""));
        assertNull(PushInfoParser.parse("plain text"));
        assertNull(PushInfoParser.parse("{\"title\":\"no id\"}"));

        String payload = "{\"id\":\"7\",\"title\":\"Hi\"}";
        // The payload field holds the exact input string, not a re-serialized copy.
        assertEquals(payload, PushInfoParser.parse(payload).payload);
    }

    @Test
    public void lightPushTargetsAnotherPackage() {
        PushInfo info = PushInfoParser.parse("{\"id\":\"8\",\"scheme\":\"other://open\",\"pkg\":\"com.example.other\"}");
        // A push naming another package counts as light; changing it to this app's own package
        // makes it not light.
        assertTrue(info.isLightPush());
        info.pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertFalse(info.isLightPush());
    }

    @Test
    public void storedTokenKeepsItsUnderscores() {
        // The underscores in the token must survive the round trip through the store, together
        // with the channel.
        config.saveTokenInfo(new TokenInfo(PushChannel.MT_PUSH, "a_b_c"));

        TokenInfo stored = config.getTokenInfo(PushChannel.MT_PUSH);
        assertEquals(PushChannel.MT_PUSH, stored.pushChannel);
        assertEquals("a_b_c", stored.deviceToken);
    }

    @Test
    public void activeChannelsFollowTheMode() {
        // With no mode set the result is null, not an empty array.
        assertNull(PushConfig.getActiveChannels());

        // In single mode, only the chosen channel is active.
        config.setSingleChannelId(PushChannel.XIAO_MI.getPushChannelId());
        assertArrayEquals(new PushChannel[]{PushChannel.XIAO_MI}, PushConfig.getActiveChannels());

        // The flag is cleared first so the assertion below shows that switching to combine mode
        // sets it again.
        config.setReuploadFlag(false);
        config.setCombineChannelId(PushChannel.MEI_ZU.getPushChannelId());
        // Combine mode pairs MT_PUSH with the chosen channel, in that order.
        assertArrayEquals(new PushChannel[]{PushChannel.MT_PUSH, PushChannel.MEI_ZU}, PushConfig.getActiveChannels());
        assertTrue(config.isReuploadFlag());
    }

    @Test
    public void combineModeNeedsBothTokens() {
        config.setCombineChannelId(PushChannel.XIAO_MI.getPushChannelId());
        config.saveTokenInfo(new TokenInfo(PushChannel.MT_PUSH, "mt"));
        // In combine mode an MT_PUSH token alone is not enough; the combined channel needs a token
        // too.
        assertFalse(config.hasValidToken());

        config.saveTokenInfo(new TokenInfo(PushChannel.XIAO_MI, "mi"));
        assertTrue(config.hasValidToken());
    }

    @Test
    public void onlyAValidChangedTokenCountsAsNew() {
        TokenInfo token = new TokenInfo(PushChannel.MT_PUSH, "t1");
        // A first token counts as new, an equal one does not, and a changed one does.
        assertTrue(TokenInfo.isDiff(null, token));
        assertFalse(TokenInfo.isDiff(token, new TokenInfo(PushChannel.MT_PUSH, "t1")));
        assertTrue(TokenInfo.isDiff(token, new TokenInfo(PushChannel.MT_PUSH, "t2")));
        // An APNS token does not count as new even when there is no old token, and
        // setPendingTokenInfo refuses it as well.
        assertFalse(TokenInfo.isDiff(null, new TokenInfo(PushChannel.APNS, "t3")));
        assertFalse(config.setPendingTokenInfo(new TokenInfo(PushChannel.APNS, "t3")));
    }
}

/*
 * Tests reward-video handling. ttad_init sets up the ad SDK and preloads one ad per code id, and
 * ttad_show plays the oldest cached ad and reports its events to the page. TTAdNative and
 * TTRewardVideoAd post their answers to the main looper, so each test decides when loads and shows
 * complete by when it idles the looper.
 */
package com.lannenor.game.ssll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class RewardAdTest extends GamePage {
    /**
     * %s is the event name, for example onAdShow.
     */
    private static final String EVENT = "{\"f\":\"CGNativeAppEvent.RewardVideoAd\",\"data\":\"%s\"}";

    /** ttad_init as the page sends it; the ad SDK answers once the main looper runs. */
    private void init(String codeIds) {
        runtime().callFromPage("callNative", "{\"f\":\"ttad_init\",\"p\":{\"debug\":false,\"conf\":{\"ad_appid\":\"5001\",\"ad_codeids\":" + codeIds + "}}}");
    }

    private static List<String> codeIds(List<TTRewardVideoAd> ads) {
        List<String> ids = new ArrayList<>();
        for (TTRewardVideoAd ad : ads) {
            // codeId is private in TTRewardVideoAd, so it is read by reflection.
            ids.add(ReflectionHelpers.getField(ad, "codeId"));
        }
        return ids;
    }

    @Test
    public void ttadInitPreloadsEachCodeIdInTurnAndSkipsABadOne() {
        startGame();
        init("[\"a\",\"\",\"c\"]");
        assertTrue(activity.reward_ad.isEmpty());
        assertEquals(1, activity.codeid_load_index);
        ShadowLooper.idleMainLooper();
        // The loader reports an error for the empty id, so that ad is skipped and loading goes on
        // to "c"; the index ends back at 0.
        assertEquals(List.of("a", "c"), codeIds(activity.reward_ad));
        assertEquals(0, activity.codeid_load_index);
    }

    @Test
    public void ttadShowPlaysTheOldestAdToTheGameAndRefills() {
        startGame();
        init("[\"a\",\"b\"]");
        ShadowLooper.idleMainLooper();
        TTRewardVideoAd oldest = activity.reward_ad.get(0);
        send("{\"f\":\"ttad_show\"}");
        assertFalse(activity.reward_ad.contains(oldest));
        // Showing removes "a" from the front, and the refill loads every code id again: [a, b]
        // becomes [b, a, b].
        assertEquals(List.of("b", "a", "b"), codeIds(activity.reward_ad));
        // Only show, complete and close reach the page; the reward callbacks send nothing.
        assertEquals(List.of(String.format(EVENT, "onAdShow"), String.format(EVENT, "onVideoComplete"),
                String.format(EVENT, "onAdClose")), page());
    }

    @Test
    public void ttadShowBeforeAnyAdLoadedShowsTheFirstToLoad() {
        startGame();
        init("[\"a\",\"b\"]");
        runtime().callFromPage("callNative", "{\"f\":\"ttad_show\"}");
        // With nothing loaded, showCall keeps the request pending; the first ad to load is shown,
        // and showCall returns to 0.
        assertEquals(1, activity.showCall);
        assertTrue(page().isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.showCall);
        assertEquals(String.format(EVENT, "onAdShow"), page().get(0));
    }

    @Test
    public void ttadInitWithoutAppIdSetsNothingUp() {
        startGame();
        send("{\"f\":\"ttad_init\",\"p\":{\"debug\":false,\"conf\":{\"ad_codeids\":[\"a\"]}}}");
        // The ad SDK's init fails without an app id, so neither the loader nor the code id list is
        // set.
        assertNull(activity.mTTAdNative);
        assertNull(activity.code_ids);
    }

    @Test
    public void withVideoOffTtadShowOnlyToasts() {
        startGame();
        MainActivity.showvideo = false;
        send("{\"f\":\"ttad_show\"}");
        assertEquals("当前版本不支持视频观看", ShadowToast.getTextOfLatestToast());
        assertTrue(page().isEmpty());
        assertTrue(activity.reward_ad.isEmpty());
    }
}

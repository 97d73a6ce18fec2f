/*
 * Tests tap_init, tap_login and tap_show_bbs. tap_init makes the game view visible and configures
 * sign-in, anti-addiction and the forum. tap_login answers the page with the signed-in user and
 * then starts anti-addiction. Results are checked through TapBootstrap.getConfig, TDSUser's
 * current user and the lines the SDK classes log.
 */
package com.lannenor.game.ssll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class TapTapSdkTest extends GamePage {
    /**
     * A complete tap_init; the clientId cid is what the log checks below look for.
     */
    private static final String TAP_INIT = "{\"f\":\"tap_init\",\"p\":{\"clientId\":\"cid\",\"clientToken\":\"tok\","
            + "\"serverUrl\":\"https://tds.example\",\"gameChannel\":\"tap\",\"gameVersion\":\"1.0\"}}";

    /**
     * Matches any line under tag that contains msg, wherever in the test it was logged.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(msg));
    }

    /**
     * Takes the newest page message as the login answer, so nothing else may reach the page after
     * it.
     */
    private JSONObject login(int callindex, String p) throws Exception {
        send("{\"f\":\"tap_login\",\"callindex\":" + callindex + ",\"p\":" + p + "}");
        return new JSONObject(page().get(page().size() - 1));
    }

    @Test
    public void tapInitShowsTheGameAndInitialisesTheSdk() {
        startGame();
        send(TAP_INIT);
        assertEquals(1f, runtime().getRootFrameLayout().getAlpha(), 0f);
        assertEquals("cid", TapBootstrap.getConfig().clientId);
        assertEquals("https://tds.example", TapBootstrap.getConfig().serverUrl);
        assertTrue(logged("AntiAddictionUIKit", "init cid"));
    }

    @Test
    public void tapInitWithoutClientIdShowsTheGameAndInitialisesNothing() {
        startGame();
        send("{\"f\":\"tap_init\",\"p\":{\"clientToken\":\"tok\"}}");
        assertEquals(1f, runtime().getRootFrameLayout().getAlpha(), 0f);
        // config stays null after GamePage's reset, and the missing clientId is logged under
        // CallNative.
        assertNull(TapBootstrap.getConfig());
        assertTrue(logged("CallNative", "clientId"));
    }

    @Test
    public void tapLoginAnswersTheUserAndStartsAntiAddiction() throws Exception {
        startGame();
        send(TAP_INIT);
        JSONObject answer = login(3, "{}");
        assertEquals(0, answer.getInt("errCode"));
        assertEquals(3, answer.getInt("callindex"));
        // Every login makes a fresh objectId, so matching the current user ties the answer to this
        // login.
        assertEquals(TDSUser.getCurrentUser().getObjectId(), answer.getJSONObject("data").getString("objectId"));
        assertTrue(logged("TapTap-AntiAddiction", "玩家登录后判断当前玩家可以进行游戏"));
    }

    @Test
    public void tapLoginBeforeTapInitAnswersAnError() throws Exception {
        startGame();
        JSONObject answer = login(4, "{}");
        // Without tap_init, loginWithTapTap fails with code -1, and the answer keeps the callindex
        // with a null data field.
        assertEquals(-1, answer.getInt("errCode"));
        assertEquals(4, answer.getInt("callindex"));
        assertTrue(answer.isNull("data"));
    }

    @Test
    public void aStoredUserIsReusedUnlessReloginIsAsked() throws Exception {
        startGame();
        send(TAP_INIT);
        String first = login(1, "{}").getJSONObject("data").getString("objectId");
        assertEquals(first, login(2, "{\"relogin\":false}").getJSONObject("data").getString("objectId"));
        // relogin true signs in a new user; false or absent reuses the stored one.
        assertNotEquals(first, login(3, "{\"relogin\":true}").getJSONObject("data").getString("objectId"));
    }

    @Test
    public void antiAddictionForcedLogoutLogsOutAndExitsTheGame() throws Exception {
        startGame();
        send(TAP_INIT);
        login(1, "{}");
        // The callback that MainActivity gave to init is a private static field, so it is read by
        // reflection and called with codes directly.
        AntiAddictionUIKit.AntiAddictionCallback callback =
                ReflectionHelpers.getStaticField(AntiAddictionUIKit.class, "callback");
        // 1030 only logs that the player cannot enter and leaves the user signed in; 1001 logs out
        // and exits the runtime.
        callback.onCallback(1030, null);
        assertNotNull(TDSUser.getCurrentUser());
        assertTrue(logged("TapTap-AntiAddiction", "不能进游戏"));
        callback.onCallback(1001, null);
        assertNull(TDSUser.getCurrentUser());
        assertTrue(logged("EgretNativeAndroid", "exitGame"));
    }

    @Test
    public void tapShowBbsOpensTheForumInPortrait() {
        startGame();
        send(TAP_INIT);
        send("{\"f\":\"tap_show_bbs\"}");
        assertTrue(logged("TapMoment", "open forum of cid in portrait"));
    }
}

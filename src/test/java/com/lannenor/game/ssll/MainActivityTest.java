/*
 * Covers MainActivity's consent flow and its handling of the page's callNative messages. Each test
 * starts from the static state that GamePage resets. Consent tests check what the dialog shows,
 * what is stored under AGREE in the "file" preferences, and whether the game view has been
 * attached. Message tests send JSON and then check the clipboard, toasts, dialogs, log lines or
 * the answers in page().
 */
package com.lannenor.game.ssll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

public class MainActivityTest extends GamePage {

    /**
     * Defaults to false, so a missing key and a stored refusal read the same; the disagree test
     * checks contains separately for that reason.
     */
    private boolean storedAgree() {
        return activity.getSharedPreferences("file", Context.MODE_PRIVATE).getBoolean("AGREE", false);
    }

    /**
     * getChildAt gives null while nothing has been set as content, which is the state before
     * consent.
     */
    private View gameRoot(MainActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    // --- consent ---

    @Test
    public void firstStartShowsTheConsentDialog() {
        start(null);
        AlertDialog dialog = latestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.userArgTv)).getText().toString();
        assertTrue(text.contains("《用户服务协议》") && text.contains("《用户隐私保护政策》") && text.contains("《儿童隐私保护政策》"));
        assertEquals("同意", ((Button) dialog.findViewById(R.id.agreeBtn)).getText().toString());
        assertEquals("不同意", ((Button) dialog.findViewById(R.id.notAgreeBtn)).getText().toString());
        assertEquals(null, gameRoot(activity));
    }

    @Test
    public void agreeStoresConsentStartsTheGameAndALaterStartSkipsTheDialog() {
        startGame();
        AlertDialog consent = latestDialog();
        assertTrue(storedAgree());
        assertFalse(consent.isShowing());
        assertSame(runtime().getRootFrameLayout(), gameRoot(activity));
        // The game view starts fully transparent; only tap_init raises its alpha to 1.
        assertEquals(0f, runtime().getRootFrameLayout().getAlpha(), 0f);
        // A get_query round trip shows that the callNative interface was registered.
        send("{\"f\":\"get_query\"}");
        assertEquals(1, page().size());

        // Consent is already stored, so this second activity makes no new dialog, and latestDialog
        // still returns the first one.
        MainActivity second = start(null);
        assertSame(consent, latestDialog());
        assertSame(runtime().getRootFrameLayout(), gameRoot(second));
    }

    @Test
    public void disagreeStoresRefusalAndTheNoticeFinishesTheActivity() {
        start(null);
        tap(R.id.notAgreeBtn);
        assertFalse(storedAgree());
        // The key exists with false, which tells a refusal apart from no answer yet.
        assertTrue(activity.getSharedPreferences("file", Context.MODE_PRIVATE).contains("AGREE"));
        AlertDialog notice = latestDialog();
        assertEquals("你需要同意相关服务协议再可以继续使用",
                Shadows.shadowOf(notice).getMessage().toString());
        // Refusing alone does not finish the activity; only the notice's negative button does.
        assertFalse(activity.isFinishing());
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(null, gameRoot(activity));
    }

    @Test
    public void eachTitleOpensItsAgreementAndCloseReturnsToTheDialog() throws Exception {
        start(null);
        AlertDialog dialog = latestDialog();
        TextView userArg = dialog.findViewById(R.id.userArgTv);
        Spanned text = (Spanned) userArg.getText();
        String[][] titles = {{"《用户服务协议》", "user_agreement.txt"},
                {"《用户隐私保护政策》", "private_agreement.txt"},
                {"《儿童隐私保护政策》", "child_agreement.txt"}};
        for (String[] title : titles) {
            int start = text.toString().indexOf(title[0]);
            // Querying just inside the title, from start + 1 to start + 2, finds the span that
            // covers it but not a span that ends where the title begins.
            ClickableSpan[] spans = text.getSpans(start + 1, start + 2, ClickableSpan.class);
            assertEquals(1, spans.length);
            assertEquals(title[0], text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

            // onClick is called directly instead of dispatching a touch, then the looper is idled
            // so posted work runs.
            spans[0].onClick(userArg);
            ShadowLooper.idleMainLooper();
            assertEquals(title[0], ShadowToast.getTextOfLatestToast());
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertFalse(dialog.isShowing());
            View content = popup.getContentView();
            try (InputStream asset = activity.getAssets().open(title[1])) {
                // With the \A delimiter, next() returns the whole asset as one token.
                String expected = new Scanner(asset, "UTF-8").useDelimiter("\\A").next();
                assertEquals(expected, ((TextView) content.findViewById(R.id.tv_content)).getText().toString());
            }

            content.findViewById(R.id.closeBtn).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(popup.isShowing());
            assertTrue(dialog.isShowing());
        }
    }

    @Test
    public void agreementShowFromThePageDeclinedStoresRefusalAndFinishes() {
        startGame();
        AlertDialog consent = latestDialog();
        // agreement_show makes a new consent dialog even after consent was given, which is why
        // latestDialog changes.
        send("{\"f\":\"agreement_show\"}");
        AlertDialog again = latestDialog();
        assertNotSame(consent, again);
        assertTrue(again.isShowing());
        tap(R.id.notAgreeBtn);
        assertFalse(storedAgree());
        assertFalse(again.isShowing());
        // Declining here finishes at once, without any notice button being pressed.
        assertTrue(activity.isFinishing());
    }

    // --- the game's messages ---

    @Test
    public void copytextFillsTheClipboard() {
        startGame();
        send("{\"f\":\"copytext\",\"p\":{\"text\":\"邀请码 42\"}}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void qqLoginToastsThatItIsNotOpen() {
        startGame();
        send("{\"f\":\"qq_login\"}");
        assertEquals("尚末开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getQueryAnswersWithTheLaunchQuery() throws Exception {
        // The launch Intent's data URI carries the query; the answer's param is the part after
        // '?', here room=7&from=share.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("ssll://open?room=7&from=share")));
        tap(R.id.agreeBtn);
        send("{\"f\":\"get_query\",\"callindex\":1}");
        // data is itself JSON encoded as a string, hence the double escaping; the callindex of 1
        // does not appear in the answer.
        assertEquals("{\"f\":\"CGNativeAppEvent.OnQuery\",\"data\":\"{\\\"param\\\":\\\"room=7&from=share\\\"}\"}",
                page().get(0));
    }

    @Test
    public void backShowsTheExitDialogAndCancelKeepsTheGame() {
        startGame();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = latestDialog();
        assertEquals("退出游戏", Shadows.shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void badMessagesAreDroppedAndTheNextOneStillWorks() {
        startGame();
        // Neither non-JSON nor a message without f gives an answer or throws out of send, since
        // the next message is still answered.
        send("not json");
        send("{\"p\":{}}");
        assertTrue(page().isEmpty());
        send("{\"f\":\"get_query\"}");
        assertEquals(1, page().size());
    }

    @Test
    public void aThrowingListenerDoesNotStopTheBuiltInDispatch() {
        startGame();
        // Listeners in the static egretEvent list run for each message. This one throws, and its
        // message is expected in the CallNative log while get_query is still answered.
        MainActivity.egretEvent.add((EgretListener) (method, e) -> {
            throw new IllegalStateException("listener broke");
        });
        send("{\"f\":\"get_query\"}");
        assertEquals(1, page().size());
        assertTrue(ShadowLog.getLogsForTag("CallNative").stream().anyMatch(l -> "listener broke".equals(l.msg)));
    }

    @Test
    public void lifecycleAndRuntimeEventsReachTheRuntimeAndTheLog() {
        startGame();
        controller.pause().resume();
        // @onJSError is called as its own interface name, not through callNative; callFromPage
        // throws if MainActivity did not register it.
        runtime().callFromPage("@onJSError", "ReferenceError: x");
        assertTrue(ShadowLog.getLogsForTag("EgretNativeAndroid").stream().anyMatch(l -> l.msg.startsWith("pause")));
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> "Get @onJSError: ReferenceError: x".equals(l.msg)));
    }
}

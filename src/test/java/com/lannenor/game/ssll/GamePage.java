/*
 * Base for the Robolectric tests of MainActivity. A test builds the activity with start or
 * startGame and then drives it two ways: tap clicks buttons in dialogs, and send feeds JSON to the
 * runtime's callNative interface. Answers are read back from page(). Both tap and send idle the
 * main looper afterwards, so anything the activity posted runs before the test asserts. start sets
 * controller and activity and the other helpers read them, so start must run first.
 */
package com.lannenor.game.ssll;

import android.app.AlertDialog;
import android.content.Intent;

import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Starts MainActivity as the device does and plays the game's page through the runtime
 * stand-in. Static state outlives a test, so each starts from a clean one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GamePage {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Static fields of MainActivity, TDSUser and TapBootstrap keep their values across tests in
     * one JVM, so this clears them before each test. Nulling TapBootstrap's config makes
     * TDSUser.loginWithTapTap fail until a test sends tap_init again.
     */
    @Before
    public void resetStaticState() {
        MainActivity.egretEvent.clear();
        MainActivity.showvideo = true;
        MainActivity.queryString = "";
        TDSUser.logOut();
        ReflectionHelpers.setStaticField(TapBootstrap.class, "config", null);
    }

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** First start, then 同意 in the consent dialog. */
    protected MainActivity startGame() {
        start(null);
        tap(R.id.agreeBtn);
        return activity;
    }

    protected AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Always acts on the dialog shown most recently, which need not be the consent dialog.
     */
    protected void tap(int buttonId) {
        latestDialog().findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected EgretNativeAndroid runtime() {
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /** The page calls callNative with message; the main looper runs what it posted. */
    protected void send(String message) {
        runtime().callFromPage("callNative", message);
        ShadowLooper.idleMainLooper();
    }

    protected List<String> page() {
        return runtime().pageMessages;
    }
}

/*
 * Replays a file of page messages against a freshly started game and prints the exchange: the
 * consent text, each message sent (>), each new answer to the page (<) and any new toast. It
 * asserts nothing and is run by hand with -Dmessages.
 */
package com.lannenor.game.ssll;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app as the device does and plays the game's page:
 * {@code mvn -B test -Dtest=Launch -Dmessages=FILE}, one callNative JSON message a line.
 */
public class Launch extends GamePage {

    @Test
    public void play() throws Exception {
        String file = System.getProperty("messages");
        if (file == null) {
            throw new IllegalArgumentException("give the messages file: -Dmessages=FILE");
        }
        start(null);
        System.out.println("consent: " + ((TextView) latestDialog().findViewById(R.id.userArgTv)).getText());
        System.out.println("tap 同意");
        tap(R.id.agreeBtn);
        // answered and toasts remember how much has been printed already, so each pass prints only
        // what the last message added.
        int answered = 0;
        int toasts = ShadowToast.shownToastCount();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            send(line);
            for (; answered < page().size(); answered++) {
                System.out.println("< " + page().get(answered));
            }
            // If one message raised several toasts, only the latest text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}

/*
 * Handler for named events with a JSON payload; install registers one on MainActivity.egretEvent.
 */
package com.lannenor.game.ssll;

import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public interface EgretListener extends EventListener {
    public void egretCall(String method, JSONObject e)throws JSONException;
}

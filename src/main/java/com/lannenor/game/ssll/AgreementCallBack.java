/*
 * Receives the consent result from pravicyCheck: argee on acceptance, reject on refusal.
 */
package com.lannenor.game.ssll;

public interface AgreementCallBack {
   public void argee();
   public void reject();
}

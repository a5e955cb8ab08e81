/*
 * Callback interface with a single no-argument finish method.
 */
package com.solsalio.controller;

public interface MoreFinishListener {
  public void finish();
}

/*
 * Callback interface with a single no-argument click method.
 */
package com.solsalio.controller;

public interface MoreClickListener {
  public void click();
}

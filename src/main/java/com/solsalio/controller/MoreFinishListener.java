package com.solsalio.controller;

public abstract interface MoreFinishListener {
  public abstract void finish();
}

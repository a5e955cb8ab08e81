package com.solsalio.controller;

public abstract interface MoreClickListener {
  public abstract void click();
}

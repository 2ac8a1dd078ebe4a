/*
 * Click listener that forwards every click to the ClickHandler's onClickC. The constructor is
 * private, so instances come only from the static create factory.
 */
package com.meituan.passport;

import android.view.View;

final class LoginClickListenerC implements View.OnClickListener {
  private final LoginActivity.ClickHandler owner;

  private LoginClickListenerC(LoginActivity.ClickHandler owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    owner.onClickC(view);
  }

  public static View.OnClickListener create(LoginActivity.ClickHandler owner) {
    return new LoginClickListenerC(owner);
  }
}

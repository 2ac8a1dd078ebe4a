/*
 * Passes share outcomes to a JS handler delegate held only weakly. Once that delegate has been
 * garbage-collected, completion and failure are both ignored and nothing is reported, so the
 * callback never keeps the delegate alive.
 */
package com.calmeren.mtzp.service.knb;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titansmodel.ShareResult;

import java.lang.ref.WeakReference;

public class WeakDelegateCallback extends ShareResultCallback {

  WeakReference<IJSHandlerDelegate<ShareResult>> delegateRef;

  WeakDelegateCallback(IJSHandlerDelegate<ShareResult> delegate) {
    this.delegateRef = new WeakReference<>(delegate);
  }

  @Override
  public void onShareComplete(int account) {
    IJSHandlerDelegate<ShareResult> delegate = delegateRef.get();
    if (delegate != null) {
      ShareResult shareResultBean = new ShareResult();
      // The account value is reported as the share channel.
      shareResultBean.channel = account;
      delegate.successCallback(shareResultBean);
    }
  }

  @Override
  public void onShareFailed(int errorCode, String errorMsg) {
    IJSHandlerDelegate<ShareResult> delegate = delegateRef.get();
    if (delegate != null) {
      ShareResult shareResultBean = new ShareResult();
      shareResultBean.errorCode = errorCode;
      shareResultBean.errorMsg = errorMsg;
      delegate.failCallback(shareResultBean);
    }
  }

}

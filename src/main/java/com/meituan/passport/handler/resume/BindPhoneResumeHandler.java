/*
 * Recovers a login stream from a PassportException with code 101155 by opening this app's
 * bind-phone screen. handleException reads a ticket from the exception's JSON data and puts it in
 * an intent for the bind-phone action, limited to this package. It starts that activity for a
 * result with request code 11, and the stream then completes empty. Any other code, a missing
 * ticket, a finishing activity or an intent nothing resolves re-emits the original error, so the
 * next handler in the chain can try it.
 */
package com.meituan.passport.handler.resume;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.pojo.User;

/**
 * 绑定手机号处理器
 */
public class BindPhoneResumeHandler extends ResumeHandler<User> {

    public BindPhoneResumeHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public rx.Observable<User> handleException(PassportException e, final FragmentActivity activity) {
        if (e.code == 101155 && !TextUtils.isEmpty(e.data)) {
            /**
             * 发送监控
             */
            com.meituan.passport.exception.monitor.ExceptionMonitor.getInstance().report(e);
            // 说明ticket是存在服务端返回信息里面
            JsonParser jsonParser = new JsonParser();
            // Gson throws on malformed JSON or on a non-object root, so such data leaves this
            // method as an exception instead of becoming Observable.error(e).
            JsonObject resultJsonObject = jsonParser.parse(e.data).getAsJsonObject();
            if (resultJsonObject.has("ticket")) {
                String ticket = resultJsonObject.get("ticket").getAsString();
                if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(ticket)) {
                    Intent intent = new Intent("com.meituan.android.intent.action.passport_bind_phone");
                    intent.setPackage(activity.getPackageName());
                    intent.putExtra("ticket", ticket);
                    if (intent.resolveActivity(activity.getPackageManager()) == null) {
                        return rx.Observable.error(e);
                    }
                    activity.startActivityForResult(intent, 11);
                    return rx.Observable.empty();
                }
            }
        }
        return rx.Observable.error(e);
    }
}

package com.meituan.android.mtnb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.interfaces.CommandMessage;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.interfaces.NativeModuleManager;
import com.meituan.android.interfaces.ResponseHandler;
import com.meituan.android.interfaces.JsViewListener;
import com.meituan.android.mtnb.account.GetUserInfoCommand;
import com.meituan.android.mtnb.account.LoginResponseHandler;
import com.meituan.android.mtnb.account.LogoutResponseHandler;
import com.meituan.android.mtnb.basicBusiness.core.CheckAuthenticationResponseHandler;
import com.meituan.android.mtnb.basicBusiness.core.CheckVersionResponseHandler;
import com.meituan.android.mtnb.basicBusiness.core.WebviewInitResponseHandler;
import com.meituan.android.mtnb.basicBusiness.proxy.SendResponseHandler;
import com.meituan.android.mtnb.basicBusiness.webview.AbstractSetTitleCommandResponseHandler;
import com.meituan.android.mtnb.basicBusiness.webview.CloseCommandResponseHandler;
import com.meituan.android.mtnb.basicBusiness.webview.NavigationBarResponseHandler;
import com.meituan.android.mtnb.basicBusiness.webview.OnLLButtonListener;
import com.meituan.android.mtnb.basicBusiness.webview.OnWebviewChangedListener;
import com.meituan.android.mtnb.basicBusiness.webview.OpenCommandResponseHandler;
import com.meituan.android.mtnb.basicBusiness.webview.SetBackgroundColorResponseHandler;
import com.meituan.android.mtnb.basicBusiness.webview.SetBouncesResponseHandler;
import com.meituan.android.mtnb.basicBusiness.webview.SetIconCommand;
import com.meituan.android.mtnb.basicBusiness.webview.SetIconCommandResponseHandler;
import com.meituan.android.mtnb.basicBusiness.webview.SetScrollEnableResponseHandler;
import com.meituan.android.mtnb.basicBusiness.webview.SetSearchBarCommand;
import com.meituan.android.mtnb.basicBusiness.webview.SetSearchBarResponseHnadler;
import com.meituan.android.mtnb.basicBusiness.webview.SetStatusBarStyleResponseHandler;
import com.meituan.android.mtnb.fingerprint.OnGetFingerprintListener;
import com.meituan.android.mtnb.geo.GeoResponseHandler;
import com.meituan.android.mtnb.geo.OnGetCityListener;
import com.meituan.android.mtnb.media.ImageCommand;
import com.meituan.android.mtnb.media.ImageDownloadCommand;
import com.meituan.android.mtnb.media.ImageDownloadResponseHandler;
import com.meituan.android.mtnb.media.ImagePreviewCommand;
import com.meituan.android.mtnb.media.ImagePreviewResponseHandler;
import com.meituan.android.mtnb.media.ImageResponseHandler;
import com.meituan.android.mtnb.media.ImageUploadCommand;
import com.meituan.android.mtnb.media.ImageUploadResponseHandler;
import com.meituan.android.mtnb.message.OnPublishMessageListener;
import com.meituan.android.mtnb.message.OnSubscribeMessageListener;
import com.meituan.android.mtnb.message.OnUnsubscribeMessageListener;
import com.meituan.android.mtnb.message.PublishResponseHandler;
import com.meituan.android.mtnb.message.SubscribeResponseHandler;
import com.meituan.android.mtnb.message.UnSubscribeResponseHandler;
import com.meituan.android.mtnb.pay.PayResponseHandler;
import com.meituan.android.mtnb.storage.RetrieveResponseHandler;
import com.meituan.android.mtnb.system.AlertResponseHandler;
import com.meituan.android.mtnb.system.AppInstalledResponseHandler;
import com.meituan.android.mtnb.system.ConfirmResponseHandler;
import com.meituan.android.mtnb.system.OnAlertListener;
import com.meituan.android.mtnb.system.OnConfirmListener;
import com.meituan.android.mtnb.system.OnPromptListener;
import com.meituan.android.mtnb.system.PromptResponseHandler;
import com.meituan.android.mtnb.system.SendSMSResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between one WebView page and the native commands. The page sends
 * {business, module, method, args, callbackId} to {@link #sendMessage}; the command found by the
 * module manager runs on the main thread, its results go to the response handler of its
 * module.method (or the default one, which passes on all but pending results), and the answers
 * reach the page through {@link #jsResponseCallback}.
 */
public class JsBridge implements JsNativeBridge {

    /**
     * The name under which the page finds the bridge, and the page function that takes answers.
     */
    public static final String JS_NAME = "MTNB";
    static final String JS_CALLBACK = "window." + JS_NAME + "_callback";

    private final Activity activity;
    private final WebView webView;
    private final NativeModuleManager moduleManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ResponseHandler> handlers = new HashMap<>();
    private final ResponseHandler defaultHandler;

    /**
     * Held here because commands keep their listeners weakly.
     */
    private final NativeCommand.ResultListener resultListener = new NativeCommand.ResultListener() {
        @Override
        public void onCommandResult(CommandResponse response, CommandMessage message) {
            ResponseHandler handler = handlers.get(key(message.getModule(), message.getMethod()));
            (handler != null ? handler : defaultHandler).handerResult(response);
        }
    };

    private JsViewListener jsViewListener;
    private OnWebviewChangedListener webviewChangedListener;
    private OnLLButtonListener llButtonListener;
    private SetIconCommand.SetIconListener iconListener;
    private SetSearchBarCommand.SetSearchBarListener searchBarListener;
    private OnGetFingerprintListener fingerprintListener;
    private OnGetCityListener cityListener;
    private GetUserInfoCommand.UserInfoListener userInfoListener;
    private ImageCommand.ViewListener viewListener;
    private ImagePreviewCommand.ImagePreviewListener imagePreviewListener;
    private ImageDownloadCommand.ImageDownloadListener imageDownloadListener;
    private ImageUploadCommand.ImageUploadListener imageUploadListener;
    private OnPublishMessageListener publishMessageListener;
    private OnSubscribeMessageListener subscribeMessageListener;
    private OnUnsubscribeMessageListener unSubscribeMessageListener;
    private OnAlertListener alertListener;
    private OnConfirmListener confirmListener;
    private OnPromptListener promptListener;

    public JsBridge(Activity activity, WebView webView, NativeModuleManager moduleManager) {
        this.activity = activity;
        this.webView = webView;
        this.moduleManager = moduleManager;
        defaultHandler = new JsAbstractResponseHandler(this) {
            @Override
            protected void onHanderResult(CommandResponse response) {
                if (response.getCode() != 12) {
                    jsResponseCallback(getDataString(response));
                }
            }
        };
        handlers.put("core.init", new CheckAuthenticationResponseHandler(this));
        handlers.put("core.webviewInit", new WebviewInitResponseHandler(this));
        handlers.put("core.checkVersion", new CheckVersionResponseHandler(this));
        handlers.put("webview.close", new CloseCommandResponseHandler(this));
        handlers.put("webview.open", new OpenCommandResponseHandler(this));
        handlers.put("webview.setTitle", new AbstractSetTitleCommandResponseHandler(this) {
        });
        handlers.put("webview.setHtmlTitle", new AbstractSetTitleCommandResponseHandler(this) {
            {
                isHtmlText = true;
            }
        });
        handlers.put("webview.setIcon", new SetIconCommandResponseHandler(this));
        handlers.put("webview.setNavigationBarHidden", new NavigationBarResponseHandler(this));
        handlers.put("webview.setBackgroundColor", new SetBackgroundColorResponseHandler(this));
        handlers.put("webview.setScrollEnabled", new SetScrollEnableResponseHandler(this));
        handlers.put("webview.setBouncesEnabled", new SetBouncesResponseHandler(this));
        handlers.put("webview.setStatusBarStyle", new SetStatusBarStyleResponseHandler(this));
        handlers.put("webview.setSearchBar", new SetSearchBarResponseHnadler(this));
        handlers.put("proxy.send", new SendResponseHandler(this));
        handlers.put("media.chooseImage", new ImageResponseHandler(this));
        handlers.put("media.previewImage", new ImagePreviewResponseHandler(this));
        handlers.put("media.downloadImage", new ImageDownloadResponseHandler(this));
        handlers.put("media.uploadImage", new ImageUploadResponseHandler(this));
        handlers.put("storage.retrieve", new RetrieveResponseHandler(this));
        handlers.put("system.alert", new AlertResponseHandler(this));
        handlers.put("system.confirm", new ConfirmResponseHandler(this));
        handlers.put("system.prompt", new PromptResponseHandler(this));
        handlers.put("system.appInstalled", new AppInstalledResponseHandler(this));
        handlers.put("system.sendSMS", new SendSMSResponseHandler(this));
        handlers.put("message.publish", new PublishResponseHandler(this));
        handlers.put("message.subscribe", new SubscribeResponseHandler(this));
        handlers.put("message.unsubscribe", new UnSubscribeResponseHandler(this));
        handlers.put("account.login", new LoginResponseHandler(this));
        handlers.put("account.logout", new LogoutResponseHandler(this));
        GeoResponseHandler geo = new GeoResponseHandler(this);
        handlers.put("geo.getLocation", geo);
        handlers.put("geo.getCity", geo);
        handlers.put("geo.bridgeGomap", geo);
        handlers.put("pay.go", new PayResponseHandler(this));
        if (webView != null) {
            webView.addJavascriptInterface(this, JS_NAME);
        }
    }

    private static String key(String module, String method) {
        return (module == null ? "" : module.toLowerCase()) + "." + method;
    }

    /**
     * Called by the page (on the WebView's JavaScript thread) with one command message.
     */
    @JavascriptInterface
    public void sendMessage(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    /**
     * A message that can't be read is dropped: it has no callback id to answer. A command that
     * isn't there or isn't allowed yet, and a command that fails, are answered with code 11 and
     * the reason.
     */
    void dispatch(String json) {
        CommandMessage message = new CommandMessage();
        CommandResponse error = new CommandResponse();
        error.setCode(11);
        try {
            JsonObject object = new JsonParser().parse(json).getAsJsonObject();
            message.setBusiness(text(object, "business"));
            message.setModule(text(object, "module"));
            message.setMethod(text(object, "method"));
            message.setCallbackId(text(object, "callbackId"));
            JsonElement args = object.get("args");
            message.setArgs(args == null || args.isJsonNull() ? null
                    : args.isJsonPrimitive() ? args.getAsString() : args.toString());
        } catch (Exception ex) {
            return;
        }
        error.setId(message.getCallbackId());
        NativeCommand command = moduleManager.getCommand(message);
        if (command == null) {
            error.setData("command not found or not authorized: "
                    + message.getBusiness() + "." + message.getModule() + "." + message.getMethod());
            jsResponseCallback(JsAbstractResponseHandler.getDataString(error));
            return;
        }
        try {
            command.setJsBridge(this);
            command.addListener(resultListener);
            command.init();
            command.execute(message);
        } catch (Exception ex) {
            error.setData(message.getMethod() + " failed: " + ex);
            jsResponseCallback(JsAbstractResponseHandler.getDataString(error));
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Hands an answer to the page's callback function on the main thread.
     */
    @Override
    public void jsResponseCallback(final String data) {
        if (TextUtils.isEmpty(data) || webView == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(JS_CALLBACK + "&&" + JS_CALLBACK + "(" + data + ")", null);
            }
        });
    }

    public void loadUrl(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public NativeModuleManager getModuleManager() {
        return moduleManager;
    }

    public JsViewListener getJsViewListener() {
        return jsViewListener;
    }

    public void setJsViewListener(JsViewListener jsViewListener) {
        this.jsViewListener = jsViewListener;
    }

    public OnWebviewChangedListener getWebviewChangedListener() {
        return webviewChangedListener;
    }

    public void setWebviewChangedListener(OnWebviewChangedListener listener) {
        this.webviewChangedListener = listener;
    }

    public OnLLButtonListener getLLButtonListener() {
        return llButtonListener;
    }

    public void setLLButtonListener(OnLLButtonListener listener) {
        this.llButtonListener = listener;
    }

    public SetIconCommand.SetIconListener getIconListener() {
        return iconListener;
    }

    public void setIconListener(SetIconCommand.SetIconListener listener) {
        this.iconListener = listener;
    }

    public SetSearchBarCommand.SetSearchBarListener getSearchBarListener() {
        return searchBarListener;
    }

    public void setSearchBarListener(SetSearchBarCommand.SetSearchBarListener listener) {
        this.searchBarListener = listener;
    }

    public OnGetFingerprintListener getFinterprintListener() {
        return fingerprintListener;
    }

    public void setFingerprintListener(OnGetFingerprintListener listener) {
        this.fingerprintListener = listener;
    }

    public OnGetCityListener getCityListener() {
        return cityListener;
    }

    public void setCityListener(OnGetCityListener listener) {
        this.cityListener = listener;
    }

    public GetUserInfoCommand.UserInfoListener getUserInfoListener() {
        return userInfoListener;
    }

    public void setUserInfoListener(GetUserInfoCommand.UserInfoListener listener) {
        this.userInfoListener = listener;
    }

    public ImageCommand.ViewListener getViewListener() {
        return viewListener;
    }

    public void setViewListener(ImageCommand.ViewListener listener) {
        this.viewListener = listener;
    }

    public ImagePreviewCommand.ImagePreviewListener getImagePreviewListener() {
        return imagePreviewListener;
    }

    public void setImagePreviewListener(ImagePreviewCommand.ImagePreviewListener listener) {
        this.imagePreviewListener = listener;
    }

    public ImageDownloadCommand.ImageDownloadListener getImageDownloadListener() {
        return imageDownloadListener;
    }

    public void setImageDownloadListener(ImageDownloadCommand.ImageDownloadListener listener) {
        this.imageDownloadListener = listener;
    }

    public ImageUploadCommand.ImageUploadListener getImageUploadListener() {
        return imageUploadListener;
    }

    public void setImageUploadListener(ImageUploadCommand.ImageUploadListener listener) {
        this.imageUploadListener = listener;
    }

    public OnPublishMessageListener getPublishMessageListener() {
        return publishMessageListener;
    }

    public void setPublishMessageListener(OnPublishMessageListener listener) {
        this.publishMessageListener = listener;
    }

    public OnSubscribeMessageListener getSubscribeMessageListener() {
        return subscribeMessageListener;
    }

    public void setSubscribeMessageListener(OnSubscribeMessageListener listener) {
        this.subscribeMessageListener = listener;
    }

    public OnUnsubscribeMessageListener getUnSubscribeMessageListener() {
        return unSubscribeMessageListener;
    }

    public void setUnSubscribeMessageListener(OnUnsubscribeMessageListener listener) {
        this.unSubscribeMessageListener = listener;
    }

    public OnAlertListener getAlertListener() {
        return alertListener;
    }

    public void setAlertListener(OnAlertListener listener) {
        this.alertListener = listener;
    }

    public OnConfirmListener getConfirmListener() {
        return confirmListener;
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public OnPromptListener getOnPromptListener() {
        return promptListener;
    }

    public void setOnPromptListener(OnPromptListener listener) {
        this.promptListener = listener;
    }
}

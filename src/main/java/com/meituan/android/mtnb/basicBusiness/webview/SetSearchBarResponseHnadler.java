/*
 * Applies a non-null search-bar result with code 10 and sends the page a reply carrying the
 * incoming id. The activity handles the result when it implements SetSearchBarListener and the
 * data parsed. Otherwise the bridge's listener handles it, and with no listener the reply reports
 * code 11 with an error text.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class SetSearchBarResponseHnadler extends JsAbstractResponseHandler {

    public SetSearchBarResponseHnadler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse message) {
        if (message == null) {
            return;
        }
        if (message.getCode() != 10) {
            return;
        }

        SetSearchBarCommand.SearchBarInput data = getDataInstance(message.getData(), SetSearchBarCommand.SearchBarInput.class);
        CommandResponse resultMessage = new CommandResponse();

        // When data is null the activity is skipped even if it implements the listener, so the
        // bridge's listener, if any, receives null.
        if (data != null && jsBridge.getActivity() instanceof SetSearchBarCommand.SetSearchBarListener) {
            ((SetSearchBarCommand.SetSearchBarListener) jsBridge.getActivity()).onSetSearchBar(data);
            resultMessage.setCode(10);
            resultMessage.setData("OK");
        } else {
            SetSearchBarCommand.SetSearchBarListener setSearchBarListener = jsBridge.getSearchBarListener();
            if (setSearchBarListener != null) {
                // On this path no code or data is set on the reply.
                setSearchBarListener.onSetSearchBar(data);
            } else {
                resultMessage.setCode(11);
                resultMessage.setData("SetSearchBar method is not implemented.");
            }
        }
        // getId() is copied from the incoming message onto the reply.
        resultMessage.setId(message.getId());
        jsBridge.jsResponseCallback(getDataString(resultMessage));
    }
}

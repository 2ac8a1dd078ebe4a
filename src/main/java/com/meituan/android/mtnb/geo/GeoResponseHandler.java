/*
 * Forwards geo command results to the JsBridge callback only when isSameWebview holds. It skips
 * code 12, which AbstractGetLocationCommand.onExecute leaves when a lookup has started.
 */
package com.meituan.android.mtnb.geo;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class GeoResponseHandler extends
		JsAbstractWebviewCodeResponseHandler {

	public GeoResponseHandler(JsBridge jsBridge) {
		super(jsBridge);
	}

	@Override
	protected void onHanderResult(CommandResponse jsResult) {
		//状态12表示getLocation仍在进行中,此时不回调
		if(jsResult.getCode() == 12){
			return; 
		}
		if (isSameWebview(jsResult)) {
            jsBridge.jsResponseCallback(getDataString(jsResult));
		}
		
	}
}

/*
 * Answers the page's city request at once with status 0, "ok" and a City built by getCity. getCity
 * reads the current and located city ids and names from the bridge's Activity when it implements
 * OnGetCityListener, and otherwise from the listener registered on the JsBridge.
 */
package com.meituan.android.mtnb.geo;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

public class GetCityCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse jsResult) {
        // Set before the lookup and kept on every path.
        jsResult.setCode(10);

        CityResponse response = new CityResponse();
        response.status = 0;
        response.message = "ok";
        response.data = getCity();

        return response;
    }

    private City getCity() {
        City cityData = new City();
        // instanceof is false for null, so a missing Activity falls through to the bridge listener
        // below.
        if (getJsBridge() != null && getJsBridge().getActivity() instanceof OnGetCityListener) {
            OnGetCityListener listener = (OnGetCityListener) getJsBridge().getActivity();
            cityData.cityId = listener.getCurCityId();
            cityData.locCityId = listener.getLocCityId();
            cityData.cityName = listener.getCurCityName();
            cityData.locCityName = listener.getLocCityName();

        } else {
            JsBridge bridge = getJsBridge();
            // get the listener.
            if (bridge != null) {
                OnGetCityListener listener = bridge.getCityListener();

                // if the bridge has getCity method impl.
                if (listener != null) {
                    cityData.cityId = listener.getCurCityId();
                    cityData.locCityId = listener.getLocCityId();
                    cityData.cityName = listener.getCurCityName();
                    cityData.locCityName = listener.getLocCityName();
                }
            }
        }

        // When neither source exists the City keeps Java defaults, ids 0 and names null, and the
        // reply still carries status 0 and "ok".
        return cityData;
    }

    class CityResponse {
        int status;
        String message;
        City data;
    }

    class City {
        int cityId;
        int locCityId;
        String cityName;
        String locCityName;
    }
}

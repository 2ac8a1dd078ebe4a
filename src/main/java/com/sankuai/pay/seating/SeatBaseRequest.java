/*
 * Base for seating requests that keep no local copy: local, getDataUri, getUrl and
 * getRequestParams return null, store drops the data, and isLocalValid reports false. A subclass
 * supplies generateRequestParams and builds its URL with formatUrl or getNoApiUrl, which put the
 * api provider's base URL for a fixed key in front of a path. getKeyValues turns that same
 * parameter list into a sorted key=value string.
 */
package com.sankuai.pay.seating;

import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.model.CollectionUtils;
import com.sankuai.pay.booking.BookingRequestBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.util.Strings;

public abstract class SeatBaseRequest<T> extends BookingRequestBase<T> {
    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    protected String formatUrl(String url) {
        StringBuilder instruction = new StringBuilder(apiProvider.getBaseUrl("maoyan"));
        instruction.append(url);
        return instruction.toString();
    }

    /**
     * Same as formatUrl but takes the base URL from a different provider key; the path is appended
     * unchanged, so it must start with its own slash if one is needed.
     */
    protected String getNoApiUrl(String url) {
        StringBuilder instruction = new StringBuilder(apiProvider.getBaseUrl("noapi"));
        instruction.append(url);
        return instruction.toString();
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        return null;
    }

    /**
     * Appends three fixed values to the caller's list in place, so the list passed in must be
     * modifiable.
     */
    protected void addMaoyanParams(List<BasicNameValuePair> params) {
        params.add(new BasicNameValuePair("channelId", "1"));
        params.add(new BasicNameValuePair("business", "1"));
        params.add(new BasicNameValuePair("clientType", "android"));
    }

    protected abstract List<BasicNameValuePair> generateRequestParams();

    @Override
    protected String getKeyValues() {
        String keyValues;
        List<BasicNameValuePair> params = generateRequestParams();
        // An empty result from CollectionUtils.isEmpty gives an empty key string.
        if (CollectionUtils.isEmpty(params)) {
            keyValues = "";
        } else {
            // A later parameter with the same name overwrites an earlier one, so a duplicate name
            // keeps only its last value.
            Map<String, String> paraMap = new HashMap<String, String>();
            for (NameValuePair value : params) {
                paraMap.put(value.getName(), value.getValue());
            }
            List<String> keyMaps = new ArrayList<String>(paraMap.keySet());
            // Sorting the names makes the result independent of the order in which the parameters
            // were added.
            Collections.sort(keyMaps);
            List<String> keyValuesList = new ArrayList<String>();
            for (String key : keyMaps) {
                // Keys with an empty or null value are left out. Example: showId=5, dt empty and
                // channelId=1 give "channelId=1&showId=5".
                if (!TextUtils.isEmpty(paraMap.get(key))) {
                    String keyValue = String.format("%s=%s", key, paraMap.get(key));
                    keyValuesList.add(keyValue);
                }
            }
            keyValues = Strings.join("&", keyValuesList);
        }
        return keyValues;
    }

    @Override
    protected T local() throws IOException {
        return null;
    }

    @Override
    protected void store(T data) {
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        return false;
    }
}

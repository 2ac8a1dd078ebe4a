/*
 * Answers vCard lookups from the common database's card store while a card is under a day old, and
 * otherwise fetches it from the info API. A fetched card is saved, every registered VCardListener
 * is told, and then the caller gets it. If the fetch fails, the caller gets the stale cached card
 * when there is one, and the error only when there is none. The card store may be null, so each
 * use of it is checked first.
 */
package com.sankuai.xm.im.vcard;

import com.sankuai.xm.base.service.ServiceLocator;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.cache.CommonDBProxy;
import com.sankuai.xm.im.http.UrlPaths;
import com.sankuai.xm.network.httpurlconnection.HttpResponseListener;
import com.sankuai.xm.network.httpurlconnection.JsonRequest;
import com.sankuai.xm.network.httpurlconnection.RequestDispatcher;

import org.json.JSONObject;

/**
 * vCards from the IM info API (users 511, pubs 512, kf accounts 513, groups 514), kept in the
 * common database; a card fetched within the last day is answered from there.
 */
public class VCardController {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long FRESH = 24 * 60 * 60 * 1000L;

    public void query(final long uid, final short type, final Callback<VCard> callback) {
        final VCard cached = CommonDBProxy.getInstance().getVCardDb() == null ? null : CommonDBProxy.getInstance().getVCardDb().get(uid, type);
        // Freshness depends on updateTime, which is local time. A card fetched 23 hours ago is
        // returned at once with no request, while one fetched 25 hours ago triggers a fetch but
        // can still be handed back if that fetch fails.
        if (cached != null && System.currentTimeMillis() - cached.updateTime < FRESH) {
            callback.onSuccess(cached);
            return;
        }
        JsonRequest request = new JsonRequest(UrlPaths.getPath(pathOf(type)));
        request.addParam("uid", String.valueOf(uid));
        request.addParam("type", String.valueOf(type));
        request.setRequest(new HttpResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                // A missing rescode counts as -1, so both it and any nonzero code go down the same
                // failure path as a network error.
                if (response.optInt("rescode", -1) != 0) {
                    // This calls this listener's own onFailure, so a stale cached card still beats
                    // the server's error.
                    onFailure(response.optInt("rescode", -1), response.optString("message"));
                    return;
                }
                JSONObject data = response.getJSONObject("data");
                final VCard card = VCard.create(uid, data.optInt("version"), type);
                card.name = data.optString("name");
                card.avatarUrl = data.optString("avatarUrl");
                card.description = data.optString("description");
                card.extension = data.optString("extension");
                card.status = (short) data.optInt("status");
                // The stamp is the local time of this fetch, not a server value, and it drives the
                // one-day check in the next query.
                card.updateTime = System.currentTimeMillis();
                if (CommonDBProxy.getInstance().getVCardDb() != null) {
                    CommonDBProxy.getInstance().getVCardDb().save(card);
                }
                ServiceLocator.get(ServiceRegistry.class).listener(VCardListener.class).forEach(new CollectionUtils.Visitor<VCardListener>() {
                    @Override
                    public boolean visit(VCardListener listener) {
                        listener.onVCardChanged(card);
                        return false;
                    }
                });
                // The callback runs only after the card is stored and the listeners are told, so
                // by then a later query already finds the new card in the cache.
                callback.onSuccess(card);
            }

            @Override
            public void onFailure(int code, String message) {
                if (cached != null) {
                    callback.onSuccess(cached);
                } else {
                    callback.onFailure(code, message);
                }
            }
        });
        RequestDispatcher.initShark().dispatch(request, 0);
    }

    /**
     * Maps a card type to its path id: group 2 to 514, pub 3 to 512, kf 4 to 513. User type 1, and
     * any type it doesn't know, falls to 511.
     */
    private static int pathOf(short type) {
        switch (type) {
            case 2:
                return 514;
            case 3:
                return 512;
            case 4:
                return 513;
            default:
                return 511;
        }
    }
}

/*
 * Routes a VCard section to a handler chosen by the card's status, or passes it through unchanged
 * when no handler is registered for that status; one lazily created instance holds the handler
 * map.
 */
package com.sankuai.xm.im.desensitization;

import android.support.annotation.NonNull;

import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.vcard.VCard;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

import java.util.HashMap;
import java.util.Map;

public class DesensitizationManager {
    private Map<Short, DesensitizationHandler> handlers;

    private DesensitizationManager() {
        handlers = new HashMap<>();
    }

    private static class InstanceHolder {
        private static DesensitizationManager INSTANCE = new DesensitizationManager();
    }

    public static DesensitizationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * With no handler for the card's status, the callback is invoked synchronously with
     * vCardSection exactly as given.
     */
    public void desensitize(VCardInfo vCardSection, @NonNull VCard vCard,
            IMCallback<VCardInfo> callback) {
        DesensitizationHandler handler = getHandler(vCard.getStatus());
        if(handler == null) {
            callback.onSuccess(vCardSection);
        } else {
            handler.desensitize(vCardSection, vCard, callback);
        }
    }

    /**
     * Only the map lookup is synchronized; the chosen handler runs outside the lock.
     */
    private synchronized DesensitizationHandler getHandler(short status) {
        return handlers.get(status);
    }
}

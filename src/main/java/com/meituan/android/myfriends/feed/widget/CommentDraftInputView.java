/*
 * Keeps an unsent comment as a draft in the feed key-value storage, keyed by prefix, shop and
 * user. saveDraft records those three identifiers and writes the current text under the key from
 * buildDraftKey, or deletes the key when the text is empty. Detaching from the window saves again
 * with the last recorded identifiers, and a successful submit deletes the entry.
 */
package com.meituan.android.myfriends.feed.widget;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.KeyValueStorage;
import com.meituan.android.myfriends.feed.utils.FeedStorageUtils;

/**
 * 包含草稿功能的CommentInputView
 */
public class CommentDraftInputView extends CommentInputView {

    private String shopId;
    private String userId;
    private String draftPrefix;

    public CommentDraftInputView(final Context context) {
        super(context);
    }

    /**
     * 保存草稿
     */
    public void saveDraft(String shopId, String userId, String draftPrefix) {
        // Returning here leaves the previously recorded identifiers untouched, so a later detach
        // still saves under the old key.
        if (shopId == null) {
            return;
        }
        this.shopId = shopId;
        this.userId = userId;
        this.draftPrefix = draftPrefix;
        KeyValueStorage storage = FeedStorageUtils.getFeedStorage(getContext());
        String key = buildDraftKey(shopId, userId, draftPrefix);
        // Empty text deletes any stored draft rather than storing an empty string, so clearing the
        // field also clears the draft.
        if (TextUtils.isEmpty(getCommentText())) {
            if (storage.contains(key, "commentdraft")) {
                storage.remove(key, "commentdraft");
            }
        } else {
            storage.putString(key, getCommentText(), "commentdraft");
        }
    }

    /**
     * Null parts are skipped: prefix "feed", shop "12", user "34" gives "feed-12-34", while a null
     * prefix and user with shop "12" gives "-12".
     */
    public static String buildDraftKey(String shopId, String userId, String draftPrefix) {
        StringBuilder keyBuilder = new StringBuilder();
        if (draftPrefix != null) {
            keyBuilder.append(draftPrefix);
        }
        if (shopId != null) {
            keyBuilder.append("-").append(shopId);
        }
        if (userId != null) {
            keyBuilder.append("-").append(userId);
        }
        return keyBuilder.toString();
    }

    @Override
    protected void onCommentSubmitted() {
        FeedStorageUtils.getFeedStorage(getContext()).remove(
                buildDraftKey(shopId, userId, draftPrefix), "commentdraft");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Saving runs before super so the field still holds its text.
        saveDraft(shopId, userId, draftPrefix);
        super.onDetachedFromWindow();
    }
}

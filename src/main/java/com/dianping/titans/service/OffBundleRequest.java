/*
 * Describes one offline-bundle request by scope and group, with a listener called when it
 * finishes. The Builder fills scope, group, listener and autoRegister. Equality uses only scope
 * and group, so two requests for the same pair compare equal whatever their listener.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

public class OffBundleRequest {
    String scope;
    /**
     * hash, isDiffUpdate and downloadSize have no builder setter and start at their default
     * values.
     */
    String hash;
    String group;
    IRequestListener listener;
    boolean autoRegister;
    boolean isDiffUpdate;
    long downloadSize;

    private OffBundleRequest() {
    }

    public String getScope() {
        return scope;
    }

    public String getGroup() {
        return group;
    }

    public static class Builder {
        /**
         * build returns this same instance each time, so setter calls made after build change the
         * request that was already handed out.
         */
        private OffBundleRequest request;

        public Builder() {
            request = new OffBundleRequest();
        }

        public Builder scope(String scope) {
            request.scope = scope;
            return this;
        }

        public Builder group(String group) {
            request.group = group;
            return this;
        }

        public Builder listener(IRequestListener listener) {
            request.listener = listener;
            return this;
        }

        public Builder autoRegister(boolean autoRegister) {
            request.autoRegister = autoRegister;
            return this;
        }

        public OffBundleRequest build() {
            return request;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof OffBundleRequest) {
            OffBundleRequest that = (OffBundleRequest) o;
            return TextUtils.equals(this.scope, that.scope) && TextUtils.equals(this.group, that.group);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null and empty parts add nothing, so scope "a" with no group hashes to "a".hashCode().
        // Equal requests still hash alike because they share both strings.
        int result = 0;
        if (!TextUtils.isEmpty(scope)) {
            result += scope.hashCode();
        }
        if (!TextUtils.isEmpty(group)) {
            result = result * 31 + group.hashCode();
        }
        return result;
    }

    public interface IRequestListener {
        void onFinished(OffBundleRequest request, Throwable throwable);
    }
}

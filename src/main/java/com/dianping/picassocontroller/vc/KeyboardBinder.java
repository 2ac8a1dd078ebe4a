/*
 * Links keyboard height changes in an Activity to a PicassoVcListener. bind resets the static
 * PicassoKeyboardCenter, opens a system keyboard observer on the activity and registers a
 * listener; unbind closes the observer, removes the listener and resets the center again. The
 * listener holds only weak references to the activity and host, and forwards each height change,
 * converted from px to dip, to the controller method dispatchOnKeyboardStatusChanged.
 */
package com.dianping.picassocontroller.vc;

import android.app.Activity;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.view.keyboard.PicassoKeyboardCenter;
import com.dianping.picasso.view.keyboard.PicassoSystemKeyBoardObserver;

import java.lang.ref.WeakReference;

public class KeyboardBinder {
    public static KeyboardBinding bind(Activity activity, PicassoVcListener host) {
        return new KeyboardBinding(activity, host);
    }

    public static void unbind(KeyboardBinding binding) {
        if (binding != null) {
            binding.release();
        }
    }

    public static class KeyboardBinding {
        private PicassoSystemKeyBoardObserver.KeyboardObserver observer;
        private PicassoKeyboardCenter.OnKeyBoardChangedListener listener;

        public KeyboardBinding(Activity activity, PicassoVcListener host) {
            // The reset comes first, so this binding's listener is added to a freshly reset
            // center.
            PicassoKeyboardCenter.resetKeyboardCenter();
            observer = new PicassoSystemKeyBoardObserver.KeyboardObserver(activity);
            listener = new KeyboardListener(activity, host);
            PicassoKeyboardCenter.addOnKeyBoardChangedListener(listener);
        }

        /**
         * Call at most once per binding, since observer and listener are nulled after being
         * released.
         */
        public void release() {
            observer.close();
            observer = null;
            PicassoKeyboardCenter.removeOnKeyBoardChangedListener(listener);
            listener = null;
            PicassoKeyboardCenter.resetKeyboardCenter();
        }

        public static class KeyboardListener
                implements PicassoKeyboardCenter.OnKeyBoardChangedListener {
            /**
             * Weak references keep this listener, once registered with the static center, from
             * holding the activity or host alive.
             */
            private WeakReference<Activity> activityRef;
            private WeakReference<PicassoVcListener> hostRef;
            public KeyboardListener(Activity activity, PicassoVcListener host) {
                activityRef = new WeakReference<>(activity);
                hostRef = new WeakReference<>(host);
            }

            @Override
            public void onKeyboardChanged(int height) {
                // Nothing is sent once either referent has been collected; the activity is also
                // the Context px2dip needs.
                if (hostRef.get() != null && activityRef.get() != null) {
                    hostRef.get().callControllerMethod("dispatchOnKeyboardStatusChanged",
                            new JSONBuilder()
                                    .put("height", PicassoUtils.px2dip(activityRef.get(), height))
                                    .toJSONObject());
                }
            }
        }
    }
}

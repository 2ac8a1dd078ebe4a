/*
 * BackPressedHandler that returns BaseFragment.handleBackPressed. Through CallbackRegistry, true
 * makes PassportActivity skip its default back handling.
 */
package com.meituan.passport;

final class FragmentCheckCallback implements CallbackRegistry.BackPressedHandler {
    private final BaseFragment fragment;

    private FragmentCheckCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public static CallbackRegistry.BackPressedHandler create(BaseFragment fragment) {
        return new FragmentCheckCallback(fragment);
    }

    @Override
    public boolean handle() {
        return this.fragment.handleBackPressed();
    }
}

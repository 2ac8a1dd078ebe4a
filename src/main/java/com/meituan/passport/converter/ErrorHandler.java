package com.meituan.passport.converter;

import com.meituan.passport.exception.PassportException;

/**
 * Lets the caller of a request handle its error; true means handled, so no error dialog or toast
 * is shown.
 */
public interface ErrorHandler {
    boolean handleError(PassportException e, boolean silentError);
}

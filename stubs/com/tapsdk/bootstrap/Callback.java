// Stand-in for the TapTap SDK's result callback (a sign-in service, not rebuilt here).
package com.tapsdk.bootstrap;

import com.tapsdk.bootstrap.exceptions.TapError;

public interface Callback<T> {
    void onSuccess(T result);

    void onFail(TapError error);
}

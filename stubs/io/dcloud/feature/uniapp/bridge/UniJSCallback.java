// Stand-in for the uni-app SDK's callback that hands a result back to JS.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /**
     * No invokeAndKeepAlive, unlike the uni-app SDK's callback.
     */
    void invoke(Object data);
}

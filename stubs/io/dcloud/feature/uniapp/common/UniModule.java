// Stand-in for the uni-app SDK's module base class: the host creates the module and gives it its instance.
package io.dcloud.feature.uniapp.common;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}

// Stand-in for the host's signed-in user. A plain holder: the host fills it at sign-in; here the
// fields keep their defaults unless a test or the start sets them.
package com.didi.carmate.common.user;

public class BtsUserInfoStore {
    private static final BtsUserInfoStore INSTANCE = new BtsUserInfoStore();

    public String uid = "10000";
    public boolean canAddRoute = true;
    public boolean driver;
    public boolean driverCertified;
    public boolean backTimeDisabled;
    public boolean needCompleteInfo;
    private int commonRouteCount;

    public static BtsUserInfoStore getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return uid != null && !uid.isEmpty();
    }

    public boolean hasRoute() {
        return commonRouteCount > 0;
    }

    public boolean canAddRoute() {
        return canAddRoute;
    }

    public boolean isDriver() {
        return driver;
    }

    public boolean isDriverCertified() {
        return driverCertified;
    }

    public boolean isBackTimeDisabled() {
        return backTimeDisabled;
    }

    public boolean needCompleteInfo() {
        return needCompleteInfo;
    }

    public int getCommonRouteCount() {
        return commonRouteCount;
    }

    public void setCommonRouteCount(int count) {
        commonRouteCount = count;
    }
}

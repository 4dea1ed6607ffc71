// Stand-in for the profile plug-in's service interface; BtsProfileServiceStub implements it here.
package com.didi.theonebts.business.profile.service;

import com.didi.carmate.common.model.BtsBaseObject;
import com.didi.carmate.common.net.http.BtsRequestCallback;
import com.didi.sdk.address.address.entity.Address;

public interface BtsProfileService {
    void addCommonRoute(Address from, Address to, String leaveTime, String backTime,
                        BtsRequestCallback<BtsBaseObject> callback);
}

// Stand-in for the profile plug-in's service, found through META-INF/services: adds a common route
// on the social API server.
package com.didi.theonebts.business.profile.service;

import com.didi.carmate.common.model.BtsBaseObject;
import com.didi.carmate.common.net.http.BtsApiRequest;
import com.didi.carmate.common.net.http.BtsHttpClient;
import com.didi.carmate.common.net.http.BtsRequestCallback;
import com.didi.carmate.common.net.http.BtsTypedCallback;
import com.didi.sdk.address.address.entity.Address;

public class BtsProfileServiceStub implements BtsProfileService {

    static class AddCommonRouteRequest implements BtsApiRequest {
        public String from;
        public String to;
        public String leaveTime;
        public String backTime;

        @Override
        public String getApiPath() {
            return "/profile/addCommonRoute";
        }
    }

    @Override
    public void addCommonRoute(Address from, Address to, String leaveTime, String backTime,
                               BtsRequestCallback<BtsBaseObject> callback) {
        AddCommonRouteRequest request = new AddCommonRouteRequest();
        request.from = from == null ? null : from.getDisplayName();
        request.to = to == null ? null : to.getDisplayName();
        request.leaveTime = leaveTime;
        request.backTime = backTime;
        BtsHttpClient.getInstance().send(request, new BtsTypedCallback<BtsBaseObject>(callback) {});
    }
}

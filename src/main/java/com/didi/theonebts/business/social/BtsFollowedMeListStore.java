/*
 * Fetches one page of the followed-me list with the caller's request and merges it into
 * friendList. Items whose uid is empty or already present are skipped, and the next-page cursor is
 * written back into that same request. Types 0 and 2 start over by clearing both lists; type 1
 * appends. uidList holds the kept uids for the duplicate check, and hasNextPage holds the last
 * page's flag. Results reach the caller through FetchCallback, with -1 for a failure response and
 * -2 for a request error.
 */
package com.didi.theonebts.business.social;

import android.text.TextUtils;

import com.didi.carmate.common.net.http.BtsHttpClient;
import com.didi.carmate.common.net.http.BtsRequestCallback;
import com.didi.carmate.common.net.http.BtsTypedCallback;
import com.didi.carmate.common.store.BtsBaseStore;
import com.didi.sdk.store.FetchCallback;
import com.didi.theonebts.business.social.entity.BtsSocialFollowedMeListResult;
import com.didi.theonebts.business.social.entity.BtsSocialFriendItemEntity;
import com.didi.theonebts.business.social.request.BtsSocialCommonRequest;

import java.util.ArrayList;
import java.util.List;

public class BtsFollowedMeListStore extends BtsBaseStore {
    /**
     * Returned directly by getFriendItems, so the activity and its adapter share this instance.
     */
    private final List<BtsSocialFriendItemEntity> friendList = new ArrayList<BtsSocialFriendItemEntity>(32);
    /**
     * Added to and cleared together with friendList. removeItem changes only friendList, so a
     * removed uid still counts as a duplicate until the next clear.
     */
    private final List<String> uidList = new ArrayList<String>(32);
    private boolean hasNextPage = false;

    public BtsFollowedMeListStore() {
        super("BtsFollowedMeListStore");
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<BtsSocialFriendItemEntity> getFriendItems() {
        return friendList;
    }

    public void fetchList(final BtsSocialCommonRequest request,
                          final int type,
                          final FetchCallback<BtsSocialFollowedMeListResult> callback) {
        BtsRequestCallback<BtsSocialFollowedMeListResult> netCallback = new BtsRequestCallback<BtsSocialFollowedMeListResult>() {
            @Override
            public void onRequestSuccess(BtsSocialFollowedMeListResult listResult) {
                super.onRequestSuccess(listResult);
                if (callback == null) {
                    return;
                }
                // Null or unavailable results go straight to the callback, leaving the lists and
                // hasNextPage untouched. An unavailable one still carries the requested type.
                if (listResult == null || !listResult.isAvailable()) {
                    if (listResult != null) {
                        listResult.refreshType = type;
                    }
                    callback.onSuccess(listResult);
                    return;
                }

                listResult.refreshType = type;
                // Any non-zero hasNextPage counts as true.
                hasNextPage = listResult.hasNextPage != 0;
                if (listResult.refreshType == 0 || listResult.refreshType == 2) {
                    friendList.clear();
                    uidList.clear();
                }

                // 先解析出ID并去重
                if (listResult.list != null && !listResult.list.isEmpty()) {
                    for (BtsSocialFriendItemEntity item : listResult.list) {
                        String uid = item.uid;
                        // E.g. with A already stored, a page of A, B, A adds only B.
                        if (!TextUtils.isEmpty(uid) && !uidList.contains(uid)) {
                            friendList.add(item);
                            uidList.add(uid);
                        }
                    }

                    // 记录分页参数
                    request.start = friendList.size();
                    if (request.start > 0) {
                        BtsSocialFriendItemEntity lastItem = friendList.get(friendList.size() - 1);
                        request.lastuid = lastItem.uid;
                        request.lastUserFollowTime = lastItem.followTime;

                        // 设置最后一个item
                        lastItem.setIsLastItem();
                    }
                }
                // Runs after the lists and cursor are updated, so the caller can read hasNextPage
                // and the new rows directly.
                callback.onSuccess(listResult);
            }

            @Override
            public void onRequestFailure(BtsSocialFollowedMeListResult t) {
                super.onRequestFailure(t);
                if (callback != null) {
                    callback.onFail(-1);
                }
            }

            @Override
            public void onRequestError(int reason, String exceptionInfo) {
                super.onRequestError(reason, exceptionInfo);
                if (callback != null) {
                    callback.onFail(-2);
                }
            }
        };
        BtsHttpClient.getInstance().send(request, new BtsTypedCallback<BtsSocialFollowedMeListResult>(netCallback) {});
    }

    public void removeItem(int position) {
        // Index-based: a position outside friendList throws IndexOutOfBoundsException.
        friendList.remove(position);
    }
}

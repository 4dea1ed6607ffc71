/*
 * Keeps the social home page's friend groups across paged loads, along with whether another page
 * exists. loadHomePage sends the request. On success it replaces or extends friendGroups, merging
 * the page's first group into the stored last group when their follow values match, then sets
 * hasNextPage and flags the final item. getLastFriendUid, getHasNextPage and getFriendCount only
 * read that state. Stored state changes only on the success path, and only when a callback was
 * passed.
 */
package com.didi.theonebts.business.social;

import android.support.annotation.NonNull;

import com.didi.carmate.common.net.http.BtsHttpClient;
import com.didi.carmate.common.net.http.BtsRequestCallback;
import com.didi.carmate.common.net.http.BtsTypedCallback;
import com.didi.carmate.common.store.BtsBaseStore;
import com.didi.sdk.store.FetchCallback;
import com.didi.theonebts.business.social.entity.BtsSocialFriendItemEntity;
import com.didi.theonebts.business.social.entity.BtsSocialHomePageResult;
import com.didi.theonebts.business.social.request.BtsSocialCommonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 熟人主页store
 */
public class BtsSocialHomePageStore extends BtsBaseStore {

    /**
     * Never replaced as an object, only cleared, appended to and merged into. getFriendGroups
     * returns this same list, so whoever holds it sees each load's changes.
     */
    private final List<BtsSocialHomePageResult.FriendGroup> friendGroups = new ArrayList<>();
    /**
     * False until a successful load whose result has a non-null list.
     */
    private boolean hasNextPage = false;

    public BtsSocialHomePageStore() {
        this("BtsSocialHomePageStore");
    }

    public BtsSocialHomePageStore(@NonNull String storeIdentify) {
        super(storeIdentify);
    }

    public List<BtsSocialHomePageResult.FriendGroup> getFriendGroups() {
        return friendGroups;
    }

    /**
     * Only the last group is checked. If it has no items the result is an empty string, even when
     * earlier groups have items, and an empty store gives an empty string too.
     */
    public String getLastFriendUid() {
        String lastUid = "";
        if (friendGroups.size() > 0) {
            List<BtsSocialFriendItemEntity> lastGroupData = friendGroups.get(friendGroups.size() - 1).data;
            if (lastGroupData != null && lastGroupData.size() > 0) {
                lastUid = lastGroupData.get(lastGroupData.size() - 1).uid;
            }
        }
        return lastUid;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    /**
     * 加载熟人主页
     */
    public void loadHomePage(final BtsSocialCommonRequest request, final FetchCallback<BtsSocialHomePageResult> callback) {
        BtsRequestCallback<BtsSocialHomePageResult> listener = new BtsRequestCallback<BtsSocialHomePageResult>() {
            @Override
            public void onRequestSuccess(BtsSocialHomePageResult btsSocialHomePageResult) {
                super.onRequestSuccess(btsSocialHomePageResult);
                // With a null callback everything below is skipped, including the list and
                // hasNextPage updates, so such a load changes no state.
                if (callback != null) {
                    // A null or unavailable result, like an available one with a null list, is
                    // forwarded without touching the stored groups or hasNextPage.
                    if (btsSocialHomePageResult == null || !btsSocialHomePageResult.isAvailable()) {
                        if (btsSocialHomePageResult != null) {
                            btsSocialHomePageResult.refreshType = request.refreshType;
                        }
                        callback.onSuccess(btsSocialHomePageResult);
                    } else {
                        btsSocialHomePageResult.refreshType = request.refreshType;
                        if (btsSocialHomePageResult.list == null) {
                            callback.onSuccess(btsSocialHomePageResult);
                        } else {
                            hasNextPage = btsSocialHomePageResult.hasNextPage != 0;
                            // refreshType 0 or 2 replaces the stored groups, and any other value
                            // appends to them.
                            if (btsSocialHomePageResult.refreshType == 0
                                    || btsSocialHomePageResult.refreshType == 2) {
                                friendGroups.clear();
                            } else if (!friendGroups.isEmpty() && !btsSocialHomePageResult.list.isEmpty()) {
                                // Same follow value on both sides: the page's first group is
                                // folded into the stored last group and removed from the result
                                // list, so the callback sees the list without it. Example: stored
                                // [follow 4: a, b] plus page [follow 4: c], [follow 1: d] gives
                                // stored [follow 4: a, b, c], [follow 1: d], and the result list
                                // holds only [follow 1: d].
                                if (friendGroups.get(friendGroups.size() - 1).follow == btsSocialHomePageResult.list.get(0).follow) {
                                    if (friendGroups.get(friendGroups.size() - 1).data != null && btsSocialHomePageResult.list.get(0).data != null) {
                                        friendGroups.get(friendGroups.size() - 1).data.addAll(btsSocialHomePageResult.list.get(0).data);
                                    }
                                    btsSocialHomePageResult.list.remove(0);
                                }
                            }
                            friendGroups.addAll(btsSocialHomePageResult.list);
                            if (!friendGroups.isEmpty()) {
                                List<BtsSocialFriendItemEntity> lastItemData = friendGroups.get(friendGroups.size() - 1).data;
                                if (lastItemData != null && !lastItemData.isEmpty()) {
                                    lastItemData.get(lastItemData.size() - 1).setIsLastItem();
                                }
                            }

                            callback.onSuccess(btsSocialHomePageResult);
                        }
                    }
                }
            }

            @Override
            public void onRequestFailure(BtsSocialHomePageResult btsSocialHomePageResult) {
                super.onRequestFailure(btsSocialHomePageResult);
                if (callback != null) {
                    // Failure reports -1 and error reports -2, and neither touches the stored
                    // groups or hasNextPage.
                    callback.onFail(-1);
                }
            }

            @Override
            public void onRequestError(int code, String error) {
                super.onRequestError(code, error);
                if (callback != null) {
                    callback.onFail(-2);
                }
            }
        };
        // The empty braces declare an anonymous subclass, so the BtsSocialHomePageResult type
        // argument stays recorded in that subclass's declaration rather than being erased.
        BtsHttpClient.getInstance().send(request, new BtsTypedCallback<BtsSocialHomePageResult>(listener) {
        });
    }

    /**
     * 获取当前关系列表中的关系链人数
     */
    public int getFriendCount() {
        // Counts items only, not headers, so it equals GroupedFriendAdapter's row count minus one
        // header per non-empty group.
        int count = 0;
        if (friendGroups != null) {
            for (BtsSocialHomePageResult.FriendGroup group : friendGroups) {
                if (group.data != null && group.data.size() > 0) {
                    count += group.data.size();
                }
            }
        }
        return count;
    }
}

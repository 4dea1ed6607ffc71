/*
 * Fetches pages of matched users over HTTP and keeps the rows gathered so far, with duplicate uids
 * removed. fetchList sends the shared request; on an available result it clears or appends rows
 * according to refreshType, records whether another page exists, and writes the next-page cursor
 * back into that same request. It then calls the caller's FetchCallback: success for any HTTP
 * success, including null or unavailable results, and failure codes -1, 102 or -2 otherwise.
 */
package com.didi.theonebts.business.social;

import android.text.TextUtils;

import com.didi.carmate.common.net.http.BtsHttpClient;
import com.didi.carmate.common.net.http.BtsRequestCallback;
import com.didi.carmate.common.net.http.BtsTypedCallback;
import com.didi.carmate.common.store.BtsBaseStore;
import com.didi.sdk.store.FetchCallback;
import com.didi.theonebts.business.social.entity.BtsSocialFriendItemEntity;
import com.didi.theonebts.business.social.entity.BtsSocialMatchListResult;
import com.didi.theonebts.business.social.request.BtsSocialCommonRequest;

import java.util.ArrayList;
import java.util.List;

public class BtsMatchListStore extends BtsBaseStore {

    private final List<BtsSocialFriendItemEntity> items;
    /**
     * Kept alongside items so a uid that is already shown can be found and skipped. Both lists are
     * cleared together on pull and full reloads.
     */
    private final List<String> uids;
    private boolean hasNextPage;

    public BtsMatchListStore() {
        super("BtsMatchListStore");

        items = new ArrayList<BtsSocialFriendItemEntity>();
        uids = new ArrayList<String>();
        hasNextPage = false;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public List<BtsSocialFriendItemEntity> getItems() {
        return items;
    }

    public void fetchList(final BtsSocialCommonRequest request, final int refreshType, final FetchCallback<BtsSocialMatchListResult> callback) {
        BtsRequestCallback<BtsSocialMatchListResult> netCallback = new BtsRequestCallback<BtsSocialMatchListResult>() {
            @Override
            public void onRequestSuccess(BtsSocialMatchListResult obj) {
                super.onRequestSuccess(obj);
                if (callback != null) {
                    // A null or unavailable result is passed through with the requested refreshType.
                    // hasNextPage and the paging cursor are then left as they were.
                    if (obj != null && obj.isAvailable()) {
                        obj.refreshType = refreshType;
                        // Any non-zero server flag counts as having another page.
                        BtsMatchListStore.this.hasNextPage = obj.hasNextPage != 0;

                        // 下拉刷新或整体刷新时清空已有数据
                        if (obj.refreshType == 0
                                || obj.refreshType == 2) {
                            items.clear();
                            uids.clear();
                        }

                        if (obj.list != null && !obj.list.isEmpty()) {
                            for (BtsSocialFriendItemEntity item : obj.list) {
                                String uid = item.uid;
                                // Rows with an empty uid, or a uid already shown, are skipped. For
                                // example, a second page that repeats uid "a" adds every row
                                // except that one.
                                if (!TextUtils.isEmpty(uid) && !uids.contains(uid)) {
                                    items.add(item);
                                    uids.add(uid);
                                }
                            }
                            // The next offset is the number of rows kept, not the number received.
                            // For example, 20 shown rows plus a page of 20 with 2 repeats gives
                            // 38.
                            request.start = items.size();
                            if (request.start > 0) {
                                // The last kept row gives the uid and follow-time cursor for the
                                // next page and is marked as the last item. An empty page leaves
                                // the cursor unchanged.
                                BtsSocialFriendItemEntity last = items.get(items.size() - 1);
                                request.lastuid = last.uid;
                                request.lastUserFollowTime = last.followTime;

                                last.setIsLastItem();
                            }
                        }
                        callback.onSuccess(obj);
                    } else {
                        // Unavailable or null results still reach onSuccess, and the activity
                        // ignores the null ones.
                        if (obj != null) {
                            obj.refreshType = refreshType;
                        }
                        callback.onSuccess(obj);
                    }
                }
            }

            @Override
            public void onRequestFailure(BtsSocialMatchListResult obj) {
                super.onRequestFailure(obj);
                if (callback != null) {
                    callback.onFail(-1);
                }
            }

            @Override
            public void onRequestError(int code, String error) {
                super.onRequestError(code, error);
                if (callback != null) {
                    // Error 102 is passed through so the activity can schedule its delayed retry;
                    // every other error code becomes -2.
                    if (code == 102) {
                        callback.onFail(102);
                    } else {
                        callback.onFail(-2);
                    }
                }
            }
        };

        BtsHttpClient.getInstance().send(request,
                new BtsTypedCallback<BtsSocialMatchListResult>(netCallback) {});
    }

    public void removeItem(int position) {
        // Removes by index from items only, leaving uids unchanged.
        items.remove(position);
    }
}

/*
 * Response data on BtsBaseObject; dataList holds the rows of this one page, each a
 * BtsBlackInfoListItem.
 */
package com.didi.theonebts.business.social.entity;

import com.didi.carmate.common.model.BtsBaseObject;

import java.util.List;

/**
 * One page of the blacklist; isNext tells whether another page follows.
 */
public class BtsBlackInfoList extends BtsBaseObject {
    public List<BtsBlackInfoListItem> dataList;
    public boolean isNext;
}

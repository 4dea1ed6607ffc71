/*
 * Declares a generic source that exposes its elements as a list.
 */
package com.didi.theonebts.business.social.entity;

import java.util.List;

public interface ListSource<E> {
    List<E> getItems();
}

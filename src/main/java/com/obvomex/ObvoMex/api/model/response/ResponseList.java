/*
 * Holds a page of parsed API results as a Response that is also a List, forwarding the List
 * operations to a private ArrayList while page info stays on the Response side. Parsers create
 * one, attach the rest error and then add items. Only addAll of another ResponseList and clear
 * also touch page info. Equality and hashing combine the inherited Response state, the items and
 * the page info, so two lists with equal items but different page info are unequal.
 */
package com.obvomex.ObvoMex.api.model.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Pager response
 */
public class ResponseList<R extends Response> extends Response implements List<R> {

    /**
     * Every element lives here, not in Response; either constructor assigns it a fresh ArrayList.
     */
    List<R> mItems;

    // *********************************************************************************************
    //                                      Construction
    // *********************************************************************************************

    public ResponseList() {
        mItems = new ArrayList<R>();
    }

    /**
     * Presizes the backing ArrayList; a negative capacity makes ArrayList throw
     * IllegalArgumentException.
     */
    public ResponseList(int initialCapacity) {
        mItems = new ArrayList<R>(initialCapacity);
    }


    // *********************************************************************************************
    //                                      Delegated list methods
    // *********************************************************************************************


    @Override
    public final void add(int location, R object) {
        mItems.add(location, object);
    }

    @Override
    public final boolean add(R object) {
        return mItems.add(object);
    }

    @Override
    public final boolean addAll(int location, Collection<? extends R> collection) {
        return mItems.addAll(location, collection);
    }

    @Override
    public final boolean addAll(Collection<? extends R> collection) {
        return mItems.addAll(collection);
    }

    /**
     * Java picks this overload over addAll(Collection) only when the argument's static type is
     * ResponseList. It replaces this list's page info with the other list's rather than merging,
     * then appends that list's items. After appending page 1 and then page 2, the list carries
     * page 2's info.
     */
    public final boolean addAll(ResponseList<R> pager) {
        setPageInfo(pager.getPageInfo());
        return mItems.addAll(pager);
    }

    @Override
    public final void clear() {
        // Clearing also drops page info, so a reused list does not report paging from its earlier
        // contents.
        setPageInfo(null);
        mItems.clear();
    }

    @Override
    public final boolean contains(Object object) {
        return mItems.contains(object);
    }

    @Override
    public final boolean containsAll(Collection<?> collection) {
        return mItems.containsAll(collection);
    }

    @Override
    public final R get(int location) {
        return mItems.get(location);
    }

    @Override
    public final int indexOf(Object object) {
        return mItems.indexOf(object);
    }

    @Override
    public final boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public final Iterator<R> iterator() {
        return mItems.iterator();
    }

    @Override
    public final int lastIndexOf(Object object) {
        return mItems.lastIndexOf(object);
    }

    @Override
    public final ListIterator<R> listIterator() {
        return mItems.listIterator();
    }

    @Override
    public final ListIterator<R> listIterator(int location) {
        return mItems.listIterator(location);
    }

    @Override
    public final R remove(int location) {
        return mItems.remove(location);
    }

    @Override
    public final boolean remove(Object object) {
        return mItems.remove(object);
    }

    @Override
    public final boolean removeAll(Collection<?> collection) {
        return mItems.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection<?> collection) {
        return mItems.retainAll(collection);
    }

    @Override
    public final R set(int location, R object) {
        return mItems.set(location, object);
    }

    @Override
    public final int size() {
        return mItems.size();
    }

    @Override
    public final List<R> subList(int start, int end) {
        // Returns ArrayList's view, so changes made through the sublist write straight into this
        // list's items.
        return mItems.subList(start, end);
    }

    @Override
    public final Object[] toArray() {
        return mItems.toArray();
    }

    @Override
    public final <T> T[] toArray(T[] array) {
        return mItems.toArray(array);
    }

    // *********************************************************************************************
    //                                           Miscellaneous Methods
    // *********************************************************************************************

    @Override
    public final int hashCode() {

        // Folds three parts with the 31 multiplier. If super.hashCode() is h, the items hash a and
        // the page info hash p, the result is 31 * (31 * h + a) + p, and a null part counts as 0.
        PageInfo pageInfo = getPageInfo();
        int result = super.hashCode();
        result = 31 * result + (mItems == null ? 0 : mItems.hashCode());
        result = 31 * result + (pageInfo != null ? pageInfo.hashCode() : 0);

        return result;
    }

    @Override
    public final boolean equals(Object o) {

        if (this == o) return true;
        // The inherited Response comparison runs first. Only if it passes is the type checked and
        // the items and page info compared, with two nulls treated as equal at each step.
        if (!super.equals(o)) return false;
        if (!(o instanceof ResponseList)) return false;

        ResponseList<?> that = (ResponseList<?>) o;

        if (mItems == null) {
            if (that.mItems != null) return false;
        } else if (!mItems.equals(that.mItems)) return false;

        final PageInfo thisPageInfo = this.getPageInfo();
        if (thisPageInfo == null) {
            if (that.getPageInfo() != null) return false;
        } else if (!thisPageInfo.equals(that.getPageInfo())) return false;

        return true;
    }

}

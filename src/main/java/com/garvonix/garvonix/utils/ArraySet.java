/*
 * Keeps a list in insertion order with no duplicates. Each element accepted by add is also put in
 * a hash set, so contains answers from the set instead of scanning the list. The add, both remove
 * overloads and clear keep the two collections in step.
 */
package com.garvonix.garvonix.utils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * An {@link ArrayList} that rejects duplicates in {@link #add(Object)} and backs
 * {@link #contains(Object)} with a {@link HashSet} for faster lookups.
 * 
 */
public class ArraySet<E> extends ArrayList<E> {
    private static final long serialVersionUID = -6847564357716424851L;

    /**
     * Mirrors the list contents, and contains reads only this set, so every change to the list
     * must also reach it.
     */
    private HashSet<E> mData = new HashSet<E>();

    @Override
    public boolean add(E object) {
        boolean added;
        // Duplicates are judged by equals and hashCode, so an element whose hash changes while
        // stored is no longer found.
        if (!contains(object)) {
            mData.add(object);
            super.add(object);
            added = true;
        } else {
            added = false;
        }

        return added;
    }

    @Override
    public E remove(int index) {
        E object = super.remove(index);
        mData.remove(object);
        return object;
    }

    @Override
    public boolean remove(Object object) {
        mData.remove(object);
        return super.remove(object);
    }

    @Override
    public boolean contains(Object object) {
        return mData.contains(object);
    }

    @Override
    public void clear() {
        mData.clear();
        super.clear();
    }

}

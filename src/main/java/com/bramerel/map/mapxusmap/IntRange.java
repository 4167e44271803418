/*
 * Holds a size and an offset set through the two-argument constructor, and derives a last value as
 * size plus offset minus one; size 3 and offset 5 give 7.
 */
package com.bramerel.map.mapxusmap;

public class IntRange {
    private int size;
    private int offset;

    public IntRange() {
        this(0, 0);
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    public int getLast() {
        return getSize() + getOffset() - 1;
    }

    public IntRange(int start, int end) {
        size = start;
        offset = end;
    }

    public boolean contains(int value) {
        return value >= getSize() && value <= getLast();
    }
}

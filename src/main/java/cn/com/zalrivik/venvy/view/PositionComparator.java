/*
 * Sorts ItemInfo entries by ascending position, by subtracting the two positions.
 */
package cn.com.zalrivik.venvy.view;

import java.util.Comparator;

final class PositionComparator implements Comparator<ItemInfo> {
    @Override
    public final int compare(ItemInfo lhs, ItemInfo rhs) {
        return lhs.position - rhs.position;
    }
}

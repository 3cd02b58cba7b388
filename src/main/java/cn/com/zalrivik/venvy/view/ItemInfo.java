/*
 * Plain mutable record of one page's object, position and sizing values, with no behavior.
 */
package cn.com.zalrivik.venvy.view;

final class ItemInfo {
    float extraOffset;
    Object object;
    float offset;
    int position;
    float widthFactor;
    boolean scrolling;
}

/*
 * Empty interface that declares no members.
 */
package cn.com.zalrivik.venvy.view;

interface PagerMarker {
}

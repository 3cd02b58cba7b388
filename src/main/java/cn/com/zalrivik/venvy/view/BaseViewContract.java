package cn.com.zalrivik.venvy.view;

/**
 * Declares no members; {@link ViewContract} extends it.
 */
public interface BaseViewContract {
}

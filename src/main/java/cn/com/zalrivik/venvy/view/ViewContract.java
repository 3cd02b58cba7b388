/*
 * Declares no members beyond those it inherits from BaseViewContract.
 */
package cn.com.zalrivik.venvy.view;

public interface ViewContract extends BaseViewContract {
}

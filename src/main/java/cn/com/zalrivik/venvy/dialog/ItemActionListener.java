/*
 * Callback a dialog holds to report an action as a function name plus an argument.
 */
package cn.com.zalrivik.venvy.dialog;

public interface ItemActionListener {
	void onItemAction(String function, String arg);
}

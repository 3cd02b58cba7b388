package cn.com.oblenex.venvy.dialog;

/**
 * Listener that a DgDialog holds (setListener); the dialog calls none of its members yet.
 */
public interface DialogListener {
}

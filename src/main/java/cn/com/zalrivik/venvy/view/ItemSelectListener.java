package cn.com.zalrivik.venvy.view;

/**
 * <p>Interface definition for a callback to be invoked when the checked
 * RadioButton changed in this group.</p>
 */
public interface ItemSelectListener {
    /**
     * <p>Called when the checked RadioButton has changed.</p>
     *
     * @param checkedId the unique identifier of the newly checked RadioButton
     */
    void onSelected(int checkedId);
}

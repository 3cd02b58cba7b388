package cn.com.zalrivik.venvy.dialog;

import cn.com.zalrivik.venvy.dialog.animation.DialogAnimation;

/**
 * How a dialog enters the screen.
 */
public enum AnimationStyle {
    /** Flips in vertically. */
    Flipv;

    public DialogAnimation createAnimation() {
        // Every style gives the same flip-in animation; the receiver is not read.
        return new DialogAnimation();
    }
}

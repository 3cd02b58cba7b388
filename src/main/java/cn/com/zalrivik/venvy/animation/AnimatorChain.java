package cn.com.zalrivik.venvy.animation;

import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays other animators in order or together, as an {@link AnimatorSet} does.
 */
public final class AnimatorChain extends Animator {
    public AnimatorChain() {
        // Always an AnimatorSet, so the casts below hold.
        super(new AnimatorSet());
    }

    /**
     * Each animator runs after the previous one ends; an empty list plays nothing.
     */
    public void playSequentially(List<Animator> animators) {
        List<android.animation.Animator> list = new ArrayList<>();
        for (Animator animator : animators) {
            list.add(animator.animator);
        }
        ((AnimatorSet) animator).playSequentially(list);
    }

    /**
     * Adds the animator to the chain; the returned builder places others relative to it.
     */
    public Builder play(Animator anim) {
        // Each call to play makes a new builder on the same set.
        return new Builder(((AnimatorSet) animator).play(anim.animator));
    }

    public static final class Builder {
        private final AnimatorSet.Builder builder;

        Builder(AnimatorSet.Builder builder) {
            this.builder = builder;
        }

        /** The given animator starts when this one ends. */
        public Builder before(Animator anim) {
            builder.before(anim.animator);
            return this;
        }

        /** The given animator starts with this one. */
        public Builder with(Animator anim) {
            builder.with(anim.animator);
            return this;
        }

        /** This animator starts when the given one ends. */
        public Builder after(Animator anim) {
            builder.after(anim.animator);
            return this;
        }
    }
}

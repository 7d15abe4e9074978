package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * A custom layout that hides itself with a fade animation.
 */
public class SlidingPanel extends LinearLayout {

    /**
     * The animation duration (in milliseconds), read from the layout attributes.
     */
    private int duration = 300;

    /** True if the panel is animating. */
    private boolean animating = false;

    /** The fade animation, loaded from resources. */
    private Animation fadeAnimation = null;

    /** Animation listener that hides the panel once an animation ends. */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        /**
         * Hides the panel once the animation has ended.
         *
         * @param animation The animation that has ended.
         */
        @Override
        public final void onAnimationEnd(Animation animation) {
            // Hiding with GONE rather than INVISIBLE frees the panel's space in the parent layout
            // once the fade finishes.
            setVisibility(View.GONE);
            animating = false;
        }

        /**
         * Not used.
         *
         * @param animation The animation that has repeated.
         */
        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        /**
         * Not used.
         *
         * @param animation The animation that has started.
         */
        @Override
        public final void onAnimationStart(Animation animation) {
        }
    };

    public SlidingPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // obtain attribute values
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SlidingPanel,
                0, 0);


        // If the attribute is absent the default stays at 300 ms, matching the field's initial
        // value.
        duration = a.getInt(R.styleable.SlidingPanel_fadeDuration, 300);

        // The typed array must be recycled after reading and must not be used afterwards.
        a.recycle();

        // load the fade animation
        fadeAnimation = AnimationUtils.loadAnimation(context,
                R.anim.fade);
        fadeAnimation.setDuration(duration);
        fadeAnimation.setAnimationListener(animationListener);
    }

    /** Fades the panel out; it is hidden once the fade ends. */
    public void hide() {
        if (!animating) {
            animating = true;
            startAnimation(fadeAnimation);
        }
    }

    static class SavedState extends View.BaseSavedState {
        int savedValue;

        /**
         * Restores a saved state from a parcel.
         *
         * @param in The parcel to read the state from.
         */
        private SavedState(Parcel in) {
            super(in);
            // Fields must be read in the same order writeToParcel writes them: the parent state
            // first, then savedValue.
            savedValue = in.readInt();
        }

        /**
         * Write the custom state object to a parcel, to be able to save it when
         * the activity is saved/loaded.
         *
         * @param dest  The parcel where we store our state to save.
         * @param flags Additional flags about how the object should be written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the parent state so the parcel constructor can read it back in the
            // same order.
            dest.writeInt(savedValue);
        }

        /**
         * Android looks up this exact static field by name when it restores the state, so its name
         * and modifiers must stay as they are.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {

            /**
             * Create a new instance of the saved state object from the
             * specified parcel.
             *
             * @param in The parcel we're pulling the state object from.
             * @return The new saved state object.
             */
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            /**
             * Create an array of saved state objects.
             * @param size The size of the array.
             * @return The newly created array.
             */
            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}

package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A custom image view which easily provides tinting.
 */
public class TintableImageView extends ImageView {

    /**
     * The list of colors to tint with. Can be null if no tint has been specified.
     */
    private ColorStateList tintList;

    /**
     * The mode to use when tinting (how to display it). Can be null.
     */
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    /**
     * Creates a new instance of the Tintable Image View, loading any tint values that
     * may be specified in XML.
     * @param context The context this view is running in.
     * @param attrs The attributes specified for this view in the XML.
     */
    public TintableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public TintableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs, defStyle);
    }

    /**
     * Applies the tint to the image view using a filter.
     */
    private void applyTint() {
        // apply the stored tint if there is one
        if (tintList != null) {
            // A colour of 0 is used when no state in the list matches the current drawable state.
            setColorFilter(tintList.getColorForState(getDrawableState(), 0),
                    tintMode);
        }
    }

    /**
     * Attempts to load the tint resources, either as color state list/selectors or
     * simple colour references. If it can't find one then it leaves the tint as null,
     * so that we don't go applying a filter where there isn't one needed.
     *
     * @param context The current context.
     * @param attrs The attributes set on the view.
     * @param defStyleAttr The attribute to use for styles (if present).
     */
    private void loadAttributes(final Context context,
                                final AttributeSet attrs, final int defStyleAttr) {
        // get tint list, if we have a context
        try {
            // With no context no tint is loaded and tintList stays null, so no filter is applied.
            if (context == null) {
                return;
            }

            // load tint attributes
            TintTypedArray array = TintTypedArray
                    .obtainStyledAttributes(context, attrs,
                            R.styleable.TintableImageView, defStyleAttr, 0);

            // load the tint from its resource if it references one, otherwise
            // read it directly as a colour state list
            int resId = array.getResourceId(R.styleable.TintableImageView_tintColor, 0);
            // A resource id is resolved through AppCompatResources so that colour selectors
            // referenced by id also load on older platform versions.
            if (resId != 0) {
                tintList = AppCompatResources.getColorStateList(context, resId);
            } else {
                tintList = array.getColorStateList(R.styleable.TintableImageView_tintColor);
            }

            // cleanup and apply tint (if there is one)
            array.recycle();

            // Runs after recycle because it only uses the stored tintList and tintMode.
            applyTint();
        } catch (Resources.NotFoundException nfe) {
            // ignore
        }
    }

    /**
     * Set the tint on to be applied when the view is drawn.
     *
     * @param tintList The tint list to set (or null to remove a tint).
     * @param tintMode The mode to display the tint in.
     */
    public final void setTint(final ColorStateList tintList, PorterDuff.Mode tintMode) {
        // store the tint and mode, so we can use it when drawing
        this.tintList = tintList;
        // tintMode is stored as given, and may be null.
        this.tintMode = tintMode;

        // if a tint has been set then apply it from here, otherwise remove the current
        // colour filter to remove the tint
        if (tintList != null) {
            // The colour is resolved from the current drawable state, so later state changes are
            // handled in drawableStateChanged.
            super.setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);

            // request a redraw in case the tint has changed
            invalidate();
        } else {
            // A null tint clears the filter, including any filter applied from XML attributes.
            super.clearColorFilter();
        }
    }


    /**
     * Overrides the drawable state changed method so we can check for a change in our
     * tint state. And refresh it when needed.
     *
     * @see android.widget.ImageView#drawableStateChanged()
     */
    @Override
    protected void drawableStateChanged() {
        // the drawable state of the view has changed
        super.drawableStateChanged();

        // if we have a tint list, and it is stateful, we want to refresh
        // the colour filter (tint)

        if (this.tintList != null && this.tintList.isStateful()) {
            // A tint that is not stateful has one colour for every state, so it is not reapplied
            // here.
            applyTint();
        }
    }

}

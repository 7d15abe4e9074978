/*
 * Sizes an ImageView during measurement so that its content box follows the drawable's aspect
 * ratio. The constructor reads the styled attributes once into final fields. onMeasure then may
 * cap the available width and height at a ratio of a chosen ancestor's size. It uses those sizes
 * to work out one or both dimensions from the drawable's intrinsic size, and hands exact specs to
 * ImageView.onMeasure. With no drawable, no adjust flag, or a non-positive intrinsic size on the
 * axis it needs, the incoming specs pass through unchanged.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    /**
     * When set alone, the width spec is kept and the height is derived from the width.
     */
    private final boolean adjustWidth;
    /**
     * When set alone, the height spec is kept and the width is derived from the height. When set
     * together with adjustWidth, the drawable is scaled to fit inside both.
     */
    private final boolean adjustHeight;
    /**
     * Id of the ancestor whose size caps this view. The default of -1 means no ancestor is
     * searched.
     */
    private final int parentId;
    /**
     * Fractions of the ancestor's width and height that are used as caps. If both stay at the
     * default of 1, the ancestor search is skipped even when parentId is set.
     */
    private final double widthRatio;
    private final double heightRatio;

   /**
    * Inflation constructor. It delegates with defStyleAttr 0, so no default style attribute is
    * looked up.
    */
   public AspectRatioImageView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyleAttr, 0);
      // aspectAdjust is a bit set that is read twice. Bit 1 sets adjustWidth and bit 2 sets
      // adjustHeight, so 3 sets both. The default 0 makes the view measure like a plain ImageView.
      this.adjustWidth = (array.getInt(R.styleable.AspectRatioImageView_aspectAdjust, 0) & 0x1) == 0x1;
      this.adjustHeight = (array.getInt(R.styleable.AspectRatioImageView_aspectAdjust, 0) & 0x2) == 0x2;
      this.parentId = array.getResourceId(R.styleable.AspectRatioImageView_aspectAncestor, -1);
      this.widthRatio = array.getFloat(R.styleable.AspectRatioImageView_aspectWidthRatio, 1f);
      this.heightRatio = array.getFloat(R.styleable.AspectRatioImageView_aspectHeightRatio, 1f);
      // All values are copied into fields before the TypedArray is recycled, because it must not
      // be read after this call.
      array.recycle();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      final int measuredWidthMode = MeasureSpec.getMode(widthMeasureSpec);
      final int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);
      final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
      final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
      final int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
      final int paddingHeight = this.getPaddingTop() + this.getPaddingBottom();
      // Space left for content after padding. The ancestor cap and the drawable scaling both work
      // on these two values.
      double scaledMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
      double scaledMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;

      // If we have a parent with an id specified, use it to scale this view properly; otherwise, we just scale
      // to fit within our parent
      if (this.parentId != -1 && (this.widthRatio != 1f || this.heightRatio != 1f)) {
         // Find the ancestor with the configured id to which to compare ourselves
         View parent = (View)getParent();
         // Walks up from the direct parent. The loop stops at the first ancestor with the id, or
         // when a parent is not a View; in the second case the sizes stay uncapped.
         while (parent != null) {
            if (parent.getId() == this.parentId) {
               final ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
               if (parentParams != null) {
                  double maxWidth;
                  // A positive fixed layout size is preferred. MATCH_PARENT and WRAP_CONTENT are
                  // negative constants, so they fall back to the ancestor's last measured size.
                  // Example: measured width 1000, widthRatio 0.5 and padding 20 give maxWidth 480.
                  if (parentParams.width > 0) {
                     maxWidth = parentParams.width * this.widthRatio - paddingWidth;
                  } else {
                     maxWidth = parent.getMeasuredWidth() * this.widthRatio - paddingWidth;
                  }

                  double maxHeight;
                  if (parentParams.height > 0) {
                     maxHeight = parentParams.height * this.heightRatio - paddingHeight;
                  } else {
                     maxHeight = parent.getMeasuredHeight() * this.heightRatio - paddingHeight;
                  }

                  // A cap can only shrink a size. With a spec width of 700 and padding 20, the 680
                  // is lowered to 480. A cap of 0 or less, such as one from an ancestor still
                  // measured at 0, is ignored.
                  scaledMeasuredHeight = (maxHeight > 0 && scaledMeasuredHeight > maxHeight) ? maxHeight : scaledMeasuredHeight;
                  scaledMeasuredWidth = (maxWidth > 0 && scaledMeasuredWidth > maxWidth) ? maxWidth : scaledMeasuredWidth;
               }
               break;
            }
            parent = parent.getParent() instanceof View ? (View)parent.getParent() : null;
         }
      }

      // Set the image scale as appropriate for fitting within the container
      Drawable drawable = getDrawable();
      if (drawable != null) {
         if (this.adjustWidth && this.adjustHeight) {
            final double drawableWidth = drawable.getIntrinsicWidth();
            final double drawableHeight = drawable.getIntrinsicHeight();
            if (drawableWidth > 0 && drawableHeight > 0) {
               // Fits the drawable inside both limits. Example: 300 by 300 available and a 200 by
               // 100 drawable give scales 1.5 and 3. The smaller, 1.5, yields 300 by 150 plus
               // padding, and the + 0.5 rounds to the nearest pixel. Math.abs keeps the scale
               // positive when padding exceeds the spec size.
               final double scale = Math.min(Math.abs(scaledMeasuredWidth / drawableWidth), Math.abs(scaledMeasuredHeight / drawableHeight));
               super.onMeasure(MeasureSpec.makeMeasureSpec((int)(drawableWidth * scale + 0.5) + paddingWidth, MeasureSpec.EXACTLY),
                               MeasureSpec.makeMeasureSpec((int)(drawableHeight * scale + 0.5) + paddingHeight, MeasureSpec.EXACTLY));
            } else {
               super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
         } else if (this.adjustWidth) {
            double drawableWidth = drawable.getIntrinsicWidth();
            double drawableHeight = drawable.getIntrinsicHeight();
            if (drawableWidth > 0) {
               // The width spec passes through unchanged even when the ancestor cap lowered
               // scaledMeasuredWidth. Only the height is fixed, and it comes from the capped
               // width. Example: width 300 with a 200 by 100 drawable gives height 150 plus
               // padding.
               super.onMeasure(widthMeasureSpec,
                               MeasureSpec.makeMeasureSpec((int)(scaledMeasuredWidth * drawableHeight / drawableWidth + 0.5) + paddingHeight, MeasureSpec.EXACTLY));
            } else {
               super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
         } else if (this.adjustHeight) {
            double drawableWidth = drawable.getIntrinsicWidth();
            double drawableHeight = drawable.getIntrinsicHeight();
            if (drawableHeight > 0) {
               // Mirror of the width case: the height spec is kept and the width is the intrinsic
               // width times the available height over the intrinsic height. Example: 200 tall
               // with a 400 by 100 drawable gives 800 plus padding.
               super.onMeasure(MeasureSpec.makeMeasureSpec((int)(drawableWidth * scaledMeasuredHeight / drawableHeight + 0.5) + paddingWidth, MeasureSpec.EXACTLY),
                               heightMeasureSpec);
            } else {
               super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
         } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         }
      } else {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
   }
}

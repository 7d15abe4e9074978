/*
 * Configures Glide as a module so that decoded images prefer 32-bit ARGB_8888 bitmaps, and adds no
 * extra components to Glide.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule
{
	@Override
	public final void applyOptions(Context context, GlideBuilder builder)
	{
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public final void registerComponents(Context context, com.bumptech.glide.Glide glide)
	{
	}
}

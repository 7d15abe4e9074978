package com.cynoza.dangdut.remix.asyik.terbaru;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a
{
	@Override
	public final void a(GlideBuilder builder)
	{
		// Decoded images keep the full 32-bit ARGB format, trading memory for quality and alpha.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}

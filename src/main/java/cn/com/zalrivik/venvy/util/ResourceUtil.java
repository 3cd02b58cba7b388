/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, which
 * returns 0 when nothing matches.
 */
package cn.com.zalrivik.venvy.util;

import android.content.Context;

public final class ResourceUtil {
	public static int getDrawableId(final Context context,
			final String name) {
		return context.getResources().getIdentifier(name,
				"drawable", context.getPackageName());
	}
	
	/**
	 * Tries the drawable type first, then mipmap with the same name, and returns 0 if neither type
	 * has it.
	 */
	public static int getDrawableOrMipmapId(final Context context,
	                                final String name) {
	    int imageId = getDrawableId(context, name);
	    if (imageId == 0){
	    	imageId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
	    }
	    return imageId;
	}

	public static int getStyleId(final Context context,
			final String name) {
		return context.getResources().getIdentifier(name, "style",
				context.getPackageName());
	}

	public static int getViewId(final Context context,
			final String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}
}

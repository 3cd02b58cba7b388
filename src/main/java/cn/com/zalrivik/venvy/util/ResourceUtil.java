package cn.com.zalrivik.venvy.util;

import android.content.Context;

/**
 * Looks up resources by name in the host app's package; getIdentifier returns 0 when no match
 * exists.
 */
public final class ResourceUtil {
	public static int getDrawableId(final Context paramContext,
			final String paramString) {
		return paramContext.getResources().getIdentifier(paramString,
				"drawable", paramContext.getPackageName());
	}
	
	/**
	 * Tries drawable first, then mipmap; 0 still means neither was found.
	 */
	public static int getDrawableOrMipmapId(final Context paramContext,
	                                final String paramString) {
	    int imageId = getDrawableId(paramContext, paramString);
	    if (imageId == 0){
	    	imageId = paramContext.getResources().getIdentifier(paramString, "mipmap", paramContext.getPackageName());
	    }
	    return imageId;
	}

	public static int getStyleId(final Context paramContext,
			final String paramString) {
		return paramContext.getResources().getIdentifier(paramString, "style",
				paramContext.getPackageName());
	}

	public static int getViewId(final Context paramContext,
			final String paramString) {
		return paramContext.getResources().getIdentifier(paramString, "id",
				paramContext.getPackageName());
	}
}

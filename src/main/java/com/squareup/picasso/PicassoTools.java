package com.squareup.picasso;

/**
 * Lives in Picasso's package to reach its memory cache, so that a picture rewritten under the
 * same path is decoded again instead of being served from memory.
 */
public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}

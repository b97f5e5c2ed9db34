// Stand-in for Umeng share's UMImage (no registry serves the Umeng SDK): an image given by its URL or path.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String image;

    public UMImage(Context context, String image) {
        this.image = image;
    }
}

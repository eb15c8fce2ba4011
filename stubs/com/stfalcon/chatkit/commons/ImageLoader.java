// Stand-in for ChatKit (com.stfalcon.chatkit): loads the image of an image message; not the real library.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url);
}

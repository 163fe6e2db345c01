/*
 * Static sizing helpers: one applies a new width and height to a view's layout parameters, and the
 * others scale a bitmap, or decode a drawable resource and then scale it.
 */
package com.seltatro.rtvservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

public class SyntrolResource {

    /**
     * Edits the view's own layout parameters and sets them back, so the new size is applied; the
     * view must already have layout parameters.
     */
    public static void resize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the resource at full size first, then scales it with filtering to width by height.
     */
    public static Bitmap getBitmapFromResource(Context context, int resId, int width, int height) {
        return resizeBitmap(BitmapFactory.decodeResource(context.getResources(), resId), width, height);
    }
}

package com.bribemex.treatments.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shared helpers for reading the app's bundled assets.
 */
public class Constants
{
    /**
     * Returns null when the asset is missing or is not an image.
     */
    @Nullable
    public static Bitmap getBitmapFromAsset(Context context, String assetPath)
    {
        // The asset stream is closed by the try block even when decoding fails.
        try (InputStream in = context.getAssets().open(assetPath))
        {
            // decodeStream gives null for data it cannot decode, which is the not-an-image case.
            return BitmapFactory.decodeStream(in);
        }
        catch (IOException e)
        {
            return null;
        }
    }
}

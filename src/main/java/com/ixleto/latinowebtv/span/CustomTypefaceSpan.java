/*
 * Text span that draws and measures its text with a font loaded from the app's assets/fonts
 * folder. Loaded Typefaces go into a static LRU cache of up to 12 entries keyed by font name and
 * shared by all instances, so later spans for the same font skip reloading it.
 */
package com.ixleto.latinowebtv.span;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;
    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

    public CustomTypefaceSpan(Context context, String fontName) {
        typeface = typefaceCache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    String.format("fonts/%s", fontName));
            typefaceCache.put(fontName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        // Both hooks apply the same typeface, so measuring and drawing agree on glyph widths. The
        // subpixel flag is OR-ed in so the paint's other flags are kept.
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}

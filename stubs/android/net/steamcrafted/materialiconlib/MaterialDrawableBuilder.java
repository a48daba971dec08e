/** Stand-in for the material icon builder: a solid shape per icon, in the colour, on a 24-unit grid. */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;

public class MaterialDrawableBuilder {

    /**
     * Only five icons are defined here, while the library's enum names a great many.
     */
    public enum IconValue {
        HEART, ALERT, ALERT_CIRCLE, DOTS_VERTICAL, MAGNIFY
    }

    private final Context context;
    private IconValue icon;
    private int color = Color.BLACK;
    private int size = -1;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public MaterialDrawableBuilder setToActionbarSize() {
        size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        return this;
    }

    public Drawable build() {
        ShapeDrawable drawable = new ShapeDrawable(shape());
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }

    /**
     * Each icon is a plain filled shape on the 24-unit grid, not the library's font glyph, and
     * ALERT_CIRCLE is a bare oval without its mark.
     */
    private Shape shape() {
        Path path = new Path();
        switch (icon) {
            case HEART:
                path.addCircle(8, 9, 5, Path.Direction.CW);
                path.addCircle(16, 9, 5, Path.Direction.CW);
                polygon(path, 3.5f, 11, 20.5f, 11, 12, 21);
                break;
            case ALERT:
                polygon(path, 12, 2, 23, 21, 1, 21);
                break;
            case DOTS_VERTICAL:
                path.addCircle(12, 5, 2, Path.Direction.CW);
                path.addCircle(12, 12, 2, Path.Direction.CW);
                path.addCircle(12, 19, 2, Path.Direction.CW);
                break;
            case MAGNIFY:
                path.addCircle(9.5f, 9.5f, 6.5f, Path.Direction.CW);
                polygon(path, 14, 15, 15, 14, 21, 20, 20, 21);
                break;
            case ALERT_CIRCLE:
                return new OvalShape();
        }
        return new PathShape(path, 24, 24);
    }

    private static void polygon(Path path, float... xy) {
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            path.lineTo(xy[i], xy[i + 1]);
        }
        path.close();
    }
}

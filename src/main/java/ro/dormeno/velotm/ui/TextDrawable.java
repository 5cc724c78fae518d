/*
 * Draws a filled circle with an optional darker ring and a centred white label, configured through
 * a builder. The Builder holds the font size and the border thickness. build passes the Builder to
 * the private constructor, which copies those values into paints once, so changing the Builder
 * later does not alter drawables already built. draw paints the oval through the superclass, then
 * the ring inset by half its width, then the text.
 */
package ro.dormeno.velotm.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A round badge filled with one colour, a darker border around it and a text centred on it.
 */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int borderThickness;

    private TextDrawable(Builder builder, String text, int color) {
        super(new OvalShape());
        // No size of its own: an ImageView then draws it over its whole area (with 0 it draws nothing).
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        this.text = text;
        getPaint().setColor(color);
        borderThickness = builder.borderThickness;

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(builder.fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The border keeps the fill's hue and saturation but takes 80% of its brightness, so a
        // value of 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        borderPaint.setColor(Color.HSVToColor(hsv));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        if (borderThickness > 0) {
            // A stroke is centred on its path, so insetting by half the thickness keeps the whole
            // ring inside the bounds; a thickness of 4 places the oval 2 px in from each edge.
            float inset = borderThickness / 2f;
            canvas.drawOval(r.left + inset, r.top + inset, r.right - inset, r.bottom - inset, borderPaint);
        }
        // ascent is negative and descent positive, so subtracting their mean moves the baseline
        // down until the glyphs sit vertically centred. With ascent -28 and descent 7, the
        // baseline lands 10.5 px below the centre.
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    public static class Builder {
        /**
         * Text size in pixels used when fontSize is never called; borderThickness starts at 0,
         * which draws no ring.
         */
        private int fontSize = 30;
        private int borderThickness;

        /**
         * beginConfig and endConfig only return the builder, so a chain can group its settings
         * between them.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder withBorder(int thickness) {
            borderThickness = thickness;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable build(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}

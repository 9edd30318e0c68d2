/*
 * Custom view that draws one of five icons chosen by shapeType, in the colour set by setColor.
 * Type 0 is a star, 1 a plus on a shadowed white disc, 2 an X on the same disc, 3 an info glyph
 * and 4 a white plus on a coloured disc. setSize gives the side in dp and onMeasure always reports
 * a square of that size, which the drawing code relies on. Plus and close shapes add a 6 px margin
 * once, the first time they are measured. Size, type and colour should be set before the view is
 * laid out and drawn.
 */
package io.draveza.service.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import io.draveza.service.main.support.ErrorReporter;

public class ShapeView extends View {
    /**
     * Side length in pixels, already scaled by density; it grows by 12 once margins are applied.
     */
    private int size;
    private int shapeType;
    /**
     * The caller's colour lives in this shared paint; each shape method changes its style and
     * stroke width before drawing.
     */
    private Paint paint;
    private boolean marginsApplied = false;
    private DisplayMetrics metrics;

    public ShapeView(Context context) {
        super(context);
        init();
    }

    private void init() {
        try {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            this.metrics = metrics;
            // The shadow layers used by the plus and close shapes need software rendering to draw
            // on circles.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            ErrorReporter.reportException("CustomView init", e);
        }
    }

    public void setSize(float size) {
        // Example: 40 dp at density 2 gives 80 px.
        this.size = (int) (metrics.density * size);
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // plus and close shapes get a margin for their shadow
        if (shapeType == 1 || shapeType == 2) {
            applyMargins();
        }

        // The parent's measure specs are ignored. The view is always size by size, and 0x0 if
        // setSize was never called.
        setMeasuredDimension(size, size);
    }

    private void applyMargins() {
        int margin = 6; // margin in pixels
        try {
            // The flag keeps repeated measure passes from adding the margin again, since
            // requestLayout triggers a new measure.
            if (!marginsApplied && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(margin, margin, margin, margin);
                size += margin * 2;
                requestLayout();
                marginsApplied = true;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Setter method for <code>color</code>.
     *
     * @param color the color to set
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any unlisted shapeType draws nothing.
        switch (shapeType) {
            case 0:
                setStarView(canvas);
                break;
            case 1:
                setPlusView(canvas);
                break;
            case 2:
                setCloseView(canvas);
                break;
            case 3:
                setInfoView(canvas);
                break;
            case 4:
                setSubPlusView(canvas);
                break;
        }
        super.onDraw(canvas);
    }

    /**
     * plus sign on a shadowed white circle
     *
     * @param canvas Canvas
     */
    private void setPlusView(Canvas canvas) {
        try {
            // Integer division happens before the conversion to float, so an odd width loses half
            // a pixel.
            float cx = getWidth() / 2;
            float cy = getHeight() / 2;

            paint.setStrokeWidth(18);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStyle(Paint.Style.FILL);

            Paint shadowPaint = new Paint();
            shadowPaint.setColor(Color.WHITE);
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setStrokeWidth(2);
            shadowPaint.setShadowLayer(12, 0, 0, Color.parseColor("#88000000"));
            shadowPaint.setAntiAlias(true);

            // The radius is 8 px less than half the width, leaving room for the 12 px shadow blur.
            // Example: width 100 gives a circle of radius 42 at (50, 50).
            canvas.drawCircle(cx, cy, cx - 8, shadowPaint);
            canvas.drawLine(cx, cy * 0.50f, cx, cy * 1.50f, paint);
            // The horizontal bar uses cy for x and cx for y, which is correct because onMeasure
            // keeps the view square. Each bar runs from a quarter to three quarters of the side,
            // for example 25 to 75.
            canvas.drawLine(cy * 0.50f, cx, cy * 1.50f, cx, paint);
        } catch (Exception e) {
            ErrorReporter.reportException("setPlusView", e);
        }
    }

    /**
     * white plus sign on a filled circle
     *
     * @param canvas Canvas
     */
    private void setSubPlusView(Canvas canvas) {
        try {
            float cx = getWidth() / 2;
            float cy = getHeight() / 2;

            Paint paints = new Paint();
            paints.setStrokeWidth(10);
            paints.setStyle(Paint.Style.STROKE);
            paints.setStyle(Paint.Style.FILL);
            paints.setColor(Color.WHITE);

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2);

            // The disc fills the whole view in the caller's colour. Example: width 60 gives white
            // bars from 21 to 39.
            canvas.drawCircle(cx, cy, cx, paint);
            canvas.drawLine(cx, cy * 0.70f, cx, cy * 1.30f, paints);
            canvas.drawLine(cy * 0.70f, cx, cy * 1.30f, cx, paints);
        } catch (Exception e) {
            ErrorReporter.reportException("setSubPlusView", e);
        }
    }

    /**
     * close menu
     *
     * @param canvas Canvas
     */
    private void setCloseView(Canvas canvas) {
        try {
            float cx = getWidth() / 2;
            float cy = getHeight() / 2;

            paint.setStrokeWidth(18);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStyle(Paint.Style.FILL);

            Paint shadowPaint = new Paint();
            shadowPaint.setColor(Color.WHITE);
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setStrokeWidth(2);
            shadowPaint.setShadowLayer(12, 0, 0, Color.parseColor("#88000000"));

            canvas.drawCircle(cx, cy, cx - 8, shadowPaint);
            // Two diagonals from 0.65 to 1.35 of the centre. Example: width 100 gives lines
            // between (32.5, 32.5) and (67.5, 67.5).
            canvas.drawLine(cx * 0.65f, cy * 0.65f, cx * 1.35f, cy * 1.35f, paint);
            canvas.drawLine(cx * 1.35f, cy * 0.65f, cx * 0.65f, cy * 1.35f, paint);
        } catch (Exception e) {
            ErrorReporter.reportException("setCloseView", e);
        }
    }

    /**
     * info icon
     *
     * @param canvas Canvas
     */
    private void setInfoView(Canvas canvas) {
        try {
            float cx = getWidth() / 2;
            float cy = getHeight() / 2;

            Paint paints = new Paint();
            paints.setStrokeWidth(12);
            paints.setStyle(Paint.Style.STROKE);
            paints.setStyle(Paint.Style.FILL);
            paints.setColor(Color.WHITE);

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2);

            // Example: width 80 gives a disc of radius 40, a dot at (40, 20) of radius 4, and a
            // stem from y 32 to 65.
            canvas.drawCircle(cx, cy, cx, paint);
            canvas.drawCircle(cx, cy * 0.5f, cx / 10, paints);
            canvas.drawLine(cx, cy * 0.8f, cx, cy * 1.625f, paints);
        } catch (Exception e) {
            ErrorReporter.reportException("setInfoView", e);
        }
    }

    /**
     * star icon
     *
     * @param canvas Canvas
     */
    private void setStarView(Canvas canvas) {
        try {
            float cx = getWidth() / 2;
            float min = Math.min(getWidth(), getHeight());
            float t = min / 17;
            float r = min / 2;
            // w centres the star horizontally when the view is wider than it is tall; y
            // coordinates are measured from the top edge.
            float w = cx - r;

            paint.setStrokeWidth(t); // 선 굵기 : 캔버스에서 테두리를 그리기 위해 주어진 값.
            paint.setStyle(Paint.Style.STROKE);

            Path path = new Path();
            path.reset();
            paint.setStyle(Paint.Style.FILL);
            // The five points are joined in star order, so the path crosses itself. Path's default
            // winding fill also fills the central pentagon. Example: min 100 gives r 50 and points
            // (25,42), (75,42), (34,72.5), (50,25) and (66,72.5).
            path.moveTo((w + (r * 0.5f)), (r * 0.84f));
            path.lineTo((w + (r * 1.5f)), (r * 0.84f));
            path.lineTo((w + (r * 0.68f)), (r * 1.45f));
            path.lineTo((w + (r * 1.0f)), (r * 0.5f));
            path.lineTo((w + (r * 1.32f)), (r * 1.45f));
            path.lineTo((w + (r * 0.5f)), (r * 0.84f));
            path.close();
            canvas.drawPath(path, paint);
        } catch (Exception e) {
            ErrorReporter.reportException("setStarView", e);
        }
    }

}

package com.mobile.eris.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;

import java.util.ArrayList;

import app.deviceinfo.CrashReporter;
import app.dialog.BubbleGroup;
import app.dialog.CircleShape;
import app.dialog.EllipseShape;
import app.dialog.LabelShape;
import app.dialog.PaintGestureListener;
import app.dialog.RectOp;
import app.dialog.TouchDispatcher;
import app.utils.DrawingItem;

import com.mobile.eris.activity.ActivityCallbacks;

/**
 * A surface to draw on with a pen or an eraser, or to place circles, rectangles, ellipses and
 * labels, one per press, after choosing them with setCurrentOperation. A long press on the last
 * shape picks it up (operation 20) to be moved with the finger. TouchDispatcher (kind 0) does the
 * touch handling and PaintGestureListener the long press.
 *
 * Operations: 0 pen, 1 eraser, 4 label, 6 circle, 7 rectangle, 8 ellipse, 20 moving a shape, -1
 * nothing. The shapes and the operation are static, so every canvas shows the same drawing.
 */
public class DrawingCanvas extends View {

    public static final int OPERATION_PEN = 0;
    public static final int OPERATION_ERASER = 1;
    public static final int OPERATION_MOVE = 20;

    public static ArrayList shapes = new ArrayList();
    // Shapes taken back by undo, for redo.
    public static final ArrayList undone = new ArrayList();
    public static int operation = OPERATION_PEN;
    public static int previousOperation = OPERATION_PEN;
    public static DrawingItem movingShape;
    public static int movingIndex = -1;

    public int touchX;
    public int touchY;
    public boolean touching;
    public GestureDetector gestureDetector;
    public View.OnTouchListener touchListener;
    public Vibrator vibrator;

    public Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // The size of the next shape placed.
    public int shapeWidth;
    public int shapeHeight;
    public int circleRadius;
    // The text and size of the next label placed.
    public String text;
    public int textSize;
    // The outline width of circles, rectangles and ellipses.
    public int lineWidth = 2;

    // The area in which a picked up shape may be moved: the canvas itself.
    public int boundLeft;
    public int boundTop;
    public int boundRight;
    public int boundBottom;

    public boolean canRefreshDrawing = true;
    public ActivityCallbacks drawingListener;

    public DrawingCanvas(Context context) {
        super(context);
    }

    public DrawingCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sets up the pens and the touch handling, and starts a new drawing.
    public final void init() {
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(20);
        eraserPaint.set(paint);
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        shapePaint.setStyle(Paint.Style.STROKE);
        textPaint.setStyle(Paint.Style.FILL);
        shapeWidth = (int) (200 * density);
        shapeHeight = (int) (100 * density);
        circleRadius = (int) (100 * density);
        textSize = (int) (24 * density);
        // The eraser clears pixels, which needs a layer of its own.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        gestureDetector = new GestureDetector(getContext(), new PaintGestureListener(this));
        touchListener = new TouchDispatcher(this, 0);
        setOnTouchListener(touchListener);
        clear();
    }

    public final void setOnDrawingListener(ActivityCallbacks listener) {
        this.drawingListener = listener;
    }

    public final void setCanRefreshDrawing(boolean canRefresh) {
        this.canRefreshDrawing = canRefresh;
    }

    public final void setCurrentOperation(int operation) {
        DrawingCanvas.operation = operation;
    }

    public final void setBrushSize(int size) {
        paint.setStrokeWidth(size);
        eraserPaint.setStrokeWidth(size);
    }

    public final void setColor(int color) {
        paint.setColor(color);
    }

    public final int getBrushColorInt() {
        return paint.getColor();
    }

    public final void setLineWidth(int width) {
        this.lineWidth = width;
    }

    // The outline width of the shapes, as setLineWidth.
    public final void setPaintStyle(int width) {
        setLineWidth(width);
    }

    // A picked picture under the drawing; getMainbitmap draws it with the strokes.
    public final void setCanvasBackground(Bitmap bitmap) {
        setBackground(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
    }

    public final void clear() {
        shapes.clear();
        undone.clear();
        movingShape = null;
        movingIndex = -1;
        path = new Path();
        invalidate();
        if (drawingListener != null) {
            drawingListener.onReset();
        }
    }

    public final void undo() {
        if (!shapes.isEmpty()) {
            undone.add(shapes.remove(shapes.size() - 1));
            invalidate();
        }
    }

    public final void redo() {
        if (!undone.isEmpty()) {
            shapes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    // The drawing as a bitmap of the canvas's size, with its background.
    public final Bitmap getMainbitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        } catch (OutOfMemoryError e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundLeft = 0;
        boundTop = 0;
        boundRight = w;
        boundBottom = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Object item : shapes) {
            drawItem(canvas, (DrawingItem) item);
        }
        if (operation == OPERATION_PEN) {
            canvas.drawPath(path, paint);
        } else if (operation == OPERATION_ERASER) {
            canvas.drawPath(path, eraserPaint);
        }
        if (canRefreshDrawing && drawingListener != null) {
            drawingListener.onRefresh();
        }
    }

    private void drawItem(Canvas canvas, DrawingItem item) {
        shapePaint.setColor(item.color);
        shapePaint.setStrokeWidth(lineWidth);
        if (item instanceof BubbleGroup) {
            BubbleGroup stroke = (BubbleGroup) item;
            Paint strokePaint = stroke.color == Color.TRANSPARENT ? eraserPaint : paint;
            int color = strokePaint.getColor();
            float width = strokePaint.getStrokeWidth();
            strokePaint.setColor(stroke.color);
            strokePaint.setStrokeWidth(stroke.strokeWidth);
            canvas.drawPath(stroke.path, strokePaint);
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth(width);
        } else if (item instanceof CircleShape) {
            CircleShape circle = (CircleShape) item;
            canvas.drawCircle(circle.centerX, circle.centerY, circle.radius, shapePaint);
        } else if (item instanceof RectOp) {
            RectOp rect = (RectOp) item;
            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, shapePaint);
        } else if (item instanceof EllipseShape) {
            EllipseShape ellipse = (EllipseShape) item;
            canvas.drawOval(new RectF(ellipse.left, ellipse.top, ellipse.right, ellipse.bottom), shapePaint);
        } else if (item instanceof LabelShape) {
            LabelShape label = (LabelShape) item;
            if (label.label == null) {
                return;
            }
            textPaint.setColor(label.color);
            textPaint.setTextSize(label.textSize > 0 ? label.textSize : textSize);
            // The hit test of a long press uses the measured size.
            Rect bounds = new Rect();
            textPaint.getTextBounds(label.label, 0, label.label.length(), bounds);
            label.width = bounds.width();
            label.height = bounds.height();
            canvas.drawText(label.label, label.left + label.offsetX, label.bottom + label.offsetY, textPaint);
        }
    }
}

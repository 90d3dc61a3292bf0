/*
 * Draws a ring-shaped hue picker with a draggable mark and a central toggle disk, and reports
 * changes to listeners. A single angle field, in degrees clockwise from the top, is shared by
 * every path: attributes, setters and finger drags write it, onDraw turns it into the mark
 * position and interpCircleColor turns it into a colour. onMeasure, or setColorPickerStyle, must
 * set the centre and radii before drawing and hit-testing give sensible results. A press on the
 * ring moves the angle; a press on the centre disk toggles the checked state, or after 300 ms held
 * fires a long click through a timer that posts back to the UI thread.
 */
package com.qh.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.qh.tools.ColorUnit;
import com.xiaoyu.hlight.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RingColorPicker extends View {



    /**
     * The int values 0, 1 and 2 match the colorPickerStyle attribute values the constructor maps
     * to these constants; onMeasure, onDraw and the hit tests branch on the constant itself.
     */
    public enum PickerStyle {
        MARK_RING_INNER(0),
        MARK_RING_OUTER(1),
        MARK_RING_DOWN_OUTER(2);
        private int style = 0;

        PickerStyle(int style) {
            this.style = style;
        }

        public int getStyle() {
            return style;
        }
    }

    /**
     * onStartTrackingTouch fires on a press inside the ring band, onStopTrackingTouch on the
     * release that ends a ring or mark gesture, and onChangeListener fires during drags and on
     * release.
     */
    public interface OnRingColorPickerChangeListener {


        /**
         * angle is the current angle in degrees; isStop is true only for the call made on finger
         * release; isChecked mirrors the centre toggle, and the release call is made only while
         * checked.
         */
        void onChangeListener(RingColorPicker ringColorPicker, float angle, boolean fromUser, boolean isStop, boolean isChecked);

        void onStartTrackingTouch(RingColorPicker ringColorPicker);

        void onStopTrackingTouch(RingColorPicker ringColorPicker);
    }

    /**
     * fromUser is true when a tap on the centre disk flips the state and false when
     * setChecked(boolean) is called from code.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(RingColorPicker buttonView, boolean isChecked, boolean fromUser);
    }

    private static final String TAG = "RingColorPicker";
    private Context context;
    private float circleX;
    private float circleY;
    private float outerRadius;
    private float innerRadius;
    private float centerRadius;
    private Shader shader;
    private Paint paintCircleRing, paintSelecter, paintSelecterStroke, centerPaint, centerBitmapPaint;
    private boolean isStop = false;
    private int width;
    private int height;
    /**
     * Held in pixels: the constructor converts the 50 dp default or reads the attribute as a pixel
     * offset, and setRingWidth converts its dp argument.
     */
    private int RingWidth = 50;
    private float cRadius = 30f; //中心滑块大小
    private PickerStyle colorPickerStyle = PickerStyle.MARK_RING_INNER;//色环样式
    private int colorMarkFill = 0xAFFFFFFF;//按钮的背景颜色
    private boolean markStroke = false;//是否显示边框
    private int colorMarkStroke = 0xAFFFFFFF;//描边的颜色
    /**
     * Degrees measured clockwise from the top of the ring, so 90 is the right-hand side where the
     * sweep gradient is red.
     */
    private float angle = 0;
    /**
     * Recomputed from angle on every onDraw, at the middle of the ring band; isMarkPointRange
     * tests touches against this point.
     */
    private float markPointX, markPointY;

    private boolean markAutoColor = true;//标记点显示色环当前角度的颜色
    private int spreadAlpha = 0x80;//标记点扩散颜色的透明
    private int markStrokeWidth = 2;// 标记点边框的宽度 dp
    private Bitmap centerBitmap = null;//中点图片
    private int tintColor = 0xFF888888;//中点图片的颜色滤镜
    private boolean isTint = true;//是否让中点的图片染色
    private int centerImageAlpha = 255;//中点图片的透明 0-255
    private boolean checked = true;
    private final static int CENTER_CIRCLE_WIDTH = 5;//中点小圆的线条宽度
    private final static int LONGPRESSTIME = 300;//长按的等待时间

    private OnRingColorPickerChangeListener onRingColorPickerChangeListener;
    private OnCheckedChangeListener onCheckedChangeListener;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;


    /**
     * Seven stops that start and end on red so the sweep gradient closes without a seam;
     * interpCircleColor uses the same array, so drawn ring and reported colour stay in step.
     */
    private final int[] mCircleColors = new int[]{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    /**
     * isRingDown marks a gesture that began inside the ring band; isMarkPointRangeDown marks that
     * the finger has grabbed the mark, which makes later moves drag it.
     */
    private boolean isRingDown = false;
    private boolean isMarkPointRangeDown = false;
    /**
     * Set true just before a touch-driven setAngle and reset to false by setAngle(float),
     * setCurrentColor and each onDraw, so listeners see true only for notifications sent from the
     * touch handler.
     */
    private boolean isFromUser = false;

    //长按按钮
    private boolean isButtonClick = true;
    /**
     * Position of the press on the centre disk, used to cancel the long press once the finger
     * moves more than 20 px away.
     */
    private float lastX, lastY;
    private Timer timer;
    private TimerTask timerTaskLongDown;
    private float oleAngle = 0;
    /**
     * Holds the long-click listener's return value; when true the following release does not count
     * as a click.
     */
    private boolean isLongClick = false;

    //是否按下移动过
    private long uitime = 0;
    private boolean isMove = false;


    public RingColorPicker(Context context) {
        this(context, null);
        this.context = context;
    }

    public RingColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;

    }

    /**
     * Reads the styled attributes, resolves the start colour and angle, and only then calls init,
     * because the paints are built from the values read here.
     */
    public RingColorPicker(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingColorPicker);

        angle = typedArray.getFloat(R.styleable.RingColorPicker_angle, angle);
        colorMarkFill = typedArray.getColor(R.styleable.RingColorPicker_markBackground, colorMarkFill);
        colorMarkStroke = typedArray.getColor(R.styleable.RingColorPicker_markStrokeColor, colorMarkStroke);
        markStroke = typedArray.getBoolean(R.styleable.RingColorPicker_markStroke, markStroke);
        // The fallback is converted from dp, while an attribute value arrives already in pixels.
        RingWidth = typedArray.getDimensionPixelOffset(R.styleable.RingColorPicker_ringWidth, dp2px(context, RingWidth));
        markAutoColor = typedArray.getBoolean(R.styleable.RingColorPicker_markAutoColor, markAutoColor);
        spreadAlpha = typedArray.getInt(R.styleable.RingColorPicker_spreadAlpha, spreadAlpha);
        markStrokeWidth = typedArray.getDimensionPixelOffset(R.styleable.RingColorPicker_markStrokeWidth, dp2px(context, markStrokeWidth));
        int centerBitmapID = typedArray.getResourceId(R.styleable.RingColorPicker_centerImage, 0);
        // The resource is first rendered through the drawable path so vector images work;
        // BitmapFactory is tried only when that gives null.
        if (centerBitmapID != 0) {
            centerBitmap = VectorDrawableToBitmap(centerBitmapID);
            if (centerBitmap == null) {
                centerBitmap = BitmapFactory.decodeResource(getResources(), centerBitmapID);
            }
        }
        centerImageAlpha = typedArray.getInt(R.styleable.RingColorPicker_centerImageAlpha, centerImageAlpha);
        // Tinting is on only when tintColor is set; its colour is read in the next line.
        isTint = typedArray.hasValue(R.styleable.RingColorPicker_tintColor);
        if (isTint)
            tintColor = typedArray.getColor(R.styleable.RingColorPicker_tintColor, tintColor);
        checked = typedArray.getBoolean(R.styleable.RingColorPicker_checked, checked);
        // A currentColor attribute wins over the angle attribute: the angle is derived from its
        // hue, otherwise the colour is derived from the angle.
        String color = typedArray.getString(R.styleable.RingColorPicker_currentColor);
        if (color != null) {
            float[] mColorhsv = new float[3];
            currentColor = Color.parseColor(color);
            ColorUnit.colorToHSV(currentColor, mColorhsv);
            // Adding 90 lines hue up with the ring, whose red stop sits at 90 degrees; with a
            // first HSV component of 120 the angle is 210, which interpCircleColor maps back to
            // the green stop.
            angle = mColorhsv[0] + 90;
            if (angle > 360) {
                angle -= 360;
            }
        } else {
            currentColor = interpCircleColor(mCircleColors, angle);
        }
        // Values other than 0, 1 and 2 leave the default MARK_RING_INNER in place.
        int type = typedArray.getInteger(R.styleable.RingColorPicker_colorPickerStyle, 0);

        if (type == 0) {
            colorPickerStyle = PickerStyle.MARK_RING_INNER;
        } else if (type == 1) {
            colorPickerStyle = PickerStyle.MARK_RING_OUTER;
        } else if (type == 2) {
            colorPickerStyle = PickerStyle.MARK_RING_DOWN_OUTER;
        }
        init();


        // The TypedArray is released only after every attribute has been read, including those
        // used while building the centre bitmap.
        typedArray.recycle();
    }

    /**
     * Colour shown in the centre disk and returned by getCurrentColor; touch handling refreshes it
     * from the angle, setCurrentColor writes it and moves the angle to match.
     */
    private int currentColor;

    /**
     * Fits the ring into the measured size: a 4 px margin plus padding on each side, half a ring
     * width more for the outer styles, then the smaller free side gives the diameter.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();//获取宽
        height = getMeasuredHeight();//获取高
        //设置padding值
        int paddingStart = 0, paddingEnd = 0, paddingTop = 0, paddingBottom = 0;
        // From API 17 the start and end padding are used, falling back to left and right when
        // start or end is zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paddingStart = getPaddingStart() == 0 ? getPaddingLeft() + 4 : getPaddingStart() + 4;
            paddingEnd = getPaddingEnd() == 0 ? getPaddingRight() + 4 : getPaddingEnd() + 4;
        } else {
            paddingStart = getPaddingLeft() + 4;
            paddingEnd = getPaddingRight() + 4;
        }
        paddingTop = getPaddingTop() + 4;
        paddingBottom = getPaddingBottom() + 4;

        // In the outer styles the mark or its press halo has radius RingWidth around the band's
        // middle, reaching RingWidth / 2 past the outer edge, so that much extra room is reserved.
        if (colorPickerStyle == PickerStyle.MARK_RING_OUTER || colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
            paddingStart += RingWidth / 2;
            paddingEnd += RingWidth / 2;
            paddingTop += RingWidth / 2;
            paddingBottom += RingWidth / 2;
        }
        // With a 400 x 300 view, no padding and the inner style, the free area is 392 x 292, so
        // layoutSize is 292, outerRadius 146 and innerRadius 146 minus RingWidth.
        int layoutSize = 0;
        if (width - paddingStart - paddingEnd > height - paddingTop - paddingBottom) {
            layoutSize = height - paddingTop - paddingBottom;
        } else
            layoutSize = width - paddingStart - paddingEnd;

        // Integer division centres the ring in the free area; an odd remainder is dropped.
        circleX = paddingStart + ((this.width - paddingStart - paddingEnd) / 2);
        circleY = paddingTop + ((this.height - paddingTop - paddingBottom) / 2);
        outerRadius = layoutSize / 2;
        innerRadius = outerRadius - RingWidth;

        // The gradient depends on the centre, so it is rebuilt each time the centre moves;
        // SweepGradient starts at three o'clock, which is why angle 90 is red.
        shader = new SweepGradient(circleX, circleY, mCircleColors, null);
        paintCircleRing.setShader(shader);

    }

    /**
     * Draws in fixed order: ring, optional press halo, mark, mark stroke, centre disk with glow or
     * grey fill, white outline, then the centre image on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // 色环
        Path outerPath = new Path();
        RectF outerRect = new RectF(circleX - outerRadius, circleY - outerRadius, circleX + outerRadius, circleY + outerRadius);
        RectF innerRect = new RectF(circleX - innerRadius, circleY - innerRadius, circleX + innerRadius, circleY + innerRadius);
        // The outer circle is added clockwise and the inner one traced back counter-clockwise, so
        // under the default winding fill the inner disk is left empty and only the band is
        // painted.
        outerPath.addArc(outerRect, 0, 360f);
        outerPath.arcTo(innerRect, 360f - 1f, -360f);
        outerPath.close();
        canvas.drawPath(outerPath, paintCircleRing);//绘制圆环
        // Recomputes the mark position from angle at every draw, which also resets isFromUser.
        setInitMarkToXY(angle);
        //绘制标记点
        float markRadius;
        // The inner and press-halo styles use a small mark of a third of the ring width; the outer
        // style uses a mark twice the ring width across, reaching beyond the band.
        if (colorPickerStyle == PickerStyle.MARK_RING_INNER || colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
            markRadius = RingWidth / 3;
        } else {
            markRadius = RingWidth;
        }

        // With markAutoColor on, any colour passed to setMarkBackground is replaced here by the
        // ring colour under the mark.
        if (markAutoColor) {
            paintSelecter.setColor(interpCircleColor(mCircleColors, angle));
        } else {
            paintSelecter.setColor(colorMarkFill);
        }


        if (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
            // The halo appears only while the mark is held and shades from the mark colour to a
            // faded version across one ring width.
            if (isMarkPointRangeDown) {
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setStyle(Paint.Style.FILL);//设置填充样式
                // paintSelecter holds the mark colour, set above from markAutoColor.
                int centerColor = paintSelecter.getColor();
                RadialGradient mRadialGradient = new RadialGradient(markPointX, markPointY, RingWidth, new int[]{centerColor, ColorUnit.toColor(centerColor, 30)}, null, Shader.TileMode.CLAMP);
                mPaint.setShader(mRadialGradient);
                mPaint.setAlpha(spreadAlpha);
                canvas.drawCircle(markPointX, markPointY, RingWidth, mPaint);
            }
        }
        canvas.drawCircle(markPointX, markPointY, markRadius, paintSelecter);

        // The inner and press-halo styles always get the outline; the outer style gets it only
        // when markStroke is set.
        if (markStroke || colorPickerStyle != PickerStyle.MARK_RING_OUTER) {
            canvas.drawCircle(markPointX, markPointY, markRadius - markStrokeWidth / 2, paintSelecterStroke);
        }


        //中点圆
        centerRadius = innerRadius / 2;
        // Checked draws a glow reaching 20 px past the disk that fades to transparent, then the
        // solid disk in currentColor; unchecked draws a plain grey disk.
        if (checked) {
            RadialGradient radialGradient = new RadialGradient(circleX, circleY, centerRadius + 20, new int[]{currentColor, 0x00FFFFFF}, null, Shader.TileMode.CLAMP);
            centerPaint.setShader(radialGradient);
            centerPaint.setStyle(Paint.Style.FILL);//设置填充样式
            canvas.drawCircle(circleX, circleY, centerRadius + 20, centerPaint);
            centerPaint.setShader(null);//清除shader
            centerPaint.setColor(currentColor);
            canvas.drawCircle(circleX, circleY, centerRadius, centerPaint);
        } else {
            centerPaint.setStyle(Paint.Style.FILL);//设置填充样式
            centerPaint.setColor(0xff888888);
            canvas.drawCircle(circleX, circleY, centerRadius, centerPaint);
        }

        // The 3 px stroke width stays set on centerPaint for later draws.
        centerPaint.setStyle(Paint.Style.STROKE);//设置描边样式
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStrokeWidth(3);
        canvas.drawCircle(circleX, circleY, centerRadius, centerPaint);
        //绘制中点图片
        if (centerBitmap != null) {

            int maxRadius = (int) centerRadius;

            // Two or more gradient colours take precedence over the single tint; the tinted copy
            // replaces centerBitmap, so later draws start from it.
            if (tintArrayColor != null && tintArrayColor.length > 1) {
                centerBitmap = getGradientBitmap(centerBitmap, tintArrayColor);
                canvas.drawBitmap(centerBitmap, null, new Rect((int) (circleX - maxRadius), (int) (circleY - maxRadius), (int) (circleX + maxRadius), (int) (circleY + maxRadius)), null);

            } else {
                // The tint paint also carries the image alpha, so centerImageAlpha takes effect
                // only while tinting is on.
                canvas.drawBitmap(centerBitmap, null, new Rect((int) (circleX - maxRadius), (int) (circleY - maxRadius), (int) (circleX + maxRadius), (int) (circleY + maxRadius)), (isTint ? centerBitmapPaint : null));

            }

        }
    }


    /**
     * Runs for every event before onTouchEvent, so the parent is asked not to intercept again
     * whenever the finger is over the ring band or near the mark.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float eventX = ev.getX();
        float eventY = ev.getY();
        boolean isPointRange = isPointRange(eventX, eventY);
        boolean isMarkPointRange = isMarkPointRange(eventX, eventY);
        //触摸在色环或标记点上时禁止父控件拦截事件
        if (isPointRange || isMarkPointRange)
            getParent().requestDisallowInterceptTouchEvent(true);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true for every event, so this view keeps the whole gesture even when the press
     * misses the ring and the centre.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();//获取触摸位置的X坐标
        float eventY = event.getY();//获取触摸位置的Y坐标
        switch (event.getAction()) {                                      //判断手指动作类型
            // A press inside the ring band starts tracking; away from the mark it jumps the mark
            // to the finger, near the mark it only grabs it. A press near the mark but outside the
            // band also grabs it.
            case MotionEvent.ACTION_DOWN:
                isStop = false;
                boolean isPointRange = isPointRange(eventX, eventY);
                if (isPointRange) {
                    if (onRingColorPickerChangeListener != null) {
                        onRingColorPickerChangeListener.onStartTrackingTouch(this);
                    }
                    isRingDown = true;
                    boolean isMarkPointRange = isMarkPointRange(eventX, eventY);
                    // In the press-halo style the halo is turned on for a jump as well, so it
                    // shows at the new position.
                    if (!isMarkPointRange) {
                        isFromUser = true;
                        if (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
                            isMarkPointRangeDown = true;
                        }
                        setAngle(eventX, eventY);
                    } else {
                        isMarkPointRangeDown = true;
                        if (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
                            invalidate();
                        }
                    }

                } else {
                    // The mark test allows 100 px of slack, so a press just outside the band can
                    // still grab the mark.
                    if (isMarkPointRange(eventX, eventY)) {
                        isMarkPointRangeDown = true;
                        if (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
                            invalidate();
                        }
                    }
                }
                boolean isCenterButton = isCenterButton(eventX, eventY);


                // The timer is created only for a press on the centre disk; isButtonClick marks
                // that a click or long click is still possible.
                if (isCenterButton) {
                    timer = new Timer();
                    timerTaskLongDown = new TimerTask() {
                        @Override
                        public void run() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    isButtonClick = false;
                                    if (onLongClickListener != null)
                                        isLongClick = onLongClickListener.onLongClick(RingColorPicker.this);
                                }
                            });
                        }
                    };


                    isButtonClick = true;
                    // A java.util.Timer task runs on the timer's background thread, so it posts the
                    // long click to the UI thread. The 24-hour period makes
                    // the task fire once after 300 ms unless it is cancelled first.
                    timer.schedule(timerTaskLongDown, LONGPRESSTIME, 24 * 60 * 60 * 1000);
                    lastX = eventX;
                    lastY = eventY;
                }
                break;
            // Dragging moves the mark only once it has been grabbed; a gesture that began on the
            // ring away from the mark grabs it when the finger reaches it.
            case MotionEvent.ACTION_MOVE:
                boolean isMarkPointRange = isMarkPointRange(eventX, eventY);
                if (isMarkPointRange) {
                    isMove = true;

                }


                isStop = false;
                // currentColor is refreshed only while the gesture started on the ring.
                if (isRingDown) {
                    if (isMarkPointRangeDown) {
                        isFromUser = true;
                        setAngle(eventX, eventY);
                    } else {
                        if (isMarkPointRange) {
                            isMarkPointRangeDown = true;
                            if (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
                                invalidate();
                            }

                        }


                    }
                    // The colour is recomputed from the new angle so listeners reading
                    // getCurrentColor get the dragged colour.
                    currentColor = interpCircleColor(mCircleColors, angle);//更新固定值
                    invalidate();

                } else if (isMarkPointRangeDown) {
                    // Covers a mark grabbed from outside the ring band; currentColor is not
                    // refreshed here until release.
                    isFromUser = true;
                    setAngle(eventX, eventY);
                }

                // While a centre press is still within 20 px of where it started, the break skips
                // the change notification; moving farther cancels the long press and lets
                // notifications through.
                if (isButtonClick) {
                    if (Math.abs(lastX - eventX) > 20 || Math.abs(lastY - eventY) > 20) {
                        //移动超出范围，取消长按计时
                        isButtonClick = false;
                        if (timerTaskLongDown != null)
                            timerTaskLongDown.cancel();
                        if (timer != null)
                            timer.cancel();
                    } else {
                        break;
                    }
                }

                // The checked state is passed through as is; only the release path limits its call
                // to the checked case.
                if (isChecked()) {
                    if (onRingColorPickerChangeListener != null)
                        onRingColorPickerChangeListener.onChangeListener(this, angle, isFromUser, isStop, true);
                } else {
                    if (onRingColorPickerChangeListener != null)
                        onRingColorPickerChangeListener.onChangeListener(this, angle, isFromUser, isStop, false);
                }
                break;
            // Only the long-press timer is stopped here; the gesture flags are cleared by the next
            // release.
            case MotionEvent.ACTION_CANCEL:
                Log.e("onTouchEvent", "取消操作");
                if (timerTaskLongDown != null)
                    timerTaskLongDown.cancel();
                if (timer != null)
                    timer.cancel();
                break;
            // The colour is fixed from the final angle before either the click or the change
            // notification is sent.
            case MotionEvent.ACTION_UP:
                isStop = true;
                if (isRingDown || isMarkPointRangeDown) {

                    if (onRingColorPickerChangeListener != null) {
                        onRingColorPickerChangeListener.onStopTrackingTouch(this);
                    }
                }


                currentColor = interpCircleColor(mCircleColors, angle);//更新固定值

                // A release on the centre disk counts as a click only if no long click was
                // consumed and the finger never passed near the mark during the gesture.
                if (isCenterButton(eventX, eventY) && !isLongClick) {
                    if (!isMove) {
                        setChecked(!checked, true);
                        if (onClickListener != null)
                            onClickListener.onClick(this);
                    }

                } else {

                    // Releases elsewhere send a final notification with isStop true, and only
                    // while checked.
                    if (isChecked()) {
                        if (onRingColorPickerChangeListener != null)
                            onRingColorPickerChangeListener.onChangeListener(this, angle, isFromUser, isStop, true);
                    }

                }
                isMove = false;
                invalidate();
                if (timerTaskLongDown != null)
                    timerTaskLongDown.cancel();
                if (timer != null)
                    timer.cancel();
                // Every gesture flag is cleared here, so the next press starts fresh and
                // isButtonClick stays false until another centre press.
                isMarkPointRangeDown = false;
                isRingDown = false;

                isButtonClick = false;
                isLongClick = false;
                break;

        }
        return true;

    }


    public void setOnRingColorPickerChangeListener(OnRingColorPickerChangeListener onRingColorPickerChangeListener) {
        this.onRingColorPickerChangeListener = onRingColorPickerChangeListener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        onClickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        onLongClickListener = l;
    }

    /**
     * Sets the angle from code; the next draw moves the mark, and no listener is notified.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        isFromUser = false;
        invalidate();

    }

    public float getAngle() {
        return this.angle;
    }

    /**
     * The argument is in dp; innerRadius is recomputed only by onMeasure or setColorPickerStyle,
     * so the ring hole keeps its old size until one of them runs.
     */
    public void setRingWidth(int ringWidth) {
        this.RingWidth = dp2px(getContext(), ringWidth);
        invalidate();

    }

    public int getRingWidth() {
        return this.RingWidth;
    }

    /**
     * The paint colour set here is replaced in onDraw while markAutoColor is on.
     */
    public void setMarkBackground(int colorMarkFill) {
        this.colorMarkFill = colorMarkFill;
        paintSelecter.setColor(this.colorMarkFill);
        invalidate();
    }

    /**
     * Color objects convert to ARGB only from API 26; on older versions this call does nothing.
     */
    public void setMarkBackground(Color colorMarkFill) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setMarkBackground(colorMarkFill.toArgb());
        }

    }

    public void setMarkBackground(String colorMarkFill) {
        try {
            setMarkBackground(Color.parseColor(colorMarkFill));
        } catch (Exception e) {
            Log.e("setSelecterBackground", e.getMessage());
        }
    }

    public int getMarkBackground() {
        return colorMarkFill;
    }

    public void setMarkStrokeColor(int colorMarkStroke) {
        this.colorMarkStroke = colorMarkStroke;
        paintSelecterStroke.setColor(this.colorMarkStroke);
        invalidate();
    }

    public void setMarkStrokeColor(Color colorMarkStroke) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setMarkStrokeColor(colorMarkStroke.toArgb());
        }

    }

    public void setMarkStrokeColor(String colorMarkStroke) {
        try {
            setMarkStrokeColor(Color.parseColor(colorMarkStroke));
        } catch (Exception e) {
            Log.e("setSelecterStroke", e.getMessage());
        }
    }

    public int getMarkStrokeColor() {
        return colorMarkStroke;
    }

    public void setMarkStroke(boolean markStroke) {
        this.markStroke = markStroke;
        invalidate();
    }

    public boolean isMarkStroke() {
        return this.markStroke;
    }

    /**
     * Repeats the onMeasure geometry from the width and height it stored, since switching to or
     * from an outer style changes the reserved margin; before the first measure those sizes are
     * zero, and the next onMeasure recomputes everything.
     */
    public void setColorPickerStyle(PickerStyle colorPickerStyle) {
        this.colorPickerStyle = colorPickerStyle;

        //设置padding值
        int paddingStart = 0, paddingEnd = 0, paddingTop = 0, paddingBottom = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paddingStart = getPaddingStart() == 0 ? getPaddingLeft() + 4 : getPaddingStart() + 4;
            paddingEnd = getPaddingEnd() == 0 ? getPaddingRight() + 4 : getPaddingEnd() + 4;
        } else {
            paddingStart = getPaddingLeft() + 4;
            paddingEnd = getPaddingRight() + 4;
        }
        paddingTop = getPaddingTop() + 4;
        paddingBottom = getPaddingBottom() + 4;

        if (this.colorPickerStyle == PickerStyle.MARK_RING_OUTER || this.colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
            paddingStart += RingWidth / 2;
            paddingEnd += RingWidth / 2;
            paddingTop += RingWidth / 2;
            paddingBottom += RingWidth / 2;
        }


        int layoutSize = 0;
        if (width - paddingStart - paddingEnd > height - paddingTop - paddingBottom) {
            layoutSize = height - paddingTop - paddingBottom;
        } else {
            layoutSize = width - paddingStart - paddingEnd;
        }


        circleX = paddingStart + ((this.width - paddingStart - paddingEnd) / 2);
        circleY = paddingTop + ((this.height - paddingTop - paddingBottom) / 2);
        outerRadius = layoutSize / 2;
        innerRadius = outerRadius - RingWidth;

        shader = new SweepGradient(circleX, circleY, mCircleColors, null);
        paintCircleRing.setShader(shader);

        invalidate();
    }

    public PickerStyle getColorPickerStyle() {
        return colorPickerStyle;
    }

    public void setMarkAutoColor(boolean markAutoColor) {
        this.markAutoColor = markAutoColor;
        invalidate();
    }

    public boolean isMarkAutoColor() {
        return this.markAutoColor;
    }

    /**
     * Values are clamped to 0-255 and used as the halo alpha.
     */
    public void setSpreadAlpha(int spreadAlpha) {
        if (spreadAlpha < 0) {
            spreadAlpha = 0;
        } else if (spreadAlpha > 255) {
            spreadAlpha = 255;
        }
        this.spreadAlpha = spreadAlpha;
        invalidate();
    }

    /**
     * The fraction is clamped to 0-1 and scaled, so 0.5 gives 127 after truncation.
     */
    public void setSpreadAlpha(float spreadAlpha) {
        if (spreadAlpha < 0) {
            spreadAlpha = 0;
        } else if (spreadAlpha > 1) {
            spreadAlpha = 1;
        }
        setSpreadAlpha((int) (spreadAlpha * 255f));
    }

    public int getSpreadAlpha() {
        return spreadAlpha;
    }

    /**
     * The argument is in dp and is stored in pixels, the unit the stroke paint expects.
     */
    public void setMarkStrokeWidth(int markStrokeWidth) {
        this.markStrokeWidth = dp2px(getContext(), markStrokeWidth);
        paintSelecterStroke.setStrokeWidth(this.markStrokeWidth);
        invalidate();
    }

    public int getMarkStrokeWidth() {
        return markStrokeWidth;
    }

    /**
     * 中心图片
     *
     * @param bitmap setImageBitmap
     */
    public void setCenterImageBitmap(Bitmap bitmap) {
        this.centerBitmap = bitmap;
        invalidate();
    }

    /**
     * The drawable is converted through DrawableToBitmap, so non-bitmap drawables are rendered at
     * their intrinsic size.
     */
    public void setCenterImageDrawable(Drawable drawable) {
        setCenterImageBitmap(DrawableToBitmap(drawable));
    }

    public void setCenterImageResource(int resId) {
        setCenterImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * The icon's drawable is cast to BitmapDrawable; on versions before API 23 nothing happens.
     */
    public void setImageIcon(Icon icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setCenterImageBitmap(((BitmapDrawable) (icon.loadDrawable(getContext()))).getBitmap());
        }
    }

    /**
     * A failed read is logged and leaves the current image unchanged.
     */
    public void setCenterImageURI(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContext().getContentResolver(), uri);
            setCenterImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    public Bitmap getCenterImageBitmap() {
        return centerBitmap;
    }

    /**
     * Expects 0-255; the alpha is applied through the tint paint, so it shows only while tinting
     * is on.
     */
    public void setCenterImageAlpha(int centerImageAlpha) {
        this.centerImageAlpha = centerImageAlpha;
        centerBitmapPaint.setAlpha(this.centerImageAlpha);
        invalidate();
    }

    public float getCenterImageAlpha() {
        return this.centerImageAlpha;
    }


    /**
     * Code-driven changes reach the checked listener with fromUser false.
     */
    public void setChecked(boolean isChecked) {
        setChecked(isChecked, false);
        invalidate();
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * 设置图片的颜色过滤
     *
     * @param tint
     */
    public void setTintColor(int tint) {
        // SRC_IN keeps the image's alpha and replaces its colours with the tint; setting a colour
        // also turns tinting on.
        this.tintColor = tint;
        centerBitmapPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        isTint = true;
        invalidate();
    }

    /**
     * A null Color turns tinting off; below API 26 the call does nothing.
     */
    public void setTintColor(Color tint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tint != null) {
                setTintColor(tint.toArgb());
            } else {
                isTint = false;
                invalidate();
            }
        }
    }

    /**
     * A string that cannot be parsed is logged and turns tinting off instead of keeping the
     * previous tint.
     */
    public void setTintColor(String tint) {
        try {
            setTintColor(Color.parseColor(tint));
        } catch (Exception e) {
            Log.e("setTintColor", e.getMessage());
            isTint = false;
            invalidate();
        }
    }

    public int getTintColor() {
        return this.tintColor;
    }

    /**
     * An array of two or more colours makes onDraw fill the centre image with a diagonal gradient;
     * null or a single colour falls back to the single tint.
     */
    public void setTintArrayColor(int[] gradientArrayColor) {


        tintArrayColor = gradientArrayColor;

        invalidate();
    }

    private int[] tintArrayColor;

    public int[] getTintArrayColor() {
        return this.tintArrayColor;
    }

    /**
     * Moves the angle to the colour's hue in the same way as the constructor; saturation and value
     * are kept in currentColor but do not affect the mark position.
     */
    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;

        float[] mColorhsv = new float[3];
        ColorUnit.colorToHSV(this.currentColor, mColorhsv);
        angle = mColorhsv[0] + 90;
        if (angle > 360) {
            angle -= 360;
        }
        isFromUser = false;
        invalidate();
    }

    public void setCurrentColor(Color color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setCurrentColor(color.toArgb());
    }

    public void setCurrentColor(String color) {
        try {
            setCurrentColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e("setCurrentColor", e.getMessage());
        }
    }

    /**
     * The array is converted through ColorUnit and then handled like an int colour.
     */
    public void setCurrentColor(float[] hsv) {
        setCurrentColor(ColorUnit.HSVToColor(hsv));
    }

    public void setCurrentColor(float a, float b, float c) {
        setCurrentColor(ColorUnit.HSVToColor(a, b, c));
    }


    public int getCurrentColor() {
        return this.currentColor;
    }

    /**
     * The decoded bitmap is copied to a mutable ARGB_8888 bitmap because addGradient draws into it
     * with a Canvas.
     */
    public Bitmap getGradientBitmap(int resId, int[] colorSet) {


        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId).copy(Bitmap.Config.ARGB_8888, true);

        return addGradient(bitmap, colorSet);

    }

    public Bitmap getGradientBitmap(Bitmap bitmap, int[] colorSet) {


        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        return addGradient(bitmap, colorSet);

    }

    /**
     * Builds the paints from the attribute values read in the constructor; the ring paint gets its
     * shader later in onMeasure.
     */
    private void init() {
        paintCircleRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircleRing.setAntiAlias(true);
        paintCircleRing.setStyle(Paint.Style.FILL);//设置填充样式
        paintSelecter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSelecter.setColor(colorMarkFill);
        paintSelecter.setAntiAlias(true);
        paintSelecter.setStrokeWidth(10);
        paintSelecterStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSelecterStroke.setColor(colorMarkStroke);
        paintSelecterStroke.setStyle(Paint.Style.STROKE);//设置描边样式
        paintSelecterStroke.setStrokeWidth(markStrokeWidth);

        //中点小圆
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setAntiAlias(true);
        centerPaint.setStrokeWidth(CENTER_CIRCLE_WIDTH);

        //中点图片

        centerBitmapPaint = new Paint();
        centerBitmapPaint.setStyle(Paint.Style.STROKE);//设置描边样式
        centerBitmapPaint.setAlpha(centerImageAlpha);
        // The tint filter is always set on the paint; isTint decides in onDraw whether the paint
        // is used at all.
        centerBitmapPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Truncates toward zero, so fractional pixel results lose their remainder.
     */
    private static int dp2px(Context context, float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    //通过已知的角度计算标记的位置
    private void setInitMarkToXY(float angle) {
        // sin gives x and minus cos gives y because the angle runs clockwise from the top; the
        // radius places the mark in the middle of the band.
        markPointX = ((float) (circleX + (outerRadius - RingWidth / 2) * Math.sin(angle * Math.PI / 180)));

        markPointY = ((float) (circleY - (outerRadius - RingWidth / 2) * Math.cos(angle * Math.PI / 180)));

        isFromUser = false;
    }

    //判断触摸点是否在标记点附近
    private boolean isMarkPointRange(float x, float y) {


        // Returns whether the touch lies within a radius of the current mark position.
        float a = (x - markPointX);
        float b = (y - markPointY);


        float c = (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));

        //判断按下的位置与标记点的距离是否在允许范围内
        boolean isRange = false;
        // The slack is 100 px beyond half the ring width for the small mark, and beyond a full
        // ring width for the larger outer-style mark.
        if (colorPickerStyle == PickerStyle.MARK_RING_INNER || colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
            if (c <= RingWidth / 2 + 100) {
                isRange = true;
            }
        } else {
            if (c <= RingWidth + 100) {
                isRange = true;
            }
        }


        return isRange;
    }

    /**
     * Tests against innerRadius / 2, the radius of the drawn centre disk; the 20 px glow outside
     * it does not count.
     */
    private boolean isCenterButton(float x, float y) {


        float a = (x - circleX);
        float b = (y - circleY);


        float c = (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));

        //判断按下的位置是否在中点圆内
        boolean isRange = false;
        // The ring band starts at innerRadius, so a point cannot be both on the centre disk and on
        // the ring.
        if (c <= innerRadius / 2) {
            isRange = true;

        }


        return isRange;
    }

    //判断触度点是否在内外圈的范围内
    private boolean isPointRange(float x, float y) {


        // Accepts points from the inner edge out to 100 px past the outer edge.
        float a = (x - circleX);
        float b = (y - circleY);


        float c = (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));

        //判断按下的位置是否在环内
        boolean isRange = false;
        // There is no inner slack, so a press just inside the hole does not start a ring gesture.
        if (c >= innerRadius && c <= outerRadius + 100) {
            isRange = true;

        }


        return isRange;
    }

    //当手指在标记点按下时，标记点跟随移动
    private void setAngle(float x, float y) {
        // These outer-radius coordinates last only until the next onDraw, which places the mark in
        // the middle of the band again.
        markPointX = ((float) (circleX + (outerRadius) * Math.cos(Math.atan2((x - circleX), (circleY - y)) - Math.PI / 2)));
        markPointY = ((float) (circleY + (outerRadius) * Math.sin(Math.atan2((x - circleX), (circleY - y)) - Math.PI / 2)));

        // atan2 with the x offset first and the flipped y offset second measures clockwise from
        // the top; a touch straight right of the centre gives 90, a touch straight below gives
        // 180.
        float angle = (float) (Math.toDegrees(Math.atan2((x - circleX), (circleY - y))) + 360);
        angle %= 360;
        if (angle < 0) angle += 2 * Math.PI;
        // Rounding snaps the mark to whole degrees, so listeners see integer angles.
        this.angle = Math.round(angle);

        invalidate();

    }

    //选中状态的改变
    private void setChecked(boolean isChecked, boolean fromUser) {
        // Stores the state and notifies the checked listener; callers trigger the redraw.
        this.checked = isChecked;
        if (onCheckedChangeListener != null)
            onCheckedChangeListener.onCheckedChanged(this, isChecked, fromUser);

    }


    //计算环需要颜色的渐变过度
    private int interpCircleColor(int colors[], float angle) {
        // Shift the angle so that 90 degrees maps to the first color,
        // then find the two neighbouring colors and the fraction between them.
        angle -= 90;
        angle = angle < 0 ? angle + 360f : angle;
        // An angle of 180 shifts to 90, so p is 90 * 6 / 360 = 1.5: stop 1 (yellow) and stop 2
        // (green) mixed half and half, giving 0xFF80FF00.
        float p = angle * (colors.length - 1) / 360f;
        int p0 = (int) p;
        p -= p0;

        // For shifted angles from 0 up to but not including 360, p0 is at most 5, so p0 + 1 stays
        // within the seven stops.
        int c0 = colors[p0];
        int c1 = colors[p0 + 1];

        // Each channel is interpolated on its own and shifted back into its ARGB byte.
        int r = ave(Color.alpha(c0), Color.alpha(c1), p) << 24 |
                ave(Color.red(c0), Color.red(c1), p) << 16 |
                ave(Color.green(c0), Color.green(c1), p) << 8 |
                ave(Color.blue(c0), Color.blue(c1), p);

        return r;
    }

    /**
     * Linear mix from s toward e by fraction p; Math.round rounds half up, so 255 to 0 at 0.5
     * gives 128.
     */
    private int ave(int s, int e, float p) {
        return s + Math.round(p * (e - s));
    }

    /**
     * 用渐变色填充图片
     *
     * @param bitmap
     * @param colorSet
     * @return
     */


    private Bitmap addGradient(Bitmap bitmap, int[] colorSet) {
        // LinearGradient needs at least two colours, so an empty or null set is replaced by a
        // fixed pair and a single colour is doubled.
        if (colorSet == null || colorSet.length == 0) {
            colorSet = new int[]{Color.parseColor("#ff9900"), Color.parseColor("#ff9900")};
        } else if (colorSet.length == 1) {
            colorSet = new int[]{colorSet[0], colorSet[0]};
        }
        // The gradient runs diagonally from the top-left corner to the bottom-right, and SRC_IN
        // paints it only where the bitmap already has alpha, keeping the image's shape.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // 线性渐变
        paint.setShader(new LinearGradient(0, 0, width, height, colorSet, null, Shader.TileMode.CLAMP));
        // 颜色叠加模式：SRC_IN
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }


    /**
     * Bitmap drawables return their own bitmap; any other drawable fails the cast and is rendered
     * into a new bitmap.
     */
    private Bitmap DrawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        BitmapDrawable bitmapDrawable = null;
        try {
            bitmapDrawable = (BitmapDrawable) drawable;
        } catch (Exception e) {
            e.printStackTrace();
            bitmapDrawable = null;
        }
        if (bitmapDrawable != null) {
            return bitmapDrawable.getBitmap();
        }

        // The new bitmap takes the drawable's intrinsic size, so the image keeps the resolution it
        // declares.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, which has no alpha channel; anything with transparency
        // gets ARGB_8888.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;

    }

    /**
     * mutate gives this view its own drawable state, so setting bounds while rendering does not
     * change other users of the same resource.
     */
    private Bitmap VectorDrawableToBitmap(int imageID) {
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), imageID)).mutate();
        return DrawableToBitmap(wrappedDrawable);
    }

    public void setCenterCircleWidth(int w) {
        Log.e(" = = =  ", "setCenterCircleWidth: " + w);
        if (w > 720) cRadius = 40;
        else cRadius = 30;
        invalidate();
    }

}

package com.qh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.xiaoyu.hlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is 400 x 400 px at mdpi: in the inner style its ring runs from radius 146 to 196
 * around (200, 200), the mark sits at radius 171 and the centre disc has radius 73.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingColorPickerTest {

    private static final int GREEN = 0xFF00FF00;
    private static final int CYAN = 0xFF00FFFF;

    private final List<String> events = new ArrayList<>();

    private RingColorPicker picker(AttributeSet attrs) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RingColorPicker picker = new RingColorPicker(activity, attrs);
        activity.setContentView(picker, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private RingColorPicker picker() {
        return picker(null);
    }

    private static Bitmap draw(RingColorPicker picker) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(RingColorPicker picker, int action, float x, float y) {
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A point at the given view angle (0 at the top, clockwise) and radius from the centre. */
    private static float[] at(float angle, float radius) {
        double a = Math.toRadians(angle);
        return new float[]{(float) (200 + radius * Math.sin(a)), (float) (200 - radius * Math.cos(a))};
    }

    private static void tap(RingColorPicker picker, float[] p) {
        touch(picker, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(picker, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    private void listen(RingColorPicker picker) {
        picker.setOnRingColorPickerChangeListener(new RingColorPicker.OnRingColorPickerChangeListener() {
            @Override
            public void onChangeListener(RingColorPicker p, float angle, boolean fromUser, boolean isStop, boolean isChecked) {
                events.add("change " + angle + (isStop ? " stop" : " fromUser=" + fromUser) + " checked=" + isChecked);
            }

            @Override
            public void onStartTrackingTouch(RingColorPicker p) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(RingColorPicker p) {
                events.add("stop");
            }
        });
        picker.setOnCheckedChangeListener((p, isChecked, fromUser) -> events.add("checked " + isChecked + " fromUser=" + fromUser));
        picker.setOnClickListener(v -> events.add("click"));
    }

    @Test
    public void layoutAttributesAreRead() {
        RingColorPicker picker = picker(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.angle, "45")
                .addAttribute(R.attr.centerImageAlpha, "100")
                .addAttribute(R.attr.checked, "false")
                .addAttribute(R.attr.colorPickerStyle, "MARK_RING_DOWN_OUTER")
                .addAttribute(R.attr.currentColor, "#00FF00")
                .addAttribute(R.attr.markAutoColor, "false")
                .addAttribute(R.attr.markStroke, "true")
                .addAttribute(R.attr.markBackground, "#FF112233")
                .addAttribute(R.attr.markStrokeColor, "#FF445566")
                .addAttribute(R.attr.markStrokeWidth, "7dp")
                .addAttribute(R.attr.ringWidth, "30dp")
                .addAttribute(R.attr.spreadAlpha, "200")
                .addAttribute(R.attr.centerImage, "@android:drawable/ic_menu_add")
                .addAttribute(R.attr.tintColor, "#FFCC0000")
                .build());
        assertEquals(100, picker.getCenterImageAlpha(), 0);
        assertFalse(picker.isChecked());
        assertEquals(RingColorPicker.PickerStyle.MARK_RING_DOWN_OUTER, picker.getColorPickerStyle());
        assertEquals(GREEN, picker.getCurrentColor());
        assertEquals(210, picker.getAngle(), 0);
        assertFalse(picker.isMarkAutoColor());
        assertTrue(picker.isMarkStroke());
        assertEquals(0xFF112233, picker.getMarkBackground());
        assertEquals(0xFF445566, picker.getMarkStrokeColor());
        assertEquals(7, picker.getMarkStrokeWidth());
        assertEquals(30, picker.getRingWidth());
        assertEquals(200, picker.getSpreadAlpha());
        assertTrue(picker.getCenterImageBitmap().getWidth() > 0);
        assertEquals(0xFFCC0000, picker.getTintColor());
    }

    @Test
    public void attributeRules() {
        RingColorPicker angleOnly = picker(Robolectric.buildAttributeSet().addAttribute(R.attr.angle, "270").build());
        assertEquals(270, angleOnly.getAngle(), 0);
        assertEquals(CYAN, angleOnly.getCurrentColor());
        assertEquals(RingColorPicker.PickerStyle.MARK_RING_INNER, angleOnly.getColorPickerStyle());
        RingColorPicker outer = picker(Robolectric.buildAttributeSet().addAttribute(R.attr.colorPickerStyle, "MARK_RING_OUTER").build());
        assertEquals(RingColorPicker.PickerStyle.MARK_RING_OUTER, outer.getColorPickerStyle());
    }

    @Test
    public void drawsRingMarkAndCentreDisc() {
        RingColorPicker picker = picker();
        picker.setCurrentColor(GREEN);
        Bitmap checked = draw(picker);
        assertColor(0xFFFF0000, pixel(checked, at(90, 171)));
        assertColor(GREEN, pixel(checked, at(210, 171)));
        assertColor(GREEN, checked.getPixel(200, 200));
        assertColor(Color.WHITE, checked.getPixel(273, 200));
        assertTrue(Color.alpha(checked.getPixel(280, 200)) > 0);
        picker.setChecked(false);
        Bitmap unchecked = draw(picker);
        assertColor(0xFF888888, unchecked.getPixel(200, 200));
        assertEquals(0, unchecked.getPixel(280, 200));
    }

    @Test
    public void markFillAndDownOuterHalo() {
        RingColorPicker inner = picker();
        inner.setMarkAutoColor(false);
        inner.setMarkBackground(Color.BLACK);
        assertColor(Color.BLACK, pixel(draw(inner), at(0, 171)));

        RingColorPicker downOuter = picker(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.colorPickerStyle, "MARK_RING_DOWN_OUTER").build());
        // The outer edge is at radius 171, the mark at 146; the halo reaches 50 px around it.
        float[] mark = at(0, 146);
        float[] beyondRing = at(0, 185);
        touch(downOuter, MotionEvent.ACTION_DOWN, mark[0], mark[1]);
        assertTrue(Color.alpha(pixel(draw(downOuter), beyondRing)) > 0);
        downOuter.setSpreadAlpha(0);
        assertEquals(0, pixel(draw(downOuter), beyondRing));
        downOuter.setSpreadAlpha(255);
        touch(downOuter, MotionEvent.ACTION_UP, mark[0], mark[1]);
        assertEquals(0, pixel(draw(downOuter), beyondRing));
    }

    @Test
    public void pickingOnTheRingByTouch() {
        RingColorPicker picker = picker();
        listen(picker);
        float[] down = at(180, 171);
        float[] nearMark = at(185, 171);
        float[] move = at(270, 171);
        touch(picker, MotionEvent.ACTION_DOWN, down[0], down[1]);
        assertEquals(180, picker.getAngle(), 0);
        touch(picker, MotionEvent.ACTION_MOVE, nearMark[0], nearMark[1]);
        touch(picker, MotionEvent.ACTION_MOVE, move[0], move[1]);
        assertEquals(270, picker.getAngle(), 0);
        assertEquals(CYAN, picker.getCurrentColor());
        touch(picker, MotionEvent.ACTION_UP, move[0], move[1]);
        assertEquals(List.of("start", "change 180.0 fromUser=true checked=true", "change 270.0 fromUser=true checked=true", "stop",
                "change 270.0 stop checked=true"), events);
    }

    @Test
    public void tapOnTheCentreToggles() {
        RingColorPicker picker = picker();
        listen(picker);
        tap(picker, new float[]{200, 200});
        assertFalse(picker.isChecked());
        assertEquals(List.of("checked false fromUser=true", "click"), events);
        // A gesture on the ring before it leaves no tracking state for the next tap.
        tap(picker, at(180, 171));
        events.clear();
        tap(picker, new float[]{200, 200});
        assertEquals(List.of("checked true fromUser=true", "click"), events);
    }

    @Test
    public void longPressOnTheCentre() throws InterruptedException {
        RingColorPicker picker = picker();
        listen(picker);
        picker.setOnLongClickListener(v -> events.add("long click on " + Thread.currentThread().getName()));
        String uiThread = Thread.currentThread().getName();
        // A press that a parent cancels fires no long click.
        touch(picker, MotionEvent.ACTION_DOWN, 200, 200);
        touch(picker, MotionEvent.ACTION_CANCEL, 200, 200);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        touch(picker, MotionEvent.ACTION_DOWN, 200, 200);
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        touch(picker, MotionEvent.ACTION_UP, 200, 200);
        assertTrue(events.contains("long click on " + uiThread));
        assertTrue(picker.isChecked());
        assertFalse(events.contains("click"));
    }

    @Test
    public void setCurrentColorPutsTheMarkOnThatColour() {
        RingColorPicker picker = picker();
        picker.setCurrentColor(120f, 1f, 1f);
        assertEquals(GREEN, picker.getCurrentColor());
        assertEquals(210, picker.getAngle(), 0);
        // A tap on the mark leaves the colour that the ring has there.
        tap(picker, at(picker.getAngle(), 171));
        assertEquals(GREEN, picker.getCurrentColor());
        picker.setCurrentColor(new float[]{180f, 1f, 1f});
        assertEquals(CYAN, picker.getCurrentColor());
        picker.setCurrentColor("#0000FF");
        assertEquals(330, picker.getAngle(), 0);
        picker.setCurrentColor(Color.valueOf(Color.RED));
        assertEquals(90, picker.getAngle(), 0);
    }

    @Test
    public void setAngleMovesTheMark() {
        RingColorPicker picker = picker();
        picker.setMarkAutoColor(false);
        picker.setMarkBackground(Color.BLACK);
        picker.setAngle(210);
        assertEquals(210, picker.getAngle(), 0);
        Bitmap bitmap = draw(picker);
        assertColor(Color.BLACK, pixel(bitmap, at(210, 171)));
        assertColor(0xFF8000FF, pixel(bitmap, at(0, 171)));
    }

    @Test
    public void setCheckedIsNotFromUser() {
        RingColorPicker picker = picker();
        listen(picker);
        picker.setChecked(false);
        assertFalse(picker.isChecked());
        assertEquals(List.of("checked false fromUser=false"), events);
    }

    @Test
    public void markLook() {
        RingColorPicker picker = picker();
        picker.setColorPickerStyle(RingColorPicker.PickerStyle.MARK_RING_OUTER);
        picker.setMarkBackground("#000000");
        picker.setMarkStrokeColor(Color.valueOf(Color.WHITE));
        picker.setMarkStrokeWidth(4);
        picker.setMarkStroke(true);
        // The outer style: the ring runs from radius 121 to 171, a mark of radius 50 sits at 146.
        float[] markBeyondRing = at(0, 185);
        assertColor(0xFF8000FF, pixel(draw(picker), markBeyondRing));
        picker.setMarkAutoColor(false);
        Bitmap bitmap = draw(picker);
        assertColor(Color.BLACK, pixel(bitmap, markBeyondRing));
        assertColor(Color.WHITE, pixel(bitmap, at(0, 194)));
        picker.setRingWidth(30);
        picker.setColorPickerStyle(RingColorPicker.PickerStyle.MARK_RING_INNER);
        // The ring now runs from radius 166 to 196.
        assertEquals(0, pixel(draw(picker), at(180, 160)));
    }

    @Test
    public void spreadAlphaIsClamped() {
        RingColorPicker picker = picker();
        picker.setSpreadAlpha(300);
        assertEquals(255, picker.getSpreadAlpha());
        picker.setSpreadAlpha(-1);
        assertEquals(0, picker.getSpreadAlpha());
        picker.setSpreadAlpha(0.5f);
        assertEquals(127, picker.getSpreadAlpha());
        picker.setSpreadAlpha(2f);
        assertEquals(255, picker.getSpreadAlpha());
    }

    @Test
    public void colourStringsThatDoNotParse() {
        RingColorPicker picker = picker();
        picker.setCurrentColor(GREEN);
        picker.setCurrentColor("nope");
        assertEquals(GREEN, picker.getCurrentColor());
        picker.setMarkBackground("nope");
        assertEquals(0xAFFFFFFF, picker.getMarkBackground());
        picker.setMarkStrokeColor("nope");
        assertEquals(0xAFFFFFFF, picker.getMarkStrokeColor());
        picker.setCenterImageBitmap(solid(Color.BLUE));
        picker.setTintColor(Color.RED);
        assertColor(Color.RED, draw(picker).getPixel(200, 200));
        picker.setTintColor("nope");
        assertColor(Color.BLUE, draw(picker).getPixel(200, 200));
    }

    @Test
    public void centreImage() {
        RingColorPicker picker = picker();
        picker.setCurrentColor(Color.BLACK);
        picker.setCenterImageBitmap(solid(Color.BLUE));
        picker.setTintColor("#FF0000");
        picker.setCenterImageAlpha(128);
        assertColor(0xFF800000, draw(picker).getPixel(200, 200));
        picker.setTintArrayColor(new int[]{Color.YELLOW, Color.YELLOW});
        assertColor(Color.YELLOW, draw(picker).getPixel(200, 200));
        assertColor(Color.CYAN, picker.getGradientBitmap(solid(Color.BLUE), new int[]{Color.CYAN}).getPixel(5, 5));
        assertTrue(picker.getGradientBitmap(android.R.drawable.ic_menu_add, new int[]{Color.RED, Color.BLUE}).getWidth() > 0);

        picker.setCenterImageDrawable(new BitmapDrawable(picker.getResources(), solid(Color.GREEN)));
        assertColor(Color.GREEN, picker.getCenterImageBitmap().getPixel(5, 5));
        picker.setImageIcon(Icon.createWithBitmap(solid(Color.RED)));
        assertColor(Color.RED, picker.getCenterImageBitmap().getPixel(5, 5));
        picker.setCenterImageResource(android.R.drawable.ic_menu_add);
        assertTrue(picker.getCenterImageBitmap().getWidth() > 10);
        // Robolectric's MediaStore hands back a blank bitmap of its own for any URI.
        Bitmap resource = picker.getCenterImageBitmap();
        picker.setCenterImageURI(Uri.parse("content://media/external/images/media/1"));
        assertNotSame(resource, picker.getCenterImageBitmap());
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int pixel(Bitmap bitmap, float[] p) {
        return bitmap.getPixel((int) p[0], (int) p[1]);
    }

    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        assertEquals(message, Color.alpha(expected), Color.alpha(actual), 4);
        assertEquals(message, Color.red(expected), Color.red(actual), 4);
        assertEquals(message, Color.green(expected), Color.green(actual), 4);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 4);
    }
}

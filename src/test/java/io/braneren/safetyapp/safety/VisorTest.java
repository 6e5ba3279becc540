/*
 * Checks that the image viewer Visor zooms and pans its TouchImageView: it loads an image from the
 * test server, sends hand-built touchscreen MotionEvents through touch, and reads the view's image
 * matrix through matrix. A two-finger spread must raise the scale above 1, and a later one-finger
 * drag must shift the translation by exactly the drag distance at the same scale.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import io.braneren.safetyapp.safety.helpers.TouchImageView;

import org.junit.Test;

import braneren.safetyapp.safety.R;

public class VisorTest extends AppTest {

    @Test
    public void pinchZoomsTheImageAndOneFingerMovesIt() {
        loginAna();
        Visor visor = start(Visor.class,
                new Intent().putExtra("IMG_URL", "http://localhost:" + server.port() + "/images/hazard1.jpg"));
        TouchImageView image = visor.findViewById(R.id.grande);
        // Waits until a drawable is set before reading the matrix, which starts at scale 1.
        await(() -> image.getDrawable() != null);
        assertEquals(1f, matrix(image)[Matrix.MSCALE_X], 0.001f);

        long down = SystemClock.uptimeMillis();
        touch(image, down, MotionEvent.ACTION_DOWN, 140, 140);
        // The second finger, pointer index 1 in the action's index bits, lands at (180, 140), so
        // the two fingers start 40 apart around x = 160.
        touch(image, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 140, 180, 140);
        // The fingers move out symmetrically about x = 160, to 120, 200, 260 and then 300 apart.
        for (int half : new int[] {60, 100, 130, 150}) {
            touch(image, down, MotionEvent.ACTION_MOVE, 160 - half, 140, 160 + half, 140);
        }
        touch(image, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 140, 310, 140);
        touch(image, down, MotionEvent.ACTION_UP, 10, 140);
        float scale = matrix(image)[Matrix.MSCALE_X];
        assertTrue("scale " + scale, scale > 1f);

        float[] before = matrix(image);
        down = SystemClock.uptimeMillis();
        // A drag from (100, 100) to (150, 180) is (+50, +80), and the translation must move by the
        // same amounts.
        touch(image, down, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, down, MotionEvent.ACTION_MOVE, 150, 180);
        touch(image, down, MotionEvent.ACTION_UP, 150, 180);
        float[] after = matrix(image);
        assertEquals(before[Matrix.MTRANS_X] + 50, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 80, after[Matrix.MTRANS_Y], 0.01f);
        assertEquals(scale, after[Matrix.MSCALE_X], 0.001f);
    }

    private static float[] matrix(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    /** Sends one touch event with a finger at each (x, y) pair of xy. */
    private static void touch(View view, long downTime, int action, float... xy) {
        // Pointer ids equal their index, matching the index given in POINTER_DOWN and POINTER_UP
        // actions; an odd trailing value in xy is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

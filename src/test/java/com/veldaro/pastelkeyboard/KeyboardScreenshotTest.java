/*
 * Brings the keyboard up on a plain text field through KeyboardHost, taps shift and types, then
 * draws the keyboard window into a bitmap and writes it to a PNG file. Native graphics mode and
 * the fixed screen qualifiers make the drawing real and give it a set size.
 */
package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.View;

import com.veldaro.testing.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The keyboard brought up on a text field, drawn into target/keyboard.png. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyboardScreenshotTest {

    @Test
    public void keyboardOnATextField() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.type("hi");

        View window = host.window();
        // The bitmap takes the window's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/keyboard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Checks only that bytes were written, not what the picture shows.
        assertTrue(png.length() > 0);
    }
}

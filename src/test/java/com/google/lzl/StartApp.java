/*
 * Walks the app from its first screen for as long as follow finds a next one, printing each
 * screen's class and texts. The loop ends only when follow throws AssertionError, which is taken
 * to mean there are no more screens. The screenshot is drawn from whatever current is at that
 * point. The NATIVE graphics mode is what makes the drawn bitmap hold real pixels.
 */
package com.google.lzl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.lzl.activity.LoadingAct;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start command (not part of the test suite): launches LoadingAct, follows each screen the app opens,
 *  prints it with its visible texts, and writes a screenshot of the last one to target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void run() throws Exception {
        launch(LoadingAct.class, new Intent());
        print();
        try {
            while (true) {
                follow(null);
                print();
            }
        } catch (AssertionError noMoreScreens) {
            View root = current.getWindow().getDecorView();
            // ARGB_8888 at the decor view's own size; a view not yet laid out would have width or
            // height 0 here.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot of " + current.getClass().getSimpleName() + ": target/screen.png");
        }
    }

    private void print() {
        System.out.println("screen: " + current.getClass().getSimpleName() + " " + texts(current.getWindow().getDecorView()));
    }
}

package com.zenbeza.storyofend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would (see AppHarness): Splash syncs the sample catalogue and opens
 * MainActivity, whose tabs and categories are printed and whose screen is saved as
 * target/main-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        MainActivity main = openMain();
        for (int i = 0; i < main.mPager.getAdapter().getCount(); i++) {
            System.out.println("tab: " + main.mPager.getAdapter().getPageTitle(i));
        }
        GridView grid = main.findViewById(R.id.sounds_gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("category: " + ((TextView) grid.getChildAt(i).findViewById(R.id.grid_lib_text)).getText());
        }
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package live.livetoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import totoserver.TotoServer;

/** README's start: the app against the server replacement, as a user first opens it on a new device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TotoServer server = TotoServer.start(0);
        try {
            MainActivity main = AppRun.start(server);
            AppRun.acceptDisclaimer();
            AppRun.pass(60);
            ResultActivity results = TotoData.resultActivity;
            // a new device is unpaid: the premium panel stands in place of the draw
            System.out.println("Draw:    " + results.dateText.getText());
            System.out.println("Shown:   " + ((TextView) results.loadingPanel.getChildAt(0)).getText());
            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }
}

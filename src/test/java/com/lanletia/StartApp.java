package com.lanletia;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the jobs API stand-in with its
 * own data file, launches the app as a new user, chooses an office (-Dlanletia.office, else the
 * first), prints each screen's visible texts and writes target/screen.png of the job list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        startServer("stubs/server/data/jobs.json");
        final MainActivity main = launch();
        final View window = main.getWindow().getDecorView();
        waitUntil("the office picker", new Callable<Boolean>() {
            public Boolean call() {
                return offices() != null && offices().getChildCount() > 0;
            }
        });
        print("Office picker", texts(window));
        pickOffice(System.getProperty("lanletia.office", ""));
        // The yes/no dialog ("only this state's jobs"), then the contact-permission dialog.
        for (final int button : new int[]{R.id.tv_yes, R.id.tv_no_thanks}) {
            waitUntil("a dialog", new Callable<Boolean>() {
                public Boolean call() {
                    return dialog() != null && dialog().findViewById(button) != null;
                }
            });
            print("Dialog", texts(dialog().getWindow().getDecorView()));
            click(button);
        }

        waitUntil("the job list", new Callable<Boolean>() {
            public Boolean call() {
                TextView t = main.findViewById(R.id.tv_job_update);
                RecyclerView list = main.findViewById(R.id.recyclerView);
                return t != null && t.getText().toString().contains("Jobs - Last updated")
                        && list != null && list.getChildCount() > 0;
            }
        });
        print("Job list", texts(window));
        // The first visit shows an onboarding overlay; a tap closes it, as a user would.
        if (MainActivity.frameOnBoard.isShown()) {
            MainActivity.frameOnBoard.performClick();
            waitUntil("the overlay to close", new Callable<Boolean>() {
                public Boolean call() {
                    return !MainActivity.frameOnBoard.isShown();
                }
            });
            print("Job list", texts(window));
        }

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }

    private static void print(String screen, List<String> texts) {
        System.out.println("== " + screen);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }
}

package com.brivetix.connectfour.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivetix.connectfour.AppTest;
import com.brivetix.connectfour.MenuFragment;
import com.brivetix.connectfour.R;
import com.brivetix.connectfour.models.GameState;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone, which is not rebuilt: boots MainActivity under Robolectric, takes one
 * action a line from standard input (level N, tap C, ok, nope, back, sounds, quit), lets the app
 * settle, prints in words what the screen shows and draws it into screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device extends AppTest {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves a thread running that would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws IOException {
        show();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+");
            System.out.println("> " + line.trim());
            try {
                act(words[0], words.length > 1 ? Integer.parseInt(words[1]) : 0);
            } catch (RuntimeException e) {
                System.out.println("cannot do that here: " + e);
            }
            // A view animation starts when it is first drawn; then the chips fall, the engine
            // answers and a game-over dialog comes 1.2 s after the end.
            settle();
            draw(null);
            settleFor(1300);
            show();
        }
    }

    private void act(String action, int number) {
        switch (action) {
            case "level":
                openLevel(number);
                break;
            case "tap":
                tapColumn(number);
                break;
            case "ok":
                click(DialogAction.POSITIVE);
                break;
            case "nope":
                click(DialogAction.NEGATIVE);
                break;
            case "back":
                pressBack();
                break;
            case "sounds":
                toggleSounds();
                break;
            default:
                System.out.println("actions: level N (1-8), tap C (0-6), ok, nope, back, sounds, quit");
        }
    }

    private void show() throws IOException {
        MaterialDialog dialog = dialog();
        View screen = screen();
        draw(dialog);
        if (dialog != null) {
            System.out.println("dialog: " + dialog.getTitleView().getText() + " / " + dialog.getContentView().getText());
            for (DialogAction action : DialogAction.values()) {
                if (dialog.getActionButton(action).getVisibility() == View.VISIBLE) {
                    System.out.println("  [" + dialog.getActionButton(action).getText() + "]");
                }
            }
        } else if (screen instanceof RecyclerView) {
            RecyclerView menu = (RecyclerView) screen;
            for (int i = 0; i < menu.getChildCount(); i++) {
                View row = menu.getChildAt(i);
                System.out.println("  " + (menu.getChildAdapterPosition(row) + 1) + ". "
                        + ((TextView) row.findViewById(R.id.menu_item_text)).getText());
            }
        }
        if (screen.findViewById(R.id.board_layout) != null) {
            System.out.println(((TextView) screen.findViewById(R.id.elo_player1)).getText()
                    + "    " + ((TextView) screen.findViewById(R.id.elo_player2)).getText());
            printBoard();
        }
        System.out.println("sounds " + (PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(MenuFragment.KEY_SETTING_SOUNDS, true) ? "on" : "off"));
    }

    /** The chips as the saved board holds them: X the player's red, O the engine's yellow. */
    private void printBoard() {
        String[] cells = GameState.getInstance(activity).getBoard().split(",");
        for (int row = 0; row < 6; row++) {
            StringBuilder line = new StringBuilder("  |");
            for (int col = 0; col < 7; col++) {
                line.append(" ").append(".XO".charAt(Integer.parseInt(cells[col * 6 + row])));
            }
            System.out.println(line.append(" |"));
        }
        System.out.println("    0 1 2 3 4 5 6");
    }

    private void draw(MaterialDialog dialog) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Animations are drawn at the frame time, which only a device's window sets. An animation
        // that ends in a frame is drawn in its final place from the next frame on.
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        decor.draw(canvas);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package com.brivetix.connectfour.models;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brivetix.connectfour.R;
import com.brivetix.connectfour.events.DisplayGlowEvent;
import com.brivetix.connectfour.events.GameOverEvent;
import com.brivetix.connectfour.events.MakeMoveEvent;
import com.brivetix.connectfour.events.SetMoveEvent;
import com.brivetix.connectfour.events.UpdateAnalysisEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Single instance that runs the engine script in an off-screen WebView. The script calls back
 * through the "interface" object, and results leave as event bus posts.
 */
public class CpuEngine {
  private static CpuEngine instance = null;
  private final Context context;
  private final WebView webView;
  private GameState gameState;

  @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
  private CpuEngine(Context context) {
    webView = new WebView(context);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(new JavaScriptInterface(), "interface");
    webView.setWillNotDraw(true);

    this.context = context;
    evaluateJavascript(readEngineJs());
    gameState = GameState.getInstance(context);
  }

  public static CpuEngine getInstance(Context context) {
    // There is no locking, so calls are assumed to come from one thread. The first context is kept
    // for the instance's lifetime, and bus registration happens once.
    if (instance == null) {
      instance = new CpuEngine(context);
      EventBus.getDefault().register(instance);
    }
    return instance;
  }

  public void setComputer(int level) {
    // Below API 21 nothing is sent here. State goes to the engine with each SetMoveEvent instead.
    if (Build.VERSION.SDK_INT >= 21) {
      // The board is quoted as a JS string, and the position length too from 17 characters on, as
      // in onEvent. Example: level 3, cpuFirst true, trials 500, length "12" gives
      // setComputer(3,true,"<board>",500,12);.
      String computerCall =
          "setComputer("
              + level
              + ","
              + gameState.getCpuFirst()
              + ",\""
              + gameState.getBoard()
              + "\","
              + gameState.getMonteCarloTrials()
              + ","
              + (gameState.getPositionLength().length() >= 17
                  ? "\"" + gameState.getPositionLength() + "\""
                  : gameState.getPositionLength())
              + ");";
      evaluateJavascript(computerCall);
    }
  }

  // runs the script in the web view; before API 21 it is loaded as a base64 data page
  @TargetApi(19)
  private void evaluateJavascript(String engineStr) {
    if (Build.VERSION.SDK_INT >= 21) {
      webView.evaluateJavascript(engineStr, null);
    } else {
      try {
        // Each data page replaces the previous one and its script context, so state does not carry
        // over between calls.
        final String encodedHtml =
            Base64.encodeToString(
                ("<script>" + engineStr + "</script>").getBytes("UTF-8"), Base64.DEFAULT);
        webView.loadUrl("data:text/html;charset=utf-8;base64," + encodedHtml);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
  }

  // reads in the engine text file
  private String readEngineJs() {
    // On a read error, whatever was read so far is returned, possibly an empty string.
    InputStream resourceStream = context.getResources().openRawResource(R.raw.engine);
    Writer stringWriter = new StringWriter();

    char[] buffer = new char[1024];
    try {
      Reader reader =
          new BufferedReader(new InputStreamReader(resourceStream, "UTF-8"));
      int numberRead;
      while ((numberRead = reader.read(buffer)) != -1) {
        stringWriter.write(buffer, 0, numberRead);
      }
      reader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return stringWriter.toString();
  }

  /**
   * Below API 21 every move reloads the full engine along with the whole saved state.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SetMoveEvent event) {
    if (Build.VERSION.SDK_INT < 21) {
      String positionLength;
      // A position length of 17 or more characters is passed quoted as a string, and a shorter one
      // as a bare literal. A number literal of 17 digits may not survive as a double.
      if (gameState.getPositionLength().length() >= 17) {
        positionLength = "\"" + gameState.getPositionLength() + "\"";
      } else {
        positionLength = gameState.getPositionLength();
      }
      // The engine text comes first so that the fresh page defines setComputerAndSetMove before it
      // is called.
      String instanceJs =
          readEngineJs()
              + "setComputerAndSetMove("
              + gameState.getLevel()
              + ","
              + gameState.getCpuFirst()
              + ",\""
              + gameState.getBoard()
              + "\","
              + event.getCol()
              + ","
              + gameState.getMonteCarloTrials()
              + ","
              + positionLength
              + ");";
      evaluateJavascript(instanceJs);
    } else {
      // Calls method from already initialized engine instance
      evaluateJavascript("setMove(" + event.getCol() + ");");
    }
  }

  // callbacks invoked from the engine script
  private class JavaScriptInterface {
    // makes a move, col = column of cell being acted upon, row = row of cell
    @JavascriptInterface
    public void makeMove(String col, String row, String isAI, String isOver) {
      // Bridge methods run on a WebView background thread, so sleeping here does not block the UI.
      // MAIN-mode subscribers still receive the events on the main thread.
      try {
        // pause before posting a move that is not flagged as the AI's
        if (!Boolean.parseBoolean(isAI)) {
          Thread.sleep(650);
        }
        // MakeMoveEvent is posted before DisplayGlowEvent, so subscribers see the move first.
        EventBus.getDefault()
            .post(
                new MakeMoveEvent(
                    Integer.parseInt(col),
                    Integer.parseInt(row),
                    Boolean.parseBoolean(isAI),
                    Boolean.parseBoolean(isOver)));
        EventBus.getDefault()
            .post(new DisplayGlowEvent(Boolean.parseBoolean(isAI), Boolean.parseBoolean(isOver)));
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    @JavascriptInterface
    public void updateAnalysis(int certaintyPlayer, int certaintyPercentage) {
      EventBus.getDefault().post(new UpdateAnalysisEvent(certaintyPlayer, certaintyPercentage, false));
    }

    @JavascriptInterface
    public void gameOver(int winner, String fourConsecutive) {
      try {
        // wait one second before announcing the game result
        Thread.sleep(1000);
        EventBus.getDefault().post(new GameOverEvent(winner, fourConsecutive));
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    @JavascriptInterface
    public void setBoardState(String board) {
      // Stored in GameState so that later setComputer or setComputerAndSetMove calls send the
      // engine's latest board back to it.
      GameState.getInstance(context).setBoard(board);
    }

    @JavascriptInterface
    public void setMonteCarloTrials(int trials) {
      GameState.getInstance(context).setMonteCarloTrials(trials);
    }

    @JavascriptInterface
    public void setPositionLength(String positionLength) {
      GameState.getInstance(context).setPositionLength(positionLength);
    }
  }
}

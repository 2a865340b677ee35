/*
 * Runs the on-screen Connect Four board. It sizes a 7 by 6 grid from the screen width, draws the
 * cells and any saved chips from GameState, turns taps into column choices posted as SetMoveEvent,
 * and draws each chip a MakeMoveEvent reports. A GameOverEvent records the result in EloRating and
 * Statistics, overlays the winning four and opens a result dialog after a delay. The geometry
 * fields must be computed before any cell is drawn, which is why onCreateView sets them first. Bus
 * events arrive only between onStart and onStop.
 */
package com.brivetix.connectfour;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivetix.connectfour.events.DisplayGlowEvent;
import com.brivetix.connectfour.events.GameOverEvent;
import com.brivetix.connectfour.events.MakeMoveEvent;
import com.brivetix.connectfour.events.PlaySoundEvent;
import com.brivetix.connectfour.events.ResetEvent;
import com.brivetix.connectfour.events.SetMoveEvent;
import com.brivetix.connectfour.events.UpdateAnalysisEvent;
import com.brivetix.connectfour.events.UpdateEloRatingEvent;
import com.brivetix.connectfour.models.AppRater;
import com.brivetix.connectfour.models.CpuEngine;
import com.brivetix.connectfour.models.EloRating;
import com.brivetix.connectfour.models.GameState;
import com.brivetix.connectfour.models.Statistics;
import com.brivetix.connectfour.ui.Animations;
import com.brivetix.connectfour.ui.SoundManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameFragment extends Fragment {

    @BindView(R.id.board_layout)
    RelativeLayout boardLayout;
    @BindView(R.id.board_layout_over)
    RelativeLayout boardLayoutOver;
    @BindView(R.id.board_layout_foreground)
    RelativeLayout boardLayoutForeground;
    @BindView(R.id.board_layout_center)
    RelativeLayout boardLayoutCenter;
    @BindView(R.id.board_layout_background)
    RelativeLayout boardLayoutBackground;
    @BindDrawable(R.drawable.chip_red)
    Drawable chipRed;
    @BindDrawable(R.drawable.chip_yellow)
    Drawable chipYellow;
    @BindDrawable(R.drawable.chip_red_highlighted)
    Drawable chipRedHighlighted;
    @BindDrawable(R.drawable.chip_yellow_highlighted)
    Drawable chipYellowHighlighted;
    @BindString(R.string.previous_game_title)
    String previousGameTitle;
    @BindString(R.string.previous_game_message)
    String previousGameMessage;
    @BindString(R.string.game_over)
    String gameOver;
    @BindString(R.string.game_over_draw)
    String gameOverDraw;
    @BindString(R.string.game_over_won)
    String gameOverWon;
    @BindString(R.string.game_over_lost)
    String gameOverLost;
    @BindString(R.string.okay)
    String okay;
    @BindString(R.string.nope)
    String nope;

    /**
     * CPU level read by resetGame and by the resume dialog, so setLevel must run before
     * onCreateView for the first game to use it.
     */
    private int level;
    private EloRating eloRating;
    private GameState gameState;
    private Statistics statistics;
    private Context context;
    /**
     * Full display size in pixels from the system resources, not the fragment's own size; the
     * touch bounds are measured against these.
     */
    private int screenWidth, screenHeight;
    /**
     * Board geometry in pixels. On a phone 1080 wide: padding 5, boardWidth 1080, cellWidth (1080
     * - 10) / 7 = 152 after integer division.
     */
    private int cellWidth, padding, boardWidth;
    /**
     * Taps are ignored while this is true; MakeMoveEvent sets it and resetGame clears it.
     */
    private boolean touchDisabled = false;
    /**
     * Set by a won or lost result and left unchanged on a draw; read by the back-key listener.
     */
    private boolean lastGameWon = false;

    /**
     * Created in onViewCreated only when an activity is attached; both game-over dialog buttons
     * call isLoaded on it.
     */
    InterstitialAd interstitialAd;

    public void setLevel(int level) { this.level = level; }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These lookups and the size math must come before setBoardLayout and startGame below,
        // which place every cell using cellWidth and padding and read the board from gameState.
        eloRating = EloRating.getInstance(getActivity());
        gameState = GameState.getInstance(getActivity());
        statistics = Statistics.getInstance(getActivity());
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Tablets get a 40 px margin and a board 78% of the screen width, phones 5 px and the full
        // width. Tablet example at 1600 wide: boardWidth 1248, cellWidth (1248 - 80) / 7 = 166.
        padding = getResources().getBoolean(R.bool.tablet) ? 40 : 5;
        boardWidth = (int)(screenWidth * ((getResources().getBoolean(R.bool.tablet)) ? 0.78f : 1.0f));
        cellWidth = (boardWidth - (padding * 2)) / 7;
        context = getContext();

        View view = inflater.inflate(R.layout.fragment_game, container, false);
        ButterKnife.bind(this, view);
        setOnTouchListener(view);
        setBoardLayout();
        startGame();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The board is 0.86 times as tall as it is wide. At 1080 wide that is 928 px, against 5 *
        // 152 + 10 + 152 = 922 for the bottom edge of the lowest chip.
        boardLayout.getLayoutParams().width = boardWidth;
        boardLayout.getLayoutParams().height = (int)(boardWidth * 0.86);

        if (getActivity() != null) {
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // A fresh ad is loaded whenever one closes, so one can be ready for the next game-over
            // dialog.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The child fragments are replaced on every start, so each return to this screen builds
        // new rating bar and Elo views.
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_rating_bar, new RatingBarFragment());
            transaction.replace(R.id.fragment_rating_elo, new RatingEloFragment());
            transaction.commit();
        }

        // Registered only while started, so events posted while the fragment is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() == null) {
            return;
        }

        // The view must hold focus to receive key events such as back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so the rater shows once per press. Returning
                // false lets back navigation run as usual.
                if (lastGameWon && event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        AppRater appRater = new AppRater(getActivity());
                        appRater.show();
                    }
                }
                return false;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MakeMoveEvent event) {
        if (event.getIsAI())
            touchDisabled = false;

        // Target pixel position in board coordinates. Phone example: column 3, row 5 gives x = 3 *
        // 152 + 5 = 461 and y = 5 * 152 + 10 = 770.
        int x = getColPosition(event.getCol());
        int y = getRowPosition(event.getRow());
        Drawable chip = (event.getIsAI()) ? chipRed : chipYellow;

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageDrawable(chip);
        imageView.setLayoutParams(getChipLayoutParams());
        // Chips go on the center layer, which resetGame clears without touching the grid images on
        // the foreground and background layers.
        boardLayoutCenter.addView(imageView);
        Animations.moveY(imageView, x, y);

        // Leaves touch off after an AI-flagged move and on after any other move.
        touchDisabled = event.getIsAI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final GameOverEvent event) {
        // Marking the game completed first means a later startGame resets the board instead of
        // offering to resume it.
        gameState.setCompleted(true);
        // The winner updates the stored Elo score before the statistics call, so Statistics
        // records the new score.
        eloRating.setPlayerEloScore(event.getWinner());
        statistics.setGameResult(event.getWinner(), eloRating.getPlayerEloScore(), gameState.getBoard());
        showFourConsecutive(event);
        // This subscriber runs on the main thread, so the Handler belongs to it and the dialog
        // opens there after 1200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameOverDialog(event);
            }
        }, 1200);
    }

    private void setOnTouchListener(View view) {

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed while input is disabled.
                if (touchDisabled)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int y = (int)event.getY();
                    // Taps count only inside a band as tall as the board and centered on the
                    // screen. At 1920 high with a 928 px board, that is y from 496 to 1424.
                    if (y < (screenHeight - boardLayout.getHeight()) / 2 ||
                        y > ((screenHeight - boardLayout.getHeight()) / 2) + boardLayout.getHeight())
                        return false;
                    int x = (int)event.getX();
                    int column;

                    // A tap maps to k when x lies from touch position k up to k+1. Taps left of
                    // position 1 map to 0, and taps from position 6 on, the right margin too, to 6.
                    // Phone example: position 1 = 157, so x = 200 gives 1 and x = 100 gives 0.
                    if (x >= getTouchPosition(1) && x < getTouchPosition(2)) {
                        column = 1;
                    } else if (x >= getTouchPosition(2) && x < getTouchPosition(3)) {
                        column = 2;
                    } else if (x >= getTouchPosition(3) && x < getTouchPosition(4)) {
                        column = 3;
                    } else if (x >= getTouchPosition(4) && x < getTouchPosition(5)) {
                        column = 4;
                    } else if (x >= getTouchPosition(5) && x < getTouchPosition(6)) {
                        column = 5;
                    } else if (x >= getTouchPosition(6)) {
                        column = 6;
                    } else {
                        column = 0;
                    }
                    EventBus.getDefault().post(new SetMoveEvent(column));
                    // Marks the game as in progress, so a recreated screen offers to resume it.
                    gameState.setCompleted(false);
                }

                // Every accepted down and every other action is consumed.
                return true;
            }
        });
    }

    private void setBoardLayout() {
        // Read as at least 42 comma-separated integers in column-major order, index = col * 6 +
        // row, so index 8 is column 1, row 2. A value of 0 is empty, 1 is red, and any other value
        // is yellow.
        String[] boardState = gameState.getBoard().split(",");
        int i = 0;

        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 6; row++) {
                setCellImage(R.drawable.board_foreground, boardLayoutForeground, col, row);
                setCellImage(R.drawable.board_background, boardLayoutBackground, col, row);

                int val = Integer.parseInt(boardState[i]);

                // Chips are drawn only for an unfinished game; startGame clears a finished one
                // right after.
                if (!gameState.getCompleted() && val != 0)
                    setCellImage((val == 1) ? R.drawable.chip_red : R.drawable.chip_yellow, boardLayoutCenter, col, row);

                i++;
            }
        }
    }

    /**
     * A completed game starts fresh; an unfinished one prompts the player to resume.
     */
    private void startGame() {
        if (gameState.getCompleted()) {
            resetGame();
            return;
        }
        showPreviousGameDialog();
    }

    private void resetGame() {
        // Only the chip and highlight layers are cleared; the grid images from setBoardLayout
        // stay.
        boardLayoutCenter.removeAllViews();
        boardLayoutOver.removeAllViews();
        gameState.resetBoard();
        gameState.setCertaintyPercentage(50);
        gameState.setLevel(level);
        gameState.setMonteCarloTrials(0);
        gameState.setPositionLength("\"\"");

        // Input is re-enabled and the CPU is set to the current level before listeners hear about
        // the reset.
        touchDisabled = false;
        CpuEngine.getInstance(getActivity()).setComputer(level);

        EventBus.getDefault().post(new ResetEvent());
        EventBus.getDefault().post(new UpdateEloRatingEvent());
        EventBus.getDefault().post(new DisplayGlowEvent(false, false));
        // An analysis restart puts the rating bar back to neutral, scale 1.
        EventBus.getDefault().post(new UpdateAnalysisEvent(1, 50, true));
    }

    private int getColPosition(int column) {
        return (cellWidth * column) + padding;
    }

    /**
     * getColPosition plus the margin that centers the board horizontally, giving screen
     * coordinates for taps. The margin is 0 on phones and (1600 - 1248) / 2 = 176 on a tablet 1600
     * wide.
     */
    private int getTouchPosition(int column) {
        return ((screenWidth - boardWidth) / 2) + (cellWidth * column) + padding;
    }

    private int getRowPosition(int row) {
        // Phones add twice the padding at the top and tablets the padding once, so row 0 lands at
        // 10 px on a phone and at 40 on a tablet.
        int offset = (getResources().getBoolean(R.bool.tablet)) ? padding : padding * 2;
        return row * cellWidth + offset;
    }

    /**
     * Each cell is its own ImageView, one cell square, placed absolutely with setX and setY.
     */
    private void setCellImage(int res, RelativeLayout relativeLayout, int col, int row) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(res);
        imageView.setLayoutParams(getChipLayoutParams());
        imageView.setX(getColPosition(col));
        imageView.setY(getRowPosition(row));

        relativeLayout.addView(imageView);
    }

    /**
     * Only the size is set here; placement is done with setX and setY or by Animations.moveY.
     */
    private LinearLayout.LayoutParams getChipLayoutParams() {
        return new LinearLayout.LayoutParams(cellWidth, cellWidth);
    }

    private void showFourConsecutive(GameOverEvent event) {
        // Winning cells arrive as indices in the same col * 6 + row order as the board, listed
        // ascending, since j walks every cell index while i points at the next listed one.
        // Example: 7,8,9,10 highlights column 1, rows 1 to 4.
        String[] cells = event.getFourConsecutive().split(",");
        int i = 0, j = 0, val = 0;

        Drawable chip = (event.getWinner() == 1) ? chipRedHighlighted : chipYellowHighlighted;

        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 6; row++) {
                val = Integer.parseInt(cells[i]);

                if (val == j) {
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setImageDrawable(chip);
                    imageView.setLayoutParams(getChipLayoutParams());
                    imageView.setX(getColPosition(col));
                    imageView.setY(getRowPosition(row));
                    boardLayoutOver.addView(imageView);

                    // The chip's place in the list, i, is passed to the fade animation.
                    Animations.fadeInOut(imageView, i);

                    // i stays on the last entry so cells[i] never runs past the end.
                    if (i < cells.length - 1) {
                        i++;
                    }
                }
                j++;
            }
        }
    }

    /**
     * Yes keeps the drawn chips and sets the CPU to the current level. No scores the abandoned
     * game with the same Elo update that a player 2 win makes, marks it completed and clears the
     * board.
     */
    private void showPreviousGameDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .title(previousGameTitle)
                .content(previousGameMessage)
                .positiveText(okay)
                .negativeText(nope)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EventBus.getDefault().post(new PlaySoundEvent(SoundManager.BUTTON));
                        CpuEngine.getInstance(getActivity()).setComputer(level);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EventBus.getDefault().post(new UpdateEloRatingEvent());
                        gameState.setCompleted(true);
                        eloRating.setPlayerEloScore(2);
                        resetGame();
                    }
                });

        EventBus.getDefault().post(new PlaySoundEvent(SoundManager.DIALOG));
        dialogBuilder.show();
    }

    /**
     * Winner 1 is a win, 2 is a loss, and any other value is a draw that leaves lastGameWon as it
     * was.
     */
    private void showGameOverDialog(GameOverEvent event) {
        String content = gameOverDraw;
        if (event.getWinner() == 1) {
            content = gameOverWon;
            lastGameWon = true;
        } else if (event.getWinner() == 2) {
            content = gameOverLost;
            lastGameWon = false;
        }

        // The activity may be gone when the delayed call runs; no dialog is built then.
        if(getActivity() != null) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity())
                    .title(gameOver)
                    .content(content)
                    .positiveText(okay)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Okay starts a new game at once, then shows an ad if one has loaded.
                            resetGame();
                            if(interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    })
                    .negativeText(nope)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Declining keeps the finished board and makes the highlighted four
                            // glow. The game stays completed, so the next startGame resets it.
                            for (int i = 0; i < boardLayoutOver.getChildCount(); i++) {
                                ImageView imageView = (ImageView)boardLayoutOver.getChildAt(i);
                                Animations.glow(imageView, 600);
                            }

                            EventBus.getDefault().post(new PlaySoundEvent(SoundManager.BUTTON));
                            EventBus.getDefault().post(new UpdateEloRatingEvent());
                            if(interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
            dialogBuilder.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

}

/*
 * Runs a flashcard study session over a word list, taken either from the cached note list or from
 * the database for the day and type in the launching intent. One ViewFlipper holds the visible
 * card. Swipes on the front card move wordIndex forward or back, and each move swaps in a freshly
 * built StudyCardView. A tap runs a two-stage 3D flip that swaps in a WordCardView halfway
 * through. The shared fields wordIndex, cardSide and accent decide which word, face and accent
 * each rebuilt card shows, and moving past the last word offers to start TestActivity on the same
 * source.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import kr.co.lorrelin.helper.Flip3dAnimation;
import kr.co.lorrelin.helper.MediaPlayerManager;
import kr.co.lorrelin.helper.StatusBarHelper;
import kr.co.lorrelin.database.WordDatabase;
import kr.co.lorrelin.database.WordItem;
import kr.co.lorrelin.study.ui.StudyCardView;
import kr.co.lorrelin.study.ui.WordCardView;

public class StudyActivity extends Activity {

    Context context;
    private ViewFlipper flipper;
    private TextView titleView;
    private ImageView settingButton;

    private Flip3dAnimation flipAnimation;

    /**
     * Front face now on screen; it is replaced by a new instance on every move or flip back, never
     * reused.
     */
    private StudyCardView currentCard = null;
    private WordCardView backCard = null;
    /**
     * 1 means the front (StudyCardView) is showing and 2 the back (WordCardView); only showSide
     * toggles it.
     */
    private int cardSide = 1;
    private ArrayList<WordItem> words = new ArrayList<WordItem>();
    private ArrayList<WordItem> allWords = new ArrayList<WordItem>();
    private ArrayList<WordItem> sessionWords = new ArrayList<WordItem>();
    /**
     * Zero-based position in words; cards are given wordIndex + 1 as their number, so index 0 of
     * 20 words is passed as 1 and 20.
     */
    private int wordIndex = 0;
    private int day = 0;
    private int selectType;
    private boolean noteMode = false;
    /**
     * Kept on the activity so the accent picked on one card carries over to every card built
     * afterwards.
     */
    private int accent = 1;

    /**
     * Receives callbacks from whichever card is showing; each card gets its own instance, but all
     * of them act on the activity's shared fields.
     */
    private class CardHandler implements kr.co.lorrelin.study.ui.CardListener {
        @Override
        public void onSwipeLeft() {
            // Audio for the current word is stopped before the card is replaced, so it does not
            // keep playing over the next word.
            MediaPlayerManager.getInstance(context).stop();
            nextCard();
        }

        @Override
        public void onSwipeRight() {
            MediaPlayerManager.getInstance(context).stop();
            previousCard();
        }

        @Override
        public void onFlip() {
            Log.d("wb", "clickFlip()");
            // Clearing the slide animations makes the view swap in showSide, which runs in the
            // middle of the flip, happen instantly, so only the rotation is seen; nextCard and
            // previousCard set their own animations again before use.
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            flipCard();
        }

        @Override
        public void onAccentSelected(int accent) {
            StudyActivity.this.accent = accent;
        }
    }

    private void nextCard() {
        // The index is raised before the bounds check, so from the last word it reaches
        // words.size(), skips building a card and falls into the end-of-study dialog below.
        wordIndex++;

        if (wordIndex < words.size()) {
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            currentCard = new StudyCardView(context);
            currentCard.setListener(new CardHandler());
            currentCard.selectAccent(accent);
            currentCard.showWord(words.get(wordIndex), wordIndex + 1, words.size());
            flipper.addView(currentCard.getView());
            flipper.showNext();
            // The outgoing view at index 0 is removed after showNext, so the flipper holds one
            // card after each move instead of growing.
            flipper.removeViewAt(0);
        }
        if (wordIndex == words.size()) {
            final AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
            alert_confirm.setMessage("Study가 끝났습니다.\nTest를 시작하시겠습니까?");
            // Not cancelable, so Back cannot dismiss it; the user has to pick one of the two
            // buttons, and both end this activity.
            alert_confirm.setCancelable(false);
            alert_confirm.setPositiveButton("Test시작",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent intent;
                            // Note mode tests the same note list again, while day mode passes the
                            // day and type 1 so the test covers the same day's words.
                            if (noteMode) {
                                intent = new Intent(StudyActivity.this,
                                        TestActivity.class);
                                intent.putExtra("note", true);
                            } else {
                                intent = new Intent(StudyActivity.this,
                                        TestActivity.class);
                                intent.putExtra("select_type", 1);
                                intent.putExtra("day", day);
                            }
                            context.startActivity(intent);
                            // Finishing here means Back from the test returns to the screen before
                            // this one, not to a finished study session.
                            finish();
                        }
                    });
            alert_confirm.setNegativeButton("목록가기",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
            alert_confirm.create().show();
        }
    }

    private void previousCard() {
        // At the first word a right swipe does nothing; there is no wrap to the end.
        if (wordIndex != 0) {
            wordIndex--;
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            currentCard = new StudyCardView(context);
            currentCard.setListener(new CardHandler());
            currentCard.selectAccent(accent);
            currentCard.showWord(words.get(wordIndex), wordIndex + 1, words.size());
            flipper.addView(currentCard.getView());
            flipper.showNext();
            flipper.removeViewAt(0);
            // True only when the decrement lands on the last word, that is when wordIndex was
            // words.size() before this call.
            if (wordIndex + 1 == words.size()) {
                final AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
                alert_confirm.setMessage("Study가 끝났습니다.\nTest를 시작하시겠습니까?");
                alert_confirm.setCancelable(false);
                alert_confirm.setPositiveButton("Test시작",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent;
                                if (noteMode) {
                                    intent = new Intent(StudyActivity.this,
                                            TestActivity.class);
                                    intent.putExtra("note", true);
                                } else {
                                    intent = new Intent(StudyActivity.this,
                                            TestActivity.class);
                                    intent.putExtra("select_type", 1);
                                    intent.putExtra("day", day);
                                }
                                context.startActivity(intent);
                                finish();
                            }
                        });
                alert_confirm.setNegativeButton("목록가기",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        });
                alert_confirm.create().show();
            }
        }
    }

    private void flipCard() {

        // The pivot is the flipper's centre, measured at each flip so it matches the view's
        // current size.
        final float centerX = flipper.getWidth() / 2.0f;
        final float centerY = flipper.getHeight() / 2.0f;

        // Build the animation on the top card to provide the first half of
        // the
        // "flip". Also set a listener to get a callback when it finishes.
        if (cardSide == 1) {
            // First half of the flip: from the front the card turns 180 to 90 degrees, from the
            // back 0 to 90. At 90 it is edge-on, so the face swap in showSide is not visible.
            flipAnimation = new Flip3dAnimation(180, 90, centerX, centerY,
                    310.0f, false, true);
        } else {
            flipAnimation = new Flip3dAnimation(0, 90, centerX, centerY,
                    310.0f, false, false);
        }
        // Each half runs 150 ms, so a full flip takes about 300 ms.
        flipAnimation.setDuration(150);
        // fillAfter holds the card at the 90-degree end pose, rather than letting it return to its
        // start angle before the second half begins.
        flipAnimation.setFillAfter(true);
        flipAnimation.setInterpolator(new DecelerateInterpolator());
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The posted runnable runs after this callback returns, so it sees cardSide
                // already toggled by showSide. A front-to-back flip therefore runs 180→90 here,
                // then 90→0 in FlipStarter.
                flipper.post(new FlipStarter());
                showSide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        flipper.startAnimation(flipAnimation);

    }

    /**
     * Second half of the flip, turning the newly shown face from edge-on back to flat; its angles
     * are picked from cardSide after showSide has changed it.
     */
    private class FlipStarter implements Runnable {

        @Override
        public void run() {

            final float centerX = flipper.getWidth() / 2.0f;
            final float centerY = flipper.getHeight() / 2.0f;

            if (cardSide == 1) {
                flipAnimation = new Flip3dAnimation(90, 180, centerX,
                        centerY, 310.0f, false, true);
            } else {
                flipAnimation = new Flip3dAnimation(90, 0, centerX, centerY,
                        310.0f, false, false);
            }

            flipAnimation.setDuration(150);
            flipAnimation.setFillAfter(true);
            flipAnimation.setInterpolator(new DecelerateInterpolator());

            flipper.startAnimation(flipAnimation);

        }
    }

    /**
     * Swaps the face at the flip's midpoint and toggles cardSide. Both faces are rebuilt from
     * words.get(wordIndex), so the back always matches the word whose front was showing.
     */
    public void showSide() {

        if (cardSide == 1) {
            cardSide = 2;
            backCard = new WordCardView(context);
            // The back face is only given a flip listener, so the only callback wired from it is
            // the flip back to the front.
            backCard.setFlipListener(new CardHandler());
            backCard.showWord(words.get(wordIndex), wordIndex + 1,
                    words.size());
            flipper.addView(backCard.getView());
            flipper.showNext();
            flipper.removeViewAt(0);
        } else {
            cardSide = 1;
            currentCard = new StudyCardView(context);
            currentCard.setListener(new CardHandler());
            // The front face is rebuilt, so the stored accent is reapplied here.
            currentCard.selectAccent(accent);
            currentCard.showWord(words.get(wordIndex), wordIndex + 1, words.size());
            flipper.addView(currentCard.getView());
            flipper.showNext();
            flipper.removeViewAt(0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        context = this;

        StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));

        Intent i = getIntent();
        // Both extras default to -1 when absent; day == -1 is what selects the custom word-list
        // title further down.
        selectType = i.getIntExtra("select_type", -1);
        day = i.getIntExtra("day", -1);
        noteMode = i.getBooleanExtra("note", false);

        Log.d("wb", "selectType : " + selectType);
        Log.d("wb", "day : " + day);
        Log.d("wb", "noteMode : " + noteMode);

        if (noteMode) {
            // In note mode the cached list is used as is, and the loop that creates progress rows
            // is skipped.
            words = WordDatabase.getInstance(context).getCachedWords();
        } else {
            words = WordDatabase.getInstance(context).getWords(day, selectType);

            // Each word of the day without a progress row gets one starting at 0; words that
            // already have a row keep their value.
            for (WordItem item : words) {
                if (!WordDatabase.getInstance(context).hasProgress(item.getDay(),
                        item.getWordNo())) {
                    WordDatabase.getInstance(context).insertProgress(
                            item.getDay(), item.getWordNo(), 0);
                }
            }

        }

        allWords.addAll(words);

        Log.d("wb", "word Count : " + words.size());

        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        titleView = (TextView) findViewById(R.id.txtNaviTitle);
        settingButton = (ImageView) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, SettingActivity.class);
                startActivity(intent);
            }
        });

        if (day == -1) {
            titleView.setText("나만의 단어장");
        } else {
            // Pads to two digits, so day 5 gives "Day 05" and day 12 gives "Day 12".
            if (day > 9) {
                titleView.setText("Day " + day);
            } else {
                titleView.setText("Day 0" + day);
            }
        }

        // Reads words.get(0), so the list must hold at least one word. In note mode this is the
        // only progress row created, and only for the first word.
        if (!WordDatabase.getInstance(context).hasProgress(words.get(wordIndex).getDay(), words.get(wordIndex).getWordNo())) {
            WordDatabase.getInstance(context).insertProgress(words.get(wordIndex).getDay(), words.get(wordIndex).getWordNo(), 0);
        }

        currentCard = new StudyCardView(context);
        currentCard.setListener(new CardHandler());
        currentCard.selectAccent(accent);
        currentCard.showWord(words.get(wordIndex), wordIndex + 1, words.size());
        flipper.addView(currentCard.getView());
        flipper.showNext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing word audio whenever the screen is left, including for SettingActivity
        // or the test.
        MediaPlayerManager.getInstance(context).stop();
    }
}

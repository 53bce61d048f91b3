/*
 * Runs a matching test in which four words and four meanings sit in separate button columns in
 * independent random orders, and the user pairs them. onCreate loads the day's words, or the
 * cached list in note mode, sets the page count and shuffles once. showPage fills a page and tags
 * each button with its word's index in shuffledWords, so checkMatch can compare tags. A match
 * hides both buttons. After a one-second pause the buttons are re-enabled, and once every word
 * button is hidden, the next page appears or a score dialog ends the test.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import kr.co.lorrelin.database.WordDatabase;
import kr.co.lorrelin.database.WordItem;
import kr.co.lorrelin.helper.StatusBarHelper;
import kr.co.lorrelin.helper.PrefsHelper;

/**
 * Test screen that pairs words with their meanings.
 */
public class TestActivity extends Activity implements View.OnClickListener {
    /**
     * Words as loaded for this test. shuffledWords holds the same items in random order and is the
     * list every button tag indexes into.
     */
    private ArrayList<WordItem> dayWords = new ArrayList<WordItem>();
    private ArrayList<WordItem> shuffledWords = new ArrayList<WordItem>();
    /**
     * Hold btnWord1–4 and btnMeaning1–4 at indexes 0–3, in the order onCreate adds them; the
     * selected indexes point into these lists.
     */
    private ArrayList<Button> wordButtons = new ArrayList<Button>();
    private ArrayList<Button> meaningButtons = new ArrayList<Button>();
    /**
     * wordOrder[k] is the word button slot that shows the k-th word of the page. meaningOrder does
     * the same for meanings and is drawn independently, so a word and its meaning rarely line up.
     */
    Integer[] wordOrder = new Integer[4];
    Integer[] meaningOrder = new Integer[4];
    Button wordButton1, wordButton2, wordButton3, wordButton4;
    Button meaningButton1, meaningButton2, meaningButton3, meaningButton4;
    ImageView correctImage;
    TextView labelText;
    /**
     * A value of -1 means nothing is chosen yet; both must be set before checkMatch compares tags.
     */
    private int selectedWordIndex = -1;
    private int selectedMeaningIndex = -1;
    private int day = 0;
    private boolean noteMode = false;
    /**
     * Pages start at 1; page p shows shuffledWords indexes 4(p-1) to 4(p-1)+3.
     */
    private int currentPage = 1;
    private int pageCount = 1;
    /**
     * These count attempts, not words: every wrong pair adds to wrongCount, so each miss lowers
     * the final percentage.
     */
    private int correctCount = 0;
    private int wrongCount = 0;
    private SoundPool correctSound, incorrectSound;
    private int correctSoundId;
    private int incorrectSoundId;

    Context activityContext;

    /**
     * word 목록 준비 (중복되지 않는 랜덤 인덱스 생성 후 그 인덱스 순서로 복사)
     */
    private void shuffleWords() {
        // Builds a permutation by rejection: it draws an index in 0..size-1 and redoes the same
        // slot (i--) whenever the draw repeats an earlier one. For size 3, the draws 2, 2
        // (redone), 0, 1 give the order 2, 0, 1. An empty list yields an empty shuffle.
        int wordSize = dayWords.size();
        Integer[] wordValues = new Integer[wordSize];

        for (int i = 0; i < wordSize; i++) {
            wordValues[i] = new Random().nextInt(wordSize);
            for (int j = 0; j < i; j++) {
                if (wordValues[i].intValue() == wordValues[j].intValue()) {
                    i--;
                    break;
                }
            }
        }

        // Appends to shuffledWords, so each call adds another full copy of dayWords; onCreate
        // calls this once.
        for (int i = 0; i < wordSize; i++) {
            shuffledWords.add(dayWords.get(wordValues[i]));
        }
    }

    /**
     * Show the current page
     */
    private void showPage() {
        // Buttons hidden on the previous page, whether matched or unused, are made visible again
        // before the new words are filled in.
        for (Button wordButton : wordButtons) {
            wordButton.setVisibility(View.VISIBLE);
        }

        for (Button meaningButton : meaningButtons) {
            meaningButton.setVisibility(View.VISIBLE);
        }

        // For example, page 2 of 3 shows as 2/3.
        labelText.setText(currentPage + "/" + pageCount);

        //get random indexes for words
        for (int i = 0; i < 4; i++) {
            // Same rejection-sampled permutation as shuffleWords, over 0–3. Here == compares by
            // value because autoboxed values 0–3 come from the Integer cache.
            wordOrder[i] = new Random().nextInt(4);
            for (int j = 0; j < i; j++) {
                if (wordOrder[i] == wordOrder[j]) {
                    i--;
                    break;
                }
            }
        }

        //get random indexes for meanings
        for (int i = 0; i < 4; i++) {
            meaningOrder[i] = new Random().nextInt(4);
            for (int j = 0; j < i; j++) {
                if (meaningOrder[i] == meaningOrder[j]) {
                    i--;
                    break;
                }
            }
        }

        // Debug output of both slot orders.
        for (int i = 0; i < 4; i++) {
            Log.d("wb", "w_value : " + wordOrder[i]);
        }

        for (int i = 0; i < 4; i++) {
            Log.d("wb", "m_value : " + meaningOrder[i]);
        }

        //add words
        int buttonPos0 = (currentPage - 1) * 4 + 0;
        int buttonPos1 = (currentPage - 1) * 4 + 1;
        int buttonPos2 = (currentPage - 1) * 4 + 2;
        int buttonPos3 = (currentPage - 1) * 4 + 3;

        // A page with fewer than four words hides its unused slots. With 10 words, page 3 has
        // indexes 8 and 9, so the slots for 10 and 11 get placeholder text and become invisible.
        // The tag is the index in shuffledWords, which is the key checkMatch compares.
        if (buttonPos0 < shuffledWords.size()) {
            wordButtons.get(wordOrder[0]).setText(shuffledWords.get(buttonPos0).getWord());
            wordButtons.get(wordOrder[0]).setTag(buttonPos0);
        } else {
            wordButtons.get(wordOrder[0]).setText("x");
            wordButtons.get(wordOrder[0]).setVisibility(View.INVISIBLE);
        }

        if (buttonPos1 < shuffledWords.size()) {
            wordButtons.get(wordOrder[1]).setText(shuffledWords.get(buttonPos1).getWord());
            wordButtons.get(wordOrder[1]).setTag(buttonPos1);

        } else {
            wordButtons.get(wordOrder[1]).setText("x");
            wordButtons.get(wordOrder[1]).setVisibility(View.INVISIBLE);
        }

        if (buttonPos2 < shuffledWords.size()) {
            wordButtons.get(wordOrder[2]).setText(shuffledWords.get(buttonPos2).getWord());
            wordButtons.get(wordOrder[2]).setTag(buttonPos2);
        } else {
            wordButtons.get(wordOrder[2]).setText("x");
            wordButtons.get(wordOrder[2]).setVisibility(View.INVISIBLE);
        }

        if (buttonPos3 < shuffledWords.size()) {
            wordButtons.get(wordOrder[3]).setText(shuffledWords.get(buttonPos3).getWord());
            wordButtons.get(wordOrder[3]).setTag(buttonPos3);
        } else {
            wordButtons.get(wordOrder[3]).setText("x");
            wordButtons.get(wordOrder[3]).setVisibility(View.INVISIBLE);
        }

        //add meanings
        buttonPos0 = (currentPage - 1) * 4 + 0;
        buttonPos1 = (currentPage - 1) * 4 + 1;
        buttonPos2 = (currentPage - 1) * 4 + 2;
        buttonPos3 = (currentPage - 1) * 4 + 3;

        // Meanings get the same indexes as tags, so a word and its own meaning share a tag while
        // sitting in slots chosen independently.
        if (buttonPos0 < shuffledWords.size()) {
            meaningButtons.get(meaningOrder[0]).setText(shuffledWords.get(buttonPos0).getMeaning1());
            meaningButtons.get(meaningOrder[0]).setTag(buttonPos0);
        } else {
            meaningButtons.get(meaningOrder[0]).setText("x");
            meaningButtons.get(meaningOrder[0]).setVisibility(View.INVISIBLE);
        }

        if (buttonPos1 < shuffledWords.size()) {
            meaningButtons.get(meaningOrder[1]).setText(shuffledWords.get(buttonPos1).getMeaning1());
            meaningButtons.get(meaningOrder[1]).setTag(buttonPos1);
        } else {
            meaningButtons.get(meaningOrder[1]).setText("x");
            meaningButtons.get(meaningOrder[1]).setVisibility(View.INVISIBLE);
        }

        if (buttonPos2 < shuffledWords.size()) {
            meaningButtons.get(meaningOrder[2]).setText(shuffledWords.get(buttonPos2).getMeaning1());
            meaningButtons.get(meaningOrder[2]).setTag(buttonPos2);
        } else {
            meaningButtons.get(meaningOrder[2]).setText("x");
            meaningButtons.get(meaningOrder[2]).setVisibility(View.INVISIBLE);
        }

        if (buttonPos3 < shuffledWords.size()) {
            meaningButtons.get(meaningOrder[3]).setText(shuffledWords.get(buttonPos3).getMeaning1());
            meaningButtons.get(meaningOrder[3]).setTag(buttonPos3);
        } else {
            meaningButtons.get(meaningOrder[3]).setText("x");
            meaningButtons.get(meaningOrder[3]).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 선택한 단어만 하이라이트
     */
    private void highlightWords() {
        // Disables every word button, which locks the word choice until checkMatch's delayed
        // reset, and draws the chosen one as selected. When called with -1 it only disables.
        for (Button wordButton : wordButtons) {
            wordButton.setEnabled(false);
        }

        if (selectedWordIndex > -1) {
            wordButtons.get(selectedWordIndex).setSelected(true);
        }
    }

    /**
     * 선택한 뜻만 하이라이트
     */
    private void highlightMeanings() {
        // Works like highlightWords for the meaning column, locking the meaning choice until the
        // reset.
        for (Button meaningButton : meaningButtons) {
            meaningButton.setEnabled(false);
        }

        if (selectedMeaningIndex > -1) {
            meaningButtons.get(selectedMeaningIndex).setSelected(true);
        }
    }

    /**
     * word, meaning이 validate한지 체크
     */
    private void checkMatch() {
        //both a word and a meaning must be selected
        if (selectedWordIndex == -1) return;
        // Returns until the second half of the pair is chosen; the first choice stays locked in
        // the meantime.
        if (selectedMeaningIndex == -1) return;

        Integer wordButtonId = (Integer) wordButtons.get(selectedWordIndex).getTag();
        Integer meaningButtonId = (Integer) meaningButtons.get(selectedMeaningIndex).getTag();
        // Tags hold the shuffledWords index set in showPage, so equal tags mean the word and the
        // meaning belong to the same item.
        if (wordButtonId.intValue() == meaningButtonId.intValue()) {
            //효과음 (설정에서 Sound가 on일 때만)
            if (PrefsHelper.getBoolean(activityContext, "setting_sound_key", true)) {
                // The sound plays only when the sound preference is on, and an unset preference
                // counts as on.
                correctSound.play(correctSoundId, 1, 1, 0, 0, 1);
            }

            //맞았음
            correctCount += 1;

            // Matched buttons stay invisible for the rest of the page, and word-button visibility
            // is later the test for whether the page is done.
            wordButtons.get(selectedWordIndex).setVisibility(View.INVISIBLE);
            meaningButtons.get(selectedMeaningIndex).setVisibility(View.INVISIBLE);
            correctImage.setSelected(true);
            correctImage.setVisibility(View.VISIBLE);

            // Clears both selections, then disables every button for the one-second feedback pause
            // so no new pair can be chosen meanwhile. With the indexes at -1, the highlight calls
            // only disable.
            selectedWordIndex = -1;
            selectedMeaningIndex = -1;
            highlightWords();
            highlightMeanings();

            for (Button wordButton : wordButtons) {
                wordButton.setEnabled(false);
            }
            for (Button meaningButton : meaningButtons) {
                meaningButton.setEnabled(false);
            }

            // The Handler is created on the main thread, so the runnable runs there after the
            // pause.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (Button wordButton : wordButtons) {
                        wordButton.setEnabled(true);
                        wordButton.setSelected(false);
                    }
                    for (Button meaningButton : meaningButtons) {
                        meaningButton.setEnabled(true);
                        meaningButton.setSelected(false);
                    }
                    correctImage.setVisibility(View.INVISIBLE);

                    //check if all are hidden==move to next page
                    boolean allGone = true;
                    // Only word buttons are checked, because each match hides a word and its
                    // meaning together and unused slots are already hidden.
                    for (Button wordButton : wordButtons) {
                        if (wordButton.getVisibility() == View.VISIBLE) {
                            allGone = false;
                            break;
                        }
                    }

                    if (allGone) {
                        currentPage++;

                        if (currentPage > pageCount) {
                            //Test 완료 팝업 - 점수 표시
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activityContext);

                            // The score is correct pairs over all attempts, truncated. For
                            // example, 12 correct and 3 wrong give 12/15 = 0.8, so the score is
                            // 80.
                            dialog.setMessage("Test가 완료 되었습니다.\n최종 점수 " + (int) (((float) correctCount / (correctCount + wrongCount)) * 100f) + "점");
                            // The dialog cannot be cancelled, so the only way out is its button,
                            // which leaves the screen through onBackPressed.
                            dialog.setCancelable(false);
                            dialog.setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onBackPressed();
                                        }
                                    });

                            dialog.create().show();

                            // Stops here so that showPage is not called past the last page.
                            return;
                        }

                        showPage();
                    }
                }
            };
            handler.postDelayed(runnable, 1000);
        } else {
            if (PrefsHelper.getBoolean(activityContext, "setting_sound_key", true)) {
                incorrectSound.play(incorrectSoundId, 1, 1, 0, 0, 1);
            }

            //틀렸음
            wrongCount += 1;

            // On a miss the image is shown unselected and nothing is hidden, so the same words
            // stay on screen to be tried again.
            correctImage.setSelected(false);
            correctImage.setVisibility(View.VISIBLE);

            selectedWordIndex = -1;
            selectedMeaningIndex = -1;

            highlightWords();
            highlightMeanings();

            for (Button wordButton : wordButtons) {
                wordButton.setEnabled(false);
            }

            for (Button meaningButton : meaningButtons) {
                meaningButton.setEnabled(false);
            }

            Handler handler = new Handler();
            // After the pause, all buttons are re-enabled and deselected, including ones hidden by
            // earlier matches, which remain invisible.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Button wordButton : wordButtons) {
                        wordButton.setEnabled(true);
                        wordButton.setSelected(false);
                    }

                    for (Button meaningButton : meaningButtons) {
                        meaningButton.setEnabled(true);
                        meaningButton.setSelected(false);
                    }

                    correctImage.setVisibility(View.INVISIBLE);
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button only records its slot; checkMatch decides whether a full pair is ready.
        switch (v.getId()) {
            case R.id.btnWord1:
                selectedWordIndex = 0;
                highlightWords();
                break;
            case R.id.btnWord2:
                selectedWordIndex = 1;
                highlightWords();
                break;
            case R.id.btnWord3:
                selectedWordIndex = 2;
                highlightWords();
                break;
            case R.id.btnWord4:
                selectedWordIndex = 3;
                highlightWords();
                break;
            case R.id.btnMeaning1:
                selectedMeaningIndex = 0;
                highlightMeanings();
                break;
            case R.id.btnMeaning2:
                selectedMeaningIndex = 1;
                highlightMeanings();
                break;
            case R.id.btnMeaning3:
                selectedMeaningIndex = 2;
                highlightMeanings();
                break;
            case R.id.btnMeaning4:
                selectedMeaningIndex = 3;
                highlightMeanings();
                break;
        }

        checkMatch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        activityContext = this;
        
        //apply the theme color
        StatusBarHelper.setColor(TestActivity.this, Color.parseColor("#0288d1"));

        correctImage = (ImageView) findViewById(R.id.imgCorrect);
        labelText = (TextView) findViewById(R.id.txtLabel);

        //setup word buttons
        wordButton1 = (Button) findViewById(R.id.btnWord1);
        wordButtons.add(wordButton1);
        wordButton2 = (Button) findViewById(R.id.btnWord2);
        wordButtons.add(wordButton2);
        wordButton3 = (Button) findViewById(R.id.btnWord3);
        wordButtons.add(wordButton3);
        wordButton4 = (Button) findViewById(R.id.btnWord4);
        wordButtons.add(wordButton4);

        wordButton1.setOnClickListener(this);
        wordButton2.setOnClickListener(this);
        wordButton3.setOnClickListener(this);
        wordButton4.setOnClickListener(this);

        //setup meaning buttons
        meaningButton1 = (Button) findViewById(R.id.btnMeaning1);
        meaningButtons.add(meaningButton1);
        meaningButton2 = (Button) findViewById(R.id.btnMeaning2);
        meaningButtons.add(meaningButton2);
        meaningButton3 = (Button) findViewById(R.id.btnMeaning3);
        meaningButtons.add(meaningButton3);
        meaningButton4 = (Button) findViewById(R.id.btnMeaning4);
        meaningButtons.add(meaningButton4);

        meaningButton1.setOnClickListener(this);
        meaningButton2.setOnClickListener(this);
        meaningButton3.setOnClickListener(this);
        meaningButton4.setOnClickListener(this);

        Intent intent = getIntent();
        // The day is -1 when the extra is absent; MenuAdapter passes the Day number here. The note
        // extra switches the source to the cached word list.
        day = intent.getIntExtra("day", -1);
        noteMode = intent.getBooleanExtra("note", false);

        if (noteMode) {
            dayWords = WordDatabase.getInstance(activityContext).getCachedWords();
        } else {
            dayWords = WordDatabase.getInstance(activityContext).getWords(day, 1);
        }

        // Rounds up: 10 words give 10/4 = 2, plus one for the remainder, so 3 pages. With no
        // words, pageCount is 0 and showPage hides every button.
        pageCount = dayWords.size() / 4;

        if (dayWords.size() % 4 != 0) {
            pageCount++;
        }

        shuffleWords();
        showPage();

        // Each pool plays one stream at a time; the ids loaded below are played in checkMatch, and
        // both pools are released in onDestroy.
        correctSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        incorrectSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        correctSoundId = correctSound.load(activityContext, R.raw.correct, 1);
        incorrectSoundId = incorrectSound.load(activityContext, R.raw.incorrect, 1);
    }

    @Override
    protected void onDestroy() {
        correctSound.release();
        incorrectSound.release();
        super.onDestroy();
    }
}

/*
 * Shows one vocabulary word on a card inflated from a layout and turns taps and horizontal swipes
 * on it into actions. showWord fills the word, index and meaning texts, loads the bookmark state
 * from WordDatabase, and either schedules the meanings to appear after a delay or leaves them for
 * a tap. It then plays the audio file for whichever accent button is selected. The selected flag
 * of the US, UK and AU buttons is the only record of the chosen accent: selectAccent and the
 * accent taps set it, and showWord and the sound button read it. Accent taps, flip taps and swipes
 * go to the CardListener, so setListener must be called before them. showWord must run before any
 * sound, accent or bookmark tap, since those read currentWord.
 */
package kr.co.lorrelin.study.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmera.etsvoca2.R;

import kr.co.lorrelin.helper.MediaPlayerManager;
import kr.co.lorrelin.helper.PrefsHelper;
import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.database.WordDatabase;
import kr.co.lorrelin.database.WordItem;

public class StudyCardView implements View.OnClickListener, View.OnTouchListener {

    /**
     * The selected flags of the three accent buttons hold the current accent; every path in this
     * class that sets one of them clears the other two.
     */
    private ImageView soundButton, usButton, ukButton, auButton, bookmarkButton, flipButton;
    private TextView wordText, meaning1Text, meaning2Text, meaning3Text, indexText;

    private View rootView = null;
    /**
     * Set by showWord and null until then; the audio file names and bookmark keys are built from
     * its day and word number.
     */
    private WordItem currentWord;

    private Context context = null;
    /**
     * Null until setListener is called; it is dereferenced without a check.
     */
    private CardListener listener = null;

    /**
     * Inflates at once, so getView returns a usable view right after construction.
     */
    public StudyCardView(Context context) {
        this.context = context;
        rootView = null;
        initViews();
    }

    private void initViews() {
        rootView = View.inflate(context, R.layout.study_front, null);
        // The card fills its parent in both directions.
        rootView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // The root receives the touches the buttons do not take, which is where swipes and reveal
        // taps are detected.
        rootView.setOnTouchListener(this);

        soundButton = (ImageView) rootView.findViewById(R.id.btnSound);
        usButton = (ImageView) rootView.findViewById(R.id.btnUs);
        ukButton = (ImageView) rootView.findViewById(R.id.btnUk);
        auButton = (ImageView) rootView.findViewById(R.id.btnAU);
        bookmarkButton = (ImageView) rootView.findViewById(R.id.btnBookmark);
        flipButton = (ImageView) rootView.findViewById(R.id.btnFlip);

        wordText = (TextView) rootView.findViewById(R.id.txtWord);
        meaning1Text = (TextView) rootView.findViewById(R.id.txtMeaning1);
        meaning2Text = (TextView) rootView.findViewById(R.id.txtMeaning2);
        meaning3Text = (TextView) rootView.findViewById(R.id.txtMeaning3);
        indexText = (TextView) rootView.findViewById(R.id.txtIndex);

        soundButton.setOnClickListener(this);
        usButton.setOnClickListener(this);
        ukButton.setOnClickListener(this);
        auButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);

        // Meanings start hidden and appear only through showMeanings; nothing in this class hides
        // them again, so they stay visible for later words shown on the same card.
        meaning1Text.setVisibility(View.INVISIBLE);
        meaning2Text.setVisibility(View.INVISIBLE);
        meaning3Text.setVisibility(View.INVISIBLE);
    }

    /**
     * Reveals all three meaning lines together; only the first line's visibility is checked,
     * because the three always change together here. A second call does nothing.
     */
    public void showMeanings() {
        if (meaning1Text.getVisibility() == View.INVISIBLE) {
            meaning1Text.setVisibility(View.VISIBLE);
            meaning2Text.setVisibility(View.VISIBLE);
            meaning3Text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets only the selected flags: 1 selects US, 2 UK, 3 AU. Any other value returns with no
     * change. The on/off images are not swapped here; onClick swaps them.
     */
    public void selectAccent(int accent) {
        if (accent == 1) {
            usButton.setSelected(true);
            ukButton.setSelected(false);
        } else if (accent == 2) {
            usButton.setSelected(false);
            ukButton.setSelected(true);
        } else if (accent == 3) {
            usButton.setSelected(false);
            ukButton.setSelected(false);
            auButton.setSelected(true);
            // AU returns early here, while cases 1 and 2 fall through to clear AU below; for
            // example, selectAccent(2) sets US false, UK true, then AU false.
            return;
        } else {
            return;
        }
        auButton.setSelected(false);
    }

    /**
     * i and count are shown as given, so i=3 and count=50 display "3/50".
     */
    public void showWord(WordItem item, int i, int count) {

        indexText.setText(i + "/" + count);

        this.currentWord = item;

        // Once hidden for a day above 26, nothing in this class shows the flip button again.
        if (currentWord.getDay() > 26) {
            flipButton.setVisibility(View.GONE);
        }

        // Each newline in the word becomes a line break inside a bold span; "run\nout" is rendered
        // from "<b>run<br/>out</b>".
        wordText.setText(Html.fromHtml("<b>" + currentWord.getWord().replaceAll("\\n", "<br/>") + "</b>"));

        // String.valueOf turns a null part of speech into "null", so null, empty or the text
        // "null" all show the bare meaning; part of speech "n" with meaning "apple" shows "n.
        // apple".
        if (String.valueOf(currentWord.getPartOfSpeech1()).equals("") || String.valueOf(currentWord.getPartOfSpeech1()).equals("null")) {
            meaning1Text.setText(currentWord.getMeaning1());
        } else {
            meaning1Text.setText(currentWord.getPartOfSpeech1() + ". " + currentWord.getMeaning1());
        }

        // For meanings 2 and 3, a missing part of speech blanks the line even when a meaning
        // exists.
        if (String.valueOf(currentWord.getPartOfSpeech2()).equals("") || String.valueOf(currentWord.getPartOfSpeech2()).equals("null")) {
            meaning2Text.setText("");
        } else {
            meaning2Text.setText(currentWord.getPartOfSpeech2() + ". " + currentWord.getMeaning2());
        }

        if (String.valueOf(currentWord.getPartOfSpeech3()).equals("") || String.valueOf(currentWord.getPartOfSpeech3()).equals("null")) {
            meaning3Text.setText("");
        } else {
            meaning3Text.setText(currentWord.getPartOfSpeech3() + ". " + currentWord.getMeaning3());
        }

        // These run after the part-of-speech checks so that a null meaning clears the line instead
        // of showing text such as "v. null".
        if (currentWord.getMeaning2() == null) meaning2Text.setText("");
        if (currentWord.getMeaning3() == null) meaning3Text.setText("");

        // 북마크 상태 적용
        if (WordDatabase.getInstance(context).getSaved(currentWord.getDay(), currentWord.getWordNo()) == 1) {
            bookmarkButton.setSelected(true);
            bookmarkButton.setImageResource(R.drawable.study_bookmark_on);
        } else {
            bookmarkButton.setSelected(false);
            bookmarkButton.setImageResource(R.drawable.study_bookmark_off);
        }

        //터치할 때 '뜻' 보이기 아닐때는 자동 보기기능
        if (PrefsHelper.getBoolean(context, "setting_touch_key", false) == false) {
            // The Handler is bound to the calling thread's Looper, so showWord must run on a
            // Looper thread such as the UI thread. Runnables posted for earlier words are not
            // removed.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMeanings();
                    }
                }, (int) (1000 + PrefsHelper.getFloat(context, "setting_time_key", 0.0F)));
        }
        //선택되어진 액센트 자동 재생
        if (usButton.isSelected()) {
            MediaPlayerManager.getInstance(context).stop();

            // 26 이하는 두 자리, 그 이후는 세 자리 단어 번호로 파일명을 만든다.
            if (currentWord.getDay() <= 26) {
                // Day 5, word 7 gives "US05-07.mp3" and day 30, word 7 gives "US30-007.mp3". The
                // widths are minimums, so word 123 on day 5 gives "US05-123.mp3".
                MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("US%02d-%02d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
            } else {
                MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("US%02d-%03d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
            }
        } else if (ukButton.isSelected()) {
            MediaPlayerManager.getInstance(context).stop();

            if (currentWord.getDay() <= 26) {
                MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("UK%02d-%02d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
            } else {
                MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("UK%02d-%03d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
            }
        } else if (auButton.isSelected()) {
            MediaPlayerManager.getInstance(context).stop();

            if (currentWord.getDay() <= 26) {
                MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("AU%02d-%02d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
            } else {
                MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("AU%02d-%03d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
            }
        }

    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same root view for the life of this object.
     */
    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder bookmarkDialog;
        switch (v.getId()) {
            // Replays the selected accent for the current word, using the same file rule as
            // showWord; with no accent selected it does nothing.
            case R.id.btnSound:
                //선택되어진 액센트 재생
                if (usButton.isSelected()) {
                    MediaPlayerManager.getInstance(context).stop();

                    if (currentWord.getDay() <= 26) {
                        MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("US%02d-%02d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                    } else {
                        MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("US%02d-%03d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                    }

                } else if (ukButton.isSelected()) {
                    MediaPlayerManager.getInstance(context).stop();

                    if (currentWord.getDay() <= 26) {
                        MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("UK%02d-%02d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                    } else {
                        MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("UK%02d-%03d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                    }
                } else if (auButton.isSelected()) {
                    MediaPlayerManager.getInstance(context).stop();

                    if (currentWord.getDay() <= 26) {
                        MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("AU%02d-%02d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                    } else {
                        MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("AU%02d-%03d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                    }
                }
                break;
            // Selecting, swapping the images and notifying the listener with 1 happen only when US
            // was not already selected. The US file plays on every tap.
            case R.id.btnUs:
                if (!usButton.isSelected()) {
                    usButton.setSelected(true);
                    ukButton.setSelected(false);
                    auButton.setSelected(false);
                    usButton.setImageResource(R.drawable.study_btn_us_on);
                    ukButton.setImageResource(R.drawable.study_btn_uk_off);
                    auButton.setImageResource(R.drawable.study_btn_au_off);
                    listener.onAccentSelected(1);
                }
                MediaPlayerManager.getInstance(context).stop();

                if (currentWord.getDay() <= 26) {
                    MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("US%02d-%02d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                } else {
                    MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("US%02d-%03d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                }
                break;
            // Same as US, but the listener is notified with 2.
            case R.id.btnUk:
                if (!ukButton.isSelected()) {
                    usButton.setSelected(false);
                    ukButton.setSelected(true);
                    auButton.setSelected(false);
                    usButton.setImageResource(R.drawable.study_btn_us_off);
                    ukButton.setImageResource(R.drawable.study_btn_uk_on);
                    auButton.setImageResource(R.drawable.study_btn_au_off);
                    listener.onAccentSelected(2);
                }
                MediaPlayerManager.getInstance(context).stop();

                if (currentWord.getDay() <= 26) {
                    MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("UK%02d-%02d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                } else {
                    MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("UK%02d-%03d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                }
                break;
            // Same as US, but the listener is notified with 3.
            case R.id.btnAU:
                if (!auButton.isSelected()) {
                    usButton.setSelected(false);
                    ukButton.setSelected(false);
                    auButton.setSelected(true);
                    usButton.setImageResource(R.drawable.study_btn_us_off);
                    ukButton.setImageResource(R.drawable.study_btn_uk_off);
                    auButton.setImageResource(R.drawable.study_btn_au_on);
                    listener.onAccentSelected(3);
                }
                MediaPlayerManager.getInstance(context).stop();

                if (currentWord.getDay() <= 26) {
                    MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("AU%02d-%02d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                } else {
                    MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("AU%02d-%03d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
                }
                break;
            // Removing a bookmark asks for confirmation first. The button and database change only
            // on the positive answer, which stores 0; the negative answer leaves everything
            // unchanged.
            case R.id.btnBookmark:
                if (bookmarkButton.isSelected()) {
                    bookmarkDialog = new AlertDialog.Builder(context);
                    bookmarkDialog.setMessage("나만의 암기장에 추가한 단어가 삭제됩니다. 계속 하시겠습니까?");
                    bookmarkDialog.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bookmarkButton.setSelected(false);
                            bookmarkButton.setImageResource(R.drawable.study_bookmark_off);
                            WordDatabase.getInstance(context).updateSaved(currentWord.getDay(), currentWord.getWordNo(), 0);
                        }
                    });
                    bookmarkDialog.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    bookmarkDialog.create().show();
                    // Returning here stops the code below from re-saving the bookmark while the
                    // dialog is still open.
                    return;
                }
                // Adding a bookmark takes effect at once and stores 1 for this day and word
                // number.
                bookmarkButton.setSelected(true);
                bookmarkButton.setImageResource(R.drawable.study_bookmark_on);
                WordDatabase.getInstance(context).updateSaved(currentWord.getDay(), currentWord.getWordNo(), 1);
                break;
            case R.id.btnFlip:
                listener.onFlip();
                break;
        }
    }

    /**
     * touchDownX is kept from ACTION_DOWN until the matching ACTION_UP; both are in pixels
     * relative to the card view.
     */
    float touchDownX, touchX;

    /**
     * Returns true for every event; taking ACTION_DOWN is what lets the later ACTION_UP reach this
     * view. Move events are ignored, and only the start and end points are compared.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();

            // A horizontal travel of more than 50 px counts as a swipe: down at 300 and up at 220
            // is 80 px, a left swipe. A travel of exactly 50 px is not a swipe.
            if (touchX < touchDownX && touchDownX - touchX > 50) {
                // swipe left
                listener.onSwipeLeft();
                return true;
            }

            if (touchX > touchDownX && touchX - touchDownX > 50) {
                // swipe right
                listener.onSwipeRight();
                return true;
            }

            // A release that moved 50 px or less counts as a tap, and a tap reveals the meanings
            // only when the touch-to-reveal setting is on.
            if (PrefsHelper.getBoolean(context, "setting_touch_key", false) == true) {
                showMeanings();
            }
        }
        return true;
    }
}

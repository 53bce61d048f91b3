/*
 * Shows one word from the database as a study card that flips between a front StudyCardView and a
 * back WordCardView. A flip runs in two halves: startFlip rotates the flipper away, its end
 * listener calls swapCard to replace the single child with a card for the other face, and the
 * posted FlipStartRunnable rotates the new card back in. The side field records which face is
 * shown and chooses both the animation angles and which card type is built, while accent carries
 * the chosen accent from one front card to the next.
 */
package com.pelmera.etsvoca2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewFlipper;

import kr.co.lorrelin.helper.Flip3dAnimation;
import kr.co.lorrelin.helper.MediaPlayerManager;
import kr.co.lorrelin.helper.StatusBarHelper;
import kr.co.lorrelin.database.WordDatabase;
import kr.co.lorrelin.database.WordItem;
import kr.co.lorrelin.study.ui.CardListener;
import kr.co.lorrelin.study.ui.StudyCardView;
import kr.co.lorrelin.study.ui.WordCardView;

public class PushStudyActivity extends Activity {

	Context context;

	private int wordId;			// 단어번호

	private StudyCardView currentCard = null;
	private WordCardView backCard = null;

	private ViewFlipper flipper;

	private Flip3dAnimation flipAnimation;		// 회전애니메이션
	
	private int side = 1;					// 회전 상태값 1 = 앞면, 2 = 뒷면
	private int accent = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_study);

		context = this;
		StatusBarHelper.setColor(this, Color.parseColor("#0288d1"));

		// intent 값으로 단어번호(wordId) 값 받기
		wordId = Integer.parseInt(getIntent().getStringExtra("word_id"));
		// wordId came from the word_id extra through Integer.parseInt, which throws on null or
		// non-numeric text, so that extra must be a decimal string.
		WordItem newWord = WordDatabase.getInstance(this).getWord(wordId);

		// 카드 등록
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		currentCard = new StudyCardView(context);
		currentCard.setListener(new FlipListener());
		currentCard.selectAccent(accent);
		currentCard.showWord(newWord, 1, 1);
		flipper.addView(currentCard.getView());
		
		// With only one child, showNext wraps back to that same child, so the first card stays
		// displayed.
		flipper.showNext();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops any audio still playing once the activity leaves the foreground.
		MediaPlayerManager.getInstance(context).stop();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// 이하 카드 이벤트 

	private class FlipListener implements CardListener {
		@Override
		public void onFlip() {		// 회전		
			Log.d("wb", "clickFlip()");
			
			// Clearing the slide animations makes the showNext inside swapCard switch cards
			// instantly, while the 3D rotation provides the visible motion.
			flipper.setInAnimation(null); //애니메이션 효과 없애기
			flipper.setOutAnimation(null); //애니메이션 효과 없애기

			startFlip();
		}

		@Override
		public void onAccentSelected(int idx) {
			// Kept in the activity rather than in the card, because swapCard builds a fresh
			// StudyCardView and reapplies this value to it.
			accent = idx;
		}

		@Override
		public void onSwipeLeft() {
		}

		@Override
		public void onSwipeRight() {
		}

	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// 이하 회전 애니메이션

	private void startFlip() {
		float centerX = flipper.getWidth() / 2.0f;
		float centerY = flipper.getHeight() / 2.0f;

		// Side 1 (front) uses the 180-to-90 angles with the last flag true, and side 2 uses
		// 0-to-90 with false; FlipStartRunnable continues each one from 90.
		if (side == 1) {
			flipAnimation = new Flip3dAnimation(180, 90, centerX, centerY, 310.0f, false, true);
		} else {
			flipAnimation = new Flip3dAnimation(0, 90, centerX, centerY, 310.0f, false, false);
		}

		// Each half lasts 150 ms, so a full flip takes about 300 ms; fillAfter holds the end
		// rotation until the next animation replaces it.
		flipAnimation.setDuration(150);
		flipAnimation.setFillAfter(true);
		flipAnimation.setInterpolator(new DecelerateInterpolator());
		flipAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// swapCard runs now, before the posted runnable, so the runnable already sees the
				// updated side and animates the new face in.
				flipper.post(new FlipStartRunnable());
				swapCard();
			}
		});

		flipper.startAnimation(flipAnimation);
	}

	public void swapCard() {
		if (side == 1) {
			// 앞 --> 뒤
			side = 2;
			backCard = new WordCardView(context);
			backCard.setFlipListener(new FlipListener());

			WordItem newWord = WordDatabase.getInstance(PushStudyActivity.this).getWord(wordId);
			backCard.showWord(newWord, 1, 1);
			flipper.addView(backCard.getView());

		} else {
			// 뒤 --> 앞
			side = 1;
			currentCard = new StudyCardView(context);
			currentCard.setListener(new FlipListener());
			
			WordItem newWord = WordDatabase.getInstance(PushStudyActivity.this).getWord(wordId);
			currentCard.selectAccent(accent);
			currentCard.showWord(newWord, 1, 1);
			flipper.addView(currentCard.getView());

		}

		// The new card was added last, so showNext moves to it; removing index 0 then drops the
		// old card and leaves it as the only child.
		flipper.showNext();
		flipper.removeViewAt(0);
	}

	private class FlipStartRunnable implements Runnable {
		@Override
		public void run() {
			float centerX = flipper.getWidth() / 2.0f;
			float centerY = flipper.getHeight() / 2.0f;

			if (side == 1) {
				flipAnimation = new Flip3dAnimation(90, 180, centerX, centerY, 310.0f, false, true);
			} else {
				flipAnimation = new Flip3dAnimation(90, 0, centerX, centerY, 310.0f, false, false);
			}

			flipAnimation.setDuration(150);
			flipAnimation.setFillAfter(true);
			flipAnimation.setInterpolator(new DecelerateInterpolator());
			flipper.startAnimation(flipAnimation);
		}
	}

}

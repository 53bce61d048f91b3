/*
 * Builds one word-study card from the study_back layout and fills it from a WordItem. initViews
 * inflates the layout once, looks up each view and records the content text views in textViews.
 * showWord then sets their texts and colours, hides each empty text view and each section image
 * whose first entry is empty, and reads the bookmark flag from WordDatabase. Clicks play the
 * word's audio clip, toggle the bookmark in WordDatabase, or pass a flip to the CardListener.
 * showWord must run before the sound or bookmark buttons are tapped, since both read currentWord,
 * and setFlipListener must run before a flip tap.
 */
package kr.co.lorrelin.study.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmera.etsvoca2.R;

import java.util.ArrayList;

import kr.co.lorrelin.helper.MediaPlayerManager;
import kr.co.lorrelin.database.AppPaths;
import kr.co.lorrelin.database.WordDatabase;
import kr.co.lorrelin.database.WordItem;

public class WordCardView implements View.OnClickListener {
	/**
	 * Set by showWord; the click handlers use its day and word number as the key for the audio
	 * clip and the bookmark.
	 */
	private WordItem currentWord;
	
	private ImageView soundButton;
	private ImageView bookmarkButton;
	private ImageView flipButton;
	private ImageView exampleImage;
	private ImageView preWordImage;
	private ImageView referWordImage;
	
	private TextView indexView;
	private TextView sentenceView1, sentenceMeaningView1;
	private TextView sentenceView2, sentenceMeaningView2;
	private TextView sentenceView3, sentenceMeaningView3;
	private TextView exampleWordView1, exampleMeaningView1;
	private TextView exampleWordView2, exampleMeaningView2;
	private TextView exampleWordView3, exampleMeaningView3;
	private TextView exampleWordView4, exampleMeaningView4;
	private TextView preWordView1, preMeaningView1;
	private TextView preWordView2, preMeaningView2;
	private TextView preWordView3, preMeaningView3;
	private TextView preWordView4, preMeaningView4;
	private TextView referWordView1, referMeaningView1;
	private TextView referWordView2, referMeaningView2;
	private TextView referWordView3, referMeaningView3;

	private View view = null;
	private Context context = null;

	/**
	 * Called on a flip tap; it must be set before btnFlip is tapped, since onClick calls it
	 * without a null check.
	 */
	private CardListener flipListener = null;
	// Text views hidden when they have no content
	private ArrayList<TextView> textViews = new ArrayList<TextView>();

	/**
	 * The views exist after construction but stay empty until showWord is called.
	 */
	public WordCardView(Context context) {
		this.context = context;
		this.view = null; 
		initViews();
	}

	/**
	 * Inflates without a parent, so getView returns a detached view for the caller to place; its
	 * layout params ask for full width and height.
	 */
	private void initViews() {
		view = View.inflate(context, R.layout.study_back, null);
		view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

		soundButton = (ImageView) view.findViewById(R.id.btnSound);
		bookmarkButton = (ImageView) view.findViewById(R.id.btnBookmark);
		flipButton = (ImageView) view.findViewById(R.id.btnFlip);
		exampleImage = (ImageView) view.findViewById(R.id.imgExword);
		preWordImage = (ImageView) view.findViewById(R.id.imgPreword);
		referWordImage = (ImageView) view.findViewById(R.id.imgReferword);
		
		sentenceView1 = (TextView) view.findViewById(R.id.txtSentence1);
		// Each content view is added to textViews as it is found, so showWord's visibility loop
		// covers it; indexView is left out and always stays visible.
		textViews.add(sentenceView1);
		sentenceMeaningView1 = (TextView) view.findViewById(R.id.txtSentence_m1);
		textViews.add(sentenceMeaningView1);
		sentenceView2 = (TextView) view.findViewById(R.id.txtSentence2);
		textViews.add(sentenceView2);
		sentenceMeaningView2 = (TextView) view.findViewById(R.id.txtSentence_m2);
		textViews.add(sentenceMeaningView2);
		sentenceView3 = (TextView) view.findViewById(R.id.txtSentence3);
		textViews.add(sentenceView3);
		sentenceMeaningView3 = (TextView) view.findViewById(R.id.txtSentence_m3);
		textViews.add(sentenceMeaningView3);
		
		exampleWordView1 = (TextView) view.findViewById(R.id.txtExword1);
		textViews.add(exampleWordView1);
		exampleMeaningView1 = (TextView) view.findViewById(R.id.txtExmeaning1);
		textViews.add(exampleMeaningView1);
		exampleWordView2 = (TextView) view.findViewById(R.id.txtExword2);
		textViews.add(exampleWordView2);
		exampleMeaningView2 = (TextView) view.findViewById(R.id.txtExmeaning2);
		textViews.add(exampleMeaningView2);
		exampleWordView3 = (TextView) view.findViewById(R.id.txtExword3);
		textViews.add(exampleWordView3);
		exampleMeaningView3 = (TextView) view.findViewById(R.id.txtExmeaning3);
		textViews.add(exampleMeaningView3);
		exampleWordView4 = (TextView) view.findViewById(R.id.txtExword4);
		textViews.add(exampleWordView4);
		exampleMeaningView4 = (TextView) view.findViewById(R.id.txtExmeaning4);
		textViews.add(exampleMeaningView4);
		
		preWordView1 = (TextView) view.findViewById(R.id.txtPreword1);
		textViews.add(preWordView1);
		preMeaningView1 = (TextView) view.findViewById(R.id.txtPremeaning1);
		textViews.add(preMeaningView1);
		preWordView2 = (TextView) view.findViewById(R.id.txtPreword2);
		textViews.add(preWordView2);
		preMeaningView2 = (TextView) view.findViewById(R.id.txtPremeaning2);
		textViews.add(preMeaningView2);
		preWordView3 = (TextView) view.findViewById(R.id.txtPreword3);
		textViews.add(preWordView3);
		preMeaningView3 = (TextView) view.findViewById(R.id.txtPremeaning3);
		textViews.add(preMeaningView3);
		preWordView4 = (TextView) view.findViewById(R.id.txtPreword4);
		textViews.add(preWordView4);
		preMeaningView4 = (TextView) view.findViewById(R.id.txtPremeaning4);
		textViews.add(preMeaningView4);
		
		referWordView1 = (TextView) view.findViewById(R.id.txtReferword1);
		textViews.add(referWordView1);
		referMeaningView1 = (TextView) view.findViewById(R.id.txtRefermeaning1);
		textViews.add(referMeaningView1);
		referWordView2 = (TextView) view.findViewById(R.id.txtReferword2);
		textViews.add(referWordView2);
		referMeaningView2 = (TextView) view.findViewById(R.id.txtRefermeaning2);
		textViews.add(referMeaningView2);
		referWordView3 = (TextView) view.findViewById(R.id.txtReferword3);
		textViews.add(referWordView3);
		referMeaningView3 = (TextView) view.findViewById(R.id.txtRefermeaning3);
		textViews.add(referMeaningView3);
		
		indexView = (TextView) view.findViewById(R.id.txtIndex);
		
		// Only these three buttons get listeners; the images and texts do not respond to taps.
		soundButton.setOnClickListener(this);
		bookmarkButton.setOnClickListener(this);
		flipButton.setOnClickListener(this);
	}

	public View getView() {
		return view;
	}

	@SuppressLint("NewApi")
	public void showWord(WordItem item, int index, int totalCount) {
		// For example, index 3 and totalCount 20 show "3/20", in a fixed colour at half opacity.
		this.indexView.setText(index + "/" + totalCount);
		indexView.setTextColor(Color.parseColor("#2a4140"));
		indexView.setAlpha(0.5f);
		
		this.currentWord = item;

		// Start each "=" part on a new line
		String str = currentWord.getSentence1().replace("=", "\n=");
		sentenceView1.setText(str);
		sentenceView1.setTextColor(Color.parseColor("#554740"));
		sentenceMeaningView1.setText(currentWord.getSentenceMeaning1());
		sentenceMeaningView1.setTextColor(Color.parseColor("#554740"));
		sentenceView2.setText(currentWord.getSentence2());
		sentenceView2.setTextColor(Color.parseColor("#554740"));
		sentenceMeaningView2.setText(currentWord.getSentenceMeaning2());
		sentenceMeaningView2.setTextColor(Color.parseColor("#554740"));
		sentenceView3.setText(currentWord.getSentence3());
		sentenceView3.setTextColor(Color.parseColor("#554740"));
		sentenceMeaningView3.setText(currentWord.getSentenceMeaning3());
		sentenceMeaningView3.setTextColor(Color.parseColor("#554740"));
		
		// Example and pre words use the red accent colour, while their meanings use the same body
		// colour as the sentences.
		exampleWordView1.setText(currentWord.getExampleWord1());
		exampleWordView1.setTextColor(Color.parseColor("#d93a37"));
		exampleMeaningView1.setText(currentWord.getExampleMeaning1());
		exampleMeaningView1.setTextColor(Color.parseColor("#554740"));
		exampleWordView2.setText(currentWord.getExampleWord2());
		exampleWordView2.setTextColor(Color.parseColor("#d93a37"));
		exampleMeaningView2.setText(currentWord.getExampleMeaning2());
		exampleMeaningView2.setTextColor(Color.parseColor("#554740"));
		exampleWordView3.setText(currentWord.getExampleWord3());
		exampleWordView3.setTextColor(Color.parseColor("#d93a37"));
		exampleMeaningView3.setText(currentWord.getExampleMeaning3());
		exampleMeaningView3.setTextColor(Color.parseColor("#554740"));
		exampleWordView4.setText(currentWord.getExampleWord4());
		exampleWordView4.setTextColor(Color.parseColor("#d93a37"));
		exampleMeaningView4.setText(currentWord.getExampleMeaning4());
		exampleMeaningView4.setTextColor(Color.parseColor("#554740"));
		
		preWordView1.setText(currentWord.getPreWord1());
		preWordView1.setTextColor(Color.parseColor("#d93a37"));
		preMeaningView1.setText(currentWord.getPreMeaning1());
		preMeaningView1.setTextColor(Color.parseColor("#554740"));
		preWordView2.setText(currentWord.getPreWord2());
		preWordView2.setTextColor(Color.parseColor("#d93a37"));
		preMeaningView2.setText(currentWord.getPreMeaning2());
		preMeaningView2.setTextColor(Color.parseColor("#554740"));
		preWordView3.setText(currentWord.getPreWord3());
		preWordView3.setTextColor(Color.parseColor("#d93a37"));
		preMeaningView3.setText(currentWord.getPreMeaning3());
		preMeaningView3.setTextColor(Color.parseColor("#554740"));
		preWordView4.setText(currentWord.getPreWord4());
		preWordView4.setTextColor(Color.parseColor("#d93a37"));
		preMeaningView4.setText(currentWord.getPreMeaning4());
		preMeaningView4.setTextColor(Color.parseColor("#554740"));
		
		// The refer word views always get empty text, so the loop below always hides them and only
		// the refer meanings can show.
		referWordView1.setText(null);
		referWordView1.setTextColor(Color.parseColor("#d93a37"));
		referMeaningView1.setText(currentWord.getReferMeaning1());
		referMeaningView1.setTextColor(Color.parseColor("#554740"));
		referWordView2.setText(null);
		referWordView2.setTextColor(Color.parseColor("#d93a37"));
		referMeaningView2.setText(currentWord.getReferMeaning2());
		referMeaningView2.setTextColor(Color.parseColor("#554740"));
		referWordView3.setText(null);
		referWordView3.setTextColor(Color.parseColor("#d93a37"));
		referMeaningView3.setText(currentWord.getReferMeaning3());
		referMeaningView3.setTextColor(Color.parseColor("#554740"));
		
		// Views with empty text are set to GONE and the others to VISIBLE, so a refilled card shows
		// what the new word has.
		for(TextView textView : textViews)
		{
			// A view counts as empty only when its text is the empty string, so whitespace-only
			// text still shows.
			if(textView.getText().toString() == null 
					|| textView.getText().toString() == "" 
					|| String.valueOf(textView.getText()).equals(""))
			{
				textView.setVisibility(View.GONE);
			}
			else
			{
				textView.setVisibility(View.VISIBLE);
			}
		}
		
		// Each section image follows its first entry: the example and pre images follow word 1,
		// and the refer image follows meaning 1, since refer words are always empty.
		if(exampleWordView1.getText().toString() == null 
				|| exampleWordView1.getText().toString() == "" 
				|| String.valueOf(exampleWordView1.getText()).equals(""))
			exampleImage.setVisibility(View.GONE);
		else
			exampleImage.setVisibility(View.VISIBLE);
		if(preWordView1.getText().toString() == null 
				|| preWordView1.getText().toString() == "" 
				|| String.valueOf(preWordView1.getText()).equals(""))
			preWordImage.setVisibility(View.GONE);
		else
			preWordImage.setVisibility(View.VISIBLE);
		if(referMeaningView1.getText().toString() == null 
				|| referMeaningView1.getText().toString() == "" 
				|| String.valueOf(referMeaningView1.getText()).equals(""))
			referWordImage.setVisibility(View.GONE);
		else
			referWordImage.setVisibility(View.VISIBLE);
		
		// Looked up by day and word number; only the value 1 counts as bookmarked, and any other
		// value shows the off state.
		int saved = WordDatabase.getInstance(context).getSaved(currentWord.getDay(), currentWord.getWordNo());
		if (saved == 1)
		{
			bookmarkButton.setSelected(true);
			bookmarkButton.setImageResource(R.drawable.study_bookmark_on);
		}
		else
		{
			bookmarkButton.setSelected(false);
			bookmarkButton.setImageResource(R.drawable.study_bookmark_off);
		}
	}

	/**
	 * Replaces any earlier listener, because only one is held.
	 */
	public void setFlipListener(CardListener flipListener) {
		this.flipListener = flipListener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSound:
			MediaPlayerManager.getInstance(context).stop();
			// For example, day 3 and word 7 give "ST03-07.mp3"; numbers of 100 or more keep all
			// their digits. The current audio is stopped first so clips don't overlap.
			MediaPlayerManager.getInstance(context).play(AppPaths.mp3Dir + String.format("ST%02d-%02d.mp3", currentWord.getDay(), currentWord.getWordNo()), null);
			break;

		case R.id.btnBookmark:		
			// The selected state mirrors the saved flag set by showWord or by the last toggle, and
			// it decides whether this tap adds or removes the bookmark.
			if (bookmarkButton.isSelected()) {
				// Ask before removing the word from the bookmarks
				AlertDialog.Builder ad = new AlertDialog.Builder(this.context);
				ad.setMessage("나만의 암기장에 추가한 단어가 삭제됩니다. 계속 하시겠습니까?");
				ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The icon and the database change only on the positive button; the
						// negative button, or closing the dialog, leaves the bookmark on.
						bookmarkButton.setSelected(false);
						bookmarkButton.setImageResource(R.drawable.study_bookmark_off);
						WordDatabase.getInstance(context).updateSaved(currentWord.getDay(), currentWord.getWordNo(), 0);
					}
				});
				ad.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				// Built on this.context, which must be able to host a dialog, such as an Activity.
				ad.create().show();
			} else {
				// Adding a bookmark needs no confirmation: the icon turns on and the database flag
				// is set to 1 at once.
				bookmarkButton.setSelected(true);
				bookmarkButton.setImageResource(R.drawable.study_bookmark_on);
				WordDatabase.getInstance(context).updateSaved(currentWord.getDay(), currentWord.getWordNo(), 1);
			}
			break;

		case R.id.btnFlip:
			// The card changes nothing itself here; the listener handles the flip.
			flipListener.onFlip();
			break;
		}
	}
}

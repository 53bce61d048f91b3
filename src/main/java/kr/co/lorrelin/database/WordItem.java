/*
 * Holds one word's content as read from a tb_word row and hands it out through getters; nothing
 * here changes after construction. The fields come in numbered pairs, each text with its meaning,
 * so slot n of one list belongs with slot n of its partner. The getters expose them under longer
 * names than the fields carry, so a maintainer looking for a column should search by field name,
 * not getter name.
 */
package kr.co.lorrelin.database;

/**
 * One tb_word row. Progress and bookmarks are keyed by (day, no): getDay gives the day and
 * getWordNo gives no.
 */
public class WordItem {
	private int day;
	private int no;
	private String word;
	private int level;
	/**
	 * Up to three senses: typeN is the part of speech for meaningN, returned by getPartOfSpeechN
	 * next to getMeaningN.
	 */
	private String type1;
	private String meaning1;
	private String type2;
	private String meaning2;
	private String type3;
	private String meaning3;
	/**
	 * Four example phrases, exWordN with its meaning exMeaningN, read through getExampleWordN and
	 * getExampleMeaningN.
	 */
	private String exWord1;
	private String exMeaning1;
	private String exWord2;
	private String exMeaning2;
	private String exWord3;
	private String exMeaning3;
	private String exWord4;
	private String exMeaning4;
	/**
	 * Three sentences, sentenceN with its meaning sentenceMN, read through getSentenceN and
	 * getSentenceMeaningN.
	 */
	private String sentence1;
	private String sentenceM1;
	private String sentence2;
	private String sentenceM2;
	private String sentence3;
	private String sentenceM3;
	/**
	 * Four more text and meaning pairs, preN with preMN, read through getPreWordN and
	 * getPreMeaningN.
	 */
	private String pre1;
	private String preM1;
	private String pre2;
	private String preM2;
	private String pre3;
	private String preM3;
	private String pre4;
	private String preM4;
	/**
	 * Three texts with no partner, returned by getReferMeaning1 to getReferMeaning3 despite their
	 * field names.
	 */
	private String reference1;
	private String reference2;
	private String reference3;

	/**
	 * Takes all 35 values by position in the same order as the fields. Two String arguments
	 * swapped at a call site still compile and land in the wrong slots, so a new column must be
	 * added at the same place in the parameters, the fields and every caller.
	 */
	public WordItem(int day, int no, String word, int level,
			String type1, String meaning1, String type2, String meaning2,
			String type3, String meaning3, String exWord1, String exMeaning1,
			String exWord2, String exMeaning2, String exWord3, String exMeaning3,
			String exWord4, String exMeaning4, String sentence1, String sentenceM1,
			String sentence2, String sentenceM2, String sentence3, String sentenceM3,
			String pre1, String preM1, String pre2, String preM2,
			String pre3, String preM3, String pre4, String preM4,
			String reference1, String reference2, String reference3) {
		this.day = day;
		this.no = no;
		this.word = word;
		this.level = level;
		this.type1 = type1;
		this.meaning1 = meaning1;
		this.type2 = type2;
		this.meaning2 = meaning2;
		this.type3 = type3;
		this.meaning3 = meaning3;
		this.exWord1 = exWord1;
		this.exMeaning1 = exMeaning1;
		this.exWord2 = exWord2;
		this.exMeaning2 = exMeaning2;
		this.exWord3 = exWord3;
		this.exMeaning3 = exMeaning3;
		this.exWord4 = exWord4;
		this.exMeaning4 = exMeaning4;
		this.sentence1 = sentence1;
		this.sentenceM1 = sentenceM1;
		this.sentence2 = sentence2;
		this.sentenceM2 = sentenceM2;
		this.sentence3 = sentence3;
		this.sentenceM3 = sentenceM3;
		this.pre1 = pre1;
		this.preM1 = preM1;
		this.pre2 = pre2;
		this.preM2 = preM2;
		this.pre3 = pre3;
		this.preM3 = preM3;
		this.pre4 = pre4;
		this.preM4 = preM4;
		this.reference1 = reference1;
		this.reference2 = reference2;
		this.reference3 = reference3;
	}

	public int getDay() {
		return day;
	}

	public int getWordNo() {
		return no;
	}

	public String getWord() {
		return word;
	}

	public String getMeaning1() {
		return meaning1;
	}

	public String getMeaning2() {
		return meaning2;
	}

	public String getMeaning3() {
		return meaning3;
	}

	public String getPartOfSpeech1() {
		return type1;
	}

	public String getPartOfSpeech2() {
		return type2;
	}

	public String getPartOfSpeech3() {
		return type3;
	}

	public String getExampleWord1() {
		return exWord1;
	}

	public String getExampleMeaning1() {
		return exMeaning1;
	}

	public String getExampleWord2() {
		return exWord2;
	}

	public String getExampleMeaning2() {
		return exMeaning2;
	}

	public String getExampleWord3() {
		return exWord3;
	}

	public String getExampleMeaning3() {
		return exMeaning3;
	}

	public String getExampleWord4() {
		return exWord4;
	}

	public String getExampleMeaning4() {
		return exMeaning4;
	}

	public String getSentence1() {
		return sentence1;
	}

	public String getSentenceMeaning1() {
		return sentenceM1;
	}

	public String getSentence2() {
		return sentence2;
	}

	public String getSentenceMeaning2() {
		return sentenceM2;
	}

	public String getSentence3() {
		return sentence3;
	}

	public String getSentenceMeaning3() {
		return sentenceM3;
	}

	public String getPreWord1() {
		return pre1;
	}

	public String getPreMeaning1() {
		return preM1;
	}

	public String getPreWord2() {
		return pre2;
	}

	public String getPreMeaning2() {
		return preM2;
	}

	public String getPreWord3() {
		return pre3;
	}

	public String getPreMeaning3() {
		return preM3;
	}

	public String getPreWord4() {
		return pre4;
	}

	public String getPreMeaning4() {
		return preM4;
	}

	public String getReferMeaning1() {
		return reference1;
	}

	public String getReferMeaning2() {
		return reference2;
	}

	public String getReferMeaning3() {
		return reference3;
	}
}

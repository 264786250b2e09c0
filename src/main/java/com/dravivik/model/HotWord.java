/*
 * Plain holder for one hot word: id, share and save counts, text, background color.
 */
package com.dravivik.model;

public class HotWord {
	public int Id;
	public int CShare;
	public int CSave;
	public String Words;
	public int BgColor;
	
	public HotWord(int id, int shareNum, int saveNum, String words, int color){
		Id = id;
		CShare = shareNum;
		CSave = saveNum;
		Words = words;
		BgColor = color;
	}
}

/*
 * Fetches pages of hot words over HTTP, reports them to a registered Handler, and posts save or
 * share counts. getWordList uses the requested page, the last page and a more-data flag to decide
 * whether to fetch. A new thread parses the reply with getListFromJSON, which also updates that
 * flag, and sends a Message carrying one of the three FLAG codes, with arg1 set to the requested
 * page. Without a Handler from registOb, results are not delivered, and addData ignores the reply.
 */
package com.dravivik.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravivik.utils.HttpHelper;
import com.dravivik.utils.StatisticTools;
import com.dravivik.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotHelper {
	public final static int FLAG_GET_ERROR = 9000;
	public final static int FLAG_GET_HOT_WORDS = 9001;
	public final static int FLAG_GET_NO_MORE = 9002;
	private Handler mOb;
	private Context mContext;
	private String List_Url = "http://api.hotwords.example/apps/v1/tc/getlist/?did=%s&ver=%s&page=%d";
	private String Add_Url = "http://api.hotwords.example/apps/v1/tc/%s/?did=%s&ver=%s&id=%d";

	private String Version = "0.0.0";
	private boolean mHasMoreList = false;
	private int curPageNo = 0;
	
	public HotHelper(Context context){
		mContext = context;
		Version = Tools.getVersionName(mContext);
	}
	public void registOb(Handler handler){
		mOb = handler;
	}
	/**
	 * 检查是否还有数据未获取
	 */
	public boolean checkMoreList(){
		return mHasMoreList;
	}
	/**
	 * get hot word list
	 */
	public void getWordList(final int pageNo){
		// Page 0 or below restarts paging and assumes more data. A later page proceeds only while
		// the last response said more remain; otherwise a registered Handler gets FLAG_GET_NO_MORE
		// and the call returns. An earlier or equal page is fetched again.
		if(pageNo <= 0){
			curPageNo = 0;
			mHasMoreList = true;
		}else{
			if(pageNo > curPageNo){
				if(mHasMoreList){
					curPageNo = pageNo;
				}else{
					if(mOb != null){
						Message msg = mOb.obtainMessage();
						msg.what = FLAG_GET_NO_MORE;
						msg.arg1 = pageNo;
						mOb.sendMessage(msg);
						return;
					}
				}
			}else{
				curPageNo = pageNo;
			}
		}
		new Thread(){
			@Override
			public void run()
			{
				if(HttpHelper.isNetworkAvailable(mContext)){
					// Pages are zero-based here but one-based in the request, so pageNo 0 asks for
					// page 1.
					String url = String.format(List_Url, StatisticTools.getUserImei(mContext), Version, pageNo + 1);
					String result = HttpHelper.parserHttpResponseToString(url);
					if(!TextUtils.isEmpty(result)){
						List<HotWord> l = getListFromJSON(result);
						if(l.size() > 0){
						if(mOb != null){
							Message msg = mOb.obtainMessage();
							msg.what = FLAG_GET_HOT_WORDS;
							msg.arg1 = pageNo;
							msg.obj = l;
							mOb.sendMessage(msg);
							return;
						}
					}
					}
				}
				// Reached when the network is unavailable, the body is empty, or it parses to no
				// items, and each of these cases is reported as FLAG_GET_ERROR.
				if(mOb != null){
					Message msg = mOb.obtainMessage();
					msg.what = FLAG_GET_ERROR;
					msg.arg1 = pageNo;
					mOb.sendMessage(msg);
				}
			}
		}.start();
	}
	public void addData(final int type, final int id){
		new Thread(){
			@Override
			public void run()
			{
				// A type of 0 selects the save path segment, and any other value selects the share
				// one.
				String url = String.format(Add_Url, type == 0 ? "addsave" : "addshare", StatisticTools.getUserImei(mContext), Version, id);
				HttpHelper.parserHttpResponseToString(url);
			}
		}.start();
	}
	/**
	 * 解析返回数据 JSON格式
	 * 
	 * @param sJson 待解析数据
	 * @return 数据列表
	 */
	private List<HotWord> getListFromJSON(String sJson) {
		// A parse exception is logged and the items gathered so far are returned, so a bad body
		// gives a short or empty list, never null. Items with empty content are skipped.
		List<HotWord> hotWords = new ArrayList<HotWord>();
		try {
			JSONObject retobj = new JSONObject(sJson);
			int error = retobj.getInt("error");
			mHasMoreList = retobj.getBoolean("ismore");
			if (error == 0) {
				JSONArray ja = retobj.getJSONArray("data");
				JSONObject temp;
				for (int i = 0; i < ja.length(); i++) {
					temp = ja.getJSONObject(i);
					if (temp != null) {
						int id = temp.getInt("id");
						int share = temp.getInt("share_c");
						int save = temp.getInt("save_c");
						String word = temp.getString("content");
						int color = temp.getInt("bg_color");
						if (!TextUtils.isEmpty(word)) {
							hotWords.add(new HotWord(id, share, save, word, Tools.getMatchColor(mContext, color)));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hotWords;
	}
}

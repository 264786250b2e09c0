/*
 * Binds a list of HotWord items to rows that each show a thumbnail, a background colour and
 * save/share counts. Thumbnails are built by GridMaker from each item's Words and cached in
 * mThumbMap by item Id. Rows are evicted from the cache as the list scrolls. Clicks on the
 * thumbnail, save or share post a Message to the supplied Handler, while edit opens EditActivity
 * directly. onDestory recycles every cached bitmap, so call it only once no row still displays
 * one.
 */
package com.dravivik.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivik.maker.GridMaker;
import com.dravivik.model.HotWord;
import com.dravivik.roatewords.DisplayActivity;
import com.dravivik.roatewords.EditActivity;
import com.dravivik.roatewords.HotsActivity;
import com.dravivik.roatewords.R;
import com.dravivik.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HotAdapter extends BaseAdapter
{
	private Activity mAct;
	private GridMaker mThumbHelper;
	private List<HotWord> mList;
	private Handler mOb;
	private HashMap<Integer, Bitmap> mThumbMap;

	/**
	 * Eviction distance for getThumb: building position 10 recycles the cached bitmaps of the
	 * items at positions 2 and 18, keeping the cache to a band around the visible rows.
	 */
	private int ThumbSize = 8;
	
	@SuppressLint("UseSparseArrays")
	public HotAdapter(Activity act, Handler ob,List<HotWord> l)
	{
		super();
		this.mAct = act;
		this.mThumbHelper = new GridMaker(act);
		this.mOb = ob;
		this.mList = l;

		mThumbMap = new HashMap<Integer, Bitmap>();
	}

	public void onDestory()
	{
		// Recycles then clears, so later getThumb calls rebuild bitmaps instead of returning
		// recycled ones.
		Set<Integer> map = mThumbMap.keySet();
		for (Integer i : map)
		{
			mThumbMap.get(i).recycle();
		}
		mThumbMap.clear();
	}
	
	@Override
	public int getCount()
	{
		// A null list yields zero rows, so getView is never asked for an item.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final HotWord item = mList.get(position);
		Holder views;
		
		if (convertView == null)
		{
			// The Holder stored as the tag saves repeated findViewById calls when Android passes
			// back a recycled row.
			convertView = mAct.getLayoutInflater().inflate(R.layout.item_hot_word_new, null);
			views = new Holder();
			views.Thumb = (ImageView) convertView.findViewById(R.id.item_hot_pic);
			views.Bg = convertView.findViewById(R.id.item_hot_pic_bg);
			views.BtnEdit = convertView.findViewById(R.id.item_hot_edit);
			views.BtnSave = convertView.findViewById(R.id.item_hot_save);
			views.BtnShare = convertView.findViewById(R.id.item_hot_share);
			views.TextSave = (TextView) convertView.findViewById(R.id.tv_hot_save);
			views.TextShare = (TextView) convertView.findViewById(R.id.tv_hot_share);
			convertView.setTag(views);
		}
		else
		{
			views = (Holder) convertView.getTag();
		}

		// May build and cache a new bitmap, and may evict the bitmaps of items ThumbSize rows
		// away.
		views.Thumb.setImageBitmap(getThumb(item, position));
		views.Bg.setBackgroundColor(item.BgColor);
		
		// Concatenating with an empty string hands setText a String rather than a number.
		views.TextSave.setText(""+item.CSave);
		views.TextShare.setText(""+item.CShare);
		
		//点击缩略图
		views.Thumb.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mOb != null)
				{
					Message msg = mOb.obtainMessage();
					msg.what = HotsActivity.FLAG_HOT_FULLVIEW;
					msg.arg1 = item.BgColor;
					// Fetched at click time, so if the row's bitmap was evicted since binding, a
					// fresh one is built and cached.
					msg.obj = getThumb(item, position);
					mOb.sendMessage(msg);
					
					MobclickAgent.onEvent(mAct, "hot_photo_click", item.Id+"");
				}
			}
		});
		
		//直接编辑
		views.BtnEdit.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(mAct,EditActivity.class);
				i.putExtra(DisplayActivity.FLAG_DIS_LINES, item.Words);
				i.putExtra(DisplayActivity.FLAG_ITEM_ID, item.Id);
				mAct.startActivity(i);
				
				// The Intent carries only words and Id, so the background colour reaches the
				// editor through preferences.
				Tools.saveSprInt(mAct, DisplayActivity.FLAG_DIS_BG, item.BgColor);
				MobclickAgent.onEvent(mAct, "hot_page_edit", item.Id+"");
			}
		});
		
		//保存按钮
		views.BtnSave.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (mOb != null)
				{
					Message msg = mOb.obtainMessage();
					// Save, share and the thumbnail each send their own FLAG_HOT_ code; the
					// handler tells the actions apart by these codes.
					msg.what = HotsActivity.FLAG_HOT_SAVE;
					// Save and share put the Id in arg1 and the colour in arg2, whereas the
					// thumbnail message puts the colour in arg1.
					msg.arg1 = item.Id;
					msg.arg2 = item.BgColor;
					msg.obj = getThumb(item, position);
					mOb.sendMessage(msg);

					MobclickAgent.onEvent(mAct, "hot_page_save", item.Id+"");
				}
			}
		});
		
		//分享按钮
		views.BtnShare.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (mOb != null)
				{
					Message msg = mOb.obtainMessage();
					msg.what = HotsActivity.FLAG_HOT_SHARE;
					msg.arg1 = item.Id;
					msg.arg2 = item.BgColor;
					msg.obj = getThumb(item, position);
					mOb.sendMessage(msg);
					
					MobclickAgent.onEvent(mAct, "hot_page_share", item.Id+"");
				}
			}
		});
		
		return convertView;
	}

	/**
	 * 生成缩略图
	 */
	private Bitmap getThumb(HotWord item,int position)
	{
		Bitmap thumb;

		// Keyed by item Id, not position, so items sharing an Id share one bitmap.
		if (mThumbMap.containsKey(item.Id))
		{
			thumb = mThumbMap.get(item.Id);
		}
		else
		{
			//一个在后更早的回收
			if (position - ThumbSize >= 0)
			{
				// Reached only when position is at least ThumbSize, so the index is in range.
				int id = mList.get(position - ThumbSize).Id;
				if (mThumbMap.containsKey(id))
				{
					mThumbMap.get(id).recycle();
					mThumbMap.remove(id);
				}
			}

			//一个在前更晚的回收
			if (position + ThumbSize < mList.size())
			{
				// Reached only when position + ThumbSize is below the list size.
				int id = mList.get(position + ThumbSize).Id;
				if (mThumbMap.containsKey(id))
				{
					mThumbMap.get(id).recycle();
					mThumbMap.remove(id);
				}
			}

			//生成
			thumb = mThumbHelper.getGrids(item.Words);
			// Cached before returning, so the bitmap shown and the bitmap sent on click are the
			// same object until evicted.
			mThumbMap.put(item.Id, thumb);
		}

		return thumb;
	}

	/**
	 * Caches a row's child views. It is attached as the row's tag in getView.
	 */
	static class Holder
	{
		ImageView Thumb;
		View Bg;
		View BtnEdit;
		View BtnSave;
		View BtnShare;
		TextView TextSave;
		TextView TextShare;
	}
}

/*
 * A list adapter for score rows built from the score_v layout, showing a name, a score and a
 * picture on each row. Pictures come from an in-memory cache keyed by Facebook id or image URL. On
 * a miss, the default icon is shown while a background thread downloads and decodes the image, and
 * the handler posts it back to the row. Facebook rows also get a click that spends one life from
 * the shared counter, updates the label and sends the life through GameviewHandlerUtils.sendLife.
 */
package com.seltalix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.skyme.util.HttpUtils;
import com.facebook.ResUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ScoreAdaper extends BaseAdapter {
	private static final String TAG = ScoreAdaper.class.getSimpleName();

	private Context context;

	private LayoutInflater layoutInflater;

	private List<FbScoreObj> list = new ArrayList<FbScoreObj>();

	/**
	 * A Handler made with no arguments binds to the Looper of the thread that constructs the
	 * adapter; downloaded bitmaps are posted back through it, so the adapter must be built on the
	 * main thread.
	 */
	private Handler handler=new Handler();
	
	/**
	 * Keys are either Facebook ids or image URLs, depending on the entry type. The map is written
	 * from worker threads through its lock, and it is never trimmed, so it grows for as long as the
	 * adapter exists.
	 */
	private Map<String, Bitmap> bitMapCache=Collections.synchronizedMap(new TreeMap<String, Bitmap>());
	
	/**
	 * The balance and its label are set only by the four-argument constructor.
	 */
	private AtomicInteger balance;  
	
	private TextView textView;

	public ScoreAdaper(Context context, List<FbScoreObj> list) {
		// The entries are copied into this adapter's own list, so later adds or removes on the
		// caller's list do not change the rows.
		this.list.addAll(list);
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ScoreAdaper(Context context, List<FbScoreObj> list,AtomicInteger balance,TextView textView) {
		this.list.addAll(list);
		this.context = context;
		this.textView=textView;
		this.balance=balance;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FbScoreObj getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row keeps its old picture until one of the branches below sets a new one;
		// every branch sets either a bitmap or the default icon.
		if (v == null) {
			v = layoutInflater.inflate(ResUtils.getResId(context, "score_v", "layout"), null); 
		}
		TextView name = (TextView) v.findViewById(ResUtils.getResId(context, "title", "id"));
		TextView score = (TextView) v.findViewById(ResUtils.getResId(context, "info", "id"));
		final ImageView icon=(ImageView) v.findViewById(ResUtils.getResId(context, "img", "id"));		
		final FbScoreObj fbScoreObj=getItem(position);
		// a download shows its picture only while the row still holds the entry it started for
		icon.setTag(fbScoreObj);
		if (fbScoreObj.isFbFlag()) {		
			Bitmap bitmapIcon=bitMapCache.get(fbScoreObj.getFbId());
			if (bitmapIcon!=null) {
				icon.setImageBitmap(bitmapIcon);
			}else {
				icon.setImageResource(ResUtils.getResId(context, "com_facebook_profile_default_icon", "drawable"));
				// Each cache miss starts a new thread, and the same id can be fetched more than
				// once while the first fetch is still running. A late bitmap that belongs to an
				// earlier position is not shown in a recycled row.
				new Thread() {
					
					public void run() {
						byte[] barray=HttpUtils.sendHttpRequestByGetBytes("https://graph.facebook.com/"+fbScoreObj.getFbId()+"/picture");
						// If the request returns null, the default icon stays in place.
						if (barray==null) return;
						// If the bytes do not decode, the bitmap is null, and a null value is
						// stored and posted. The next getView reads that null as a miss and
						// downloads again.
						final Bitmap bitmap=BitmapFactory.decodeByteArray(barray, 0, barray.length);
						bitMapCache.put(fbScoreObj.getFbId(), bitmap);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if (icon.getTag()==fbScoreObj) icon.setImageBitmap(bitmap);
								
							}
						});
					}
				}.start();
			}
			// The listener is replaced on each bind, so it captures the entry shown at this
			// position.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a balance of 1, the label becomes 0 and the life is sent; with 0, only
					// the "no balance" toast appears and nothing is sent.
					if(balance.get()<1){
						Toast.makeText(v.getContext(), "no balance", Toast.LENGTH_LONG).show();
					}else {
						// The counter is lowered before the request and is not raised again when
						// the reply reports failure.
						textView.setText(String.valueOf(balance.decrementAndGet()));
						 GameviewHandlerUtils.getInstance(v.getContext()).sendLife(fbScoreObj.getFbId(),"null", new HandlerCallback<JSONObject>() {
								@Override
								public void run(JSONObject t) {
									Log.d(TAG, "send lifeResult:"+t);
									try {
										// Success is a reply whose code equals
										// GameviewHandlerUtils.SUCCESS; otherwise the server
										// message is shown. A null reply throws inside getString
										// and ends in the "ERROR" toast.
										if (t!=null&&t.getInt("code")==GameviewHandlerUtils.SUCCESS) {
											Toast.makeText(v.getContext(), "SUCCESS", Toast.LENGTH_LONG).show();
										}else {
											Toast.makeText(v.getContext(), t.getString("message"), Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
										Log.w(TAG,e);
										Toast.makeText(v.getContext(), "ERROR", Toast.LENGTH_LONG).show();
									}
								}
							});
					}
				}
			});
		
		}else {
			// Non-Facebook rows download from their image URL; a null or empty URL shows the
			// default icon without starting a thread.
			if (fbScoreObj.getImgUrl()!=null&&fbScoreObj.getImgUrl().length()>0) {
				Bitmap bitmapIcon=bitMapCache.get(fbScoreObj.getImgUrl());
				if (bitmapIcon!=null) {
					icon.setImageBitmap(bitmapIcon);
				}else {
					icon.setImageResource(ResUtils.getResId(context, "com_facebook_profile_default_icon", "drawable"));
					new Thread() {
						
						public void run() {
							byte[] barray=HttpUtils.sendHttpRequestByGetBytes(fbScoreObj.getImgUrl());
							if (barray==null) return;
							final Bitmap bitmap=BitmapFactory.decodeByteArray(barray, 0, barray.length);
							bitMapCache.put(fbScoreObj.getImgUrl(), bitmap);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (icon.getTag()==fbScoreObj) icon.setImageBitmap(bitmap);
									
								}
							});
						}
					}.start();
				}
			}else {
				icon.setImageResource(ResUtils.getResId(context, "com_facebook_profile_default_icon", "drawable"));
			}
		}
		// Name and score are set after the picture logic, so every row gets them whichever branch
		// ran.
		name.setText(fbScoreObj.getName());
		score.setText(String.valueOf(fbScoreObj.getScore()));
		return v;
	}

}

/*
 * A ranked list adapter built from the score_pview layout, used by ScoreActivity for both the
 * global and the friends list. Each row gets a rank badge counted from 1, a name, a score and a
 * picture. The picture is served from an in-memory cache or downloaded on a background thread and
 * posted back through the handler. Facebook rows show a send button that sends a life through
 * GameviewHandlerUtils.sendLife. On success, the shared counter and label are set from the balance
 * in the reply, not lowered locally.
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

public class ScorePenAdaper extends BaseAdapter {
	private static final String TAG = ScorePenAdaper.class.getSimpleName();

	private Context context;

	private LayoutInflater layoutInflater;

	private List<FbScoreObj> list = new ArrayList<FbScoreObj>();

	/**
	 * Bound to the constructing thread's Looper; download threads post their bitmaps back through
	 * it to the row.
	 */
	private Handler handler=new Handler();
	
	/**
	 * Keys are Facebook ids or image URLs. The map is synchronized because worker threads write to
	 * it, and it is never trimmed.
	 */
	private Map<String, Bitmap> bitMapCache=Collections.synchronizedMap(new TreeMap<String, Bitmap>());
	
	private TextView textView;

	/**
	 * The balance and the label are set only by the four-argument constructor, which ScoreActivity
	 * uses for the friend list.
	 */
	private AtomicInteger balance;

	public ScorePenAdaper(Context context, List<FbScoreObj> list) {
		this.list.addAll(list);
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The balance is the lives the player can send; after each send it and the label show the ones
	 * left.
	 */
	public ScorePenAdaper(Context context, List<FbScoreObj> list,AtomicInteger balance,TextView textView) {
		this.list.addAll(list);
		this.context = context;
		this.balance=balance;
		this.textView=textView;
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

		if (v == null) {
			v = layoutInflater.inflate(ResUtils.getResId(context, "score_pview", "layout"), null); 
		}
		TextView name = (TextView) v.findViewById(ResUtils.getResId(context, "title", "id"));
		TextView score = (TextView) v.findViewById(ResUtils.getResId(context, "info", "id"));
		final ImageView icon=(ImageView) v.findViewById(ResUtils.getResId(context, "img", "id"));
		TextView no_text=(TextView) v.findViewById(ResUtils.getResId(context, "img2", "id"));
		ImageView imageView12=(ImageView) v.findViewById(ResUtils.getResId(context, "imageView12", "id"));
		// The rank comes from the position; position 0 shows "1" on the no_1 background, and
		// position 4 shows "5" on no_2.
		no_text.setText(String.valueOf(position+1));
		if (position==0) {
			no_text.setBackgroundResource(ResUtils.getResId(context, "no_1", "drawable"));
		}else {
			no_text.setBackgroundResource(ResUtils.getResId(context, "no_2", "drawable"));
		}
		final FbScoreObj fbScoreObj=getItem(position);
		// a download shows its picture only while the row still holds the entry it started for
		icon.setTag(fbScoreObj);
		if (fbScoreObj.isFbFlag()) {		
			// The visibility is set on every bind because a recycled row may last have held a
			// non-Facebook entry, which hid the button.
			imageView12.setVisibility(View.VISIBLE);
			Bitmap bitmapIcon=bitMapCache.get(fbScoreObj.getFbId());
			if (bitmapIcon!=null) {
				icon.setImageBitmap(bitmapIcon);
			}else {
				icon.setImageResource(ResUtils.getResId(context, "com_facebook_profile_default_icon", "drawable"));
				// Each cache miss starts a new thread; a bitmap meant for an earlier position is not
				// shown in a recycled row.
				new Thread() {
					
					public void run() {
						byte[] barray=HttpUtils.sendHttpRequestByGetBytes("https://graph.facebook.com/"+fbScoreObj.getFbId()+"/picture");
						if (barray==null) return;
						// An undecodable image gives a null bitmap, which is cached and posted;
						// the next bind reads it as a miss and downloads again.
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
			// The listener is replaced on each bind, so it captures the entry now shown at this
			// position.
			imageView12.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					 // The Facebook id is sent with the literal string "null" as the second
					 // argument.
					 GameviewHandlerUtils.getInstance(v.getContext()).sendLife(fbScoreObj.getFbId(),"null", new HandlerCallback<JSONObject>() {
							@Override
							public void run(JSONObject t) {
								Log.d(TAG, "send lifeResult:"+t);
								try {
									if (t!=null&&t.getInt("code")==GameviewHandlerUtils.SUCCESS) {
										// On success, for example a reply whose data.Balance is 2,
										// the counter and the label become 2. If data or Balance
										// is missing, the exception ends in the "ERROR" toast even
										// though the code was a success.
										balance.set(t.getJSONObject("data").getInt("Balance"));
										textView.setText(String.valueOf(balance.get()));
										Toast.makeText(v.getContext(), "SUCCESS", Toast.LENGTH_LONG).show();
									}else {
										// A null reply throws inside getString here and ends in
										// the "ERROR" toast.
										Toast.makeText(v.getContext(), t.getString("message"), Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Log.w(TAG,e);
									Toast.makeText(v.getContext(), "ERROR", Toast.LENGTH_LONG).show();
								}
							}
						});
				}
			});
		
		}else {
			// The button is hidden for non-Facebook rows and shown again for Facebook rows.
			imageView12.setVisibility(View.GONE);
			// A null or empty image URL shows the default icon without starting a download.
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
		// Name and score are set last, so every row gets them whichever branch ran.
		name.setText(fbScoreObj.getName());
		score.setText(String.valueOf(fbScoreObj.getScore()));
		
		return v;
	}

}

/*
 * Runs the exit dialog: continue closes the host activity, and quit also closes the floating
 * widget and reports code 27 to the callback. An ad image can replace the prompt text, with its
 * image URL and click link kept in static fields shared across instances. If no URL is known yet,
 * the text is shown and getImageUrl fetches one, so only a later instance can show the image. The
 * image loader listener decides whether the text or the image ends up visible.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.common.TimeUtil;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.res.SDKImageLoader;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Cryptography;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitFragment extends BaseFragment implements View.OnClickListener {

	/** 继续游戏按钮 */
	private Button btnContinuGame;
	/** 退出游戏按钮 */
	private Button btnQuitGame;
	/**
	 * Static so a URL fetched once, or set through setImageUrl, survives into later instances.
	 */
	private static String imageUrl;
	private ImageView iv_AD_Image;
	private TextView tv_Quit_Text;
	/**
	 * Only the default handler in getImageUrl assigns this.
	 */
	private static String webUrl;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_quit"), container, false);

		btnContinuGame = view.findViewById(UIManager.getID(activity, "bn_quit_btn_continue"));
		btnQuitGame = view.findViewById(UIManager.getID(activity, "bn_quit_btn_quit"));
		tv_Quit_Text = view.findViewById(UIManager.getID(activity, "bn_quit_prompt_text"));
		iv_AD_Image = view.findViewById(UIManager.getID(activity, "bn_quit_ad_image"));

		btnContinuGame.setOnClickListener(this);
		btnQuitGame.setOnClickListener(this);
		iv_AD_Image.setOnClickListener(this);
		
		if (!TextUtils.isEmpty(imageUrl)) {
			// Both views stay hidden while the image loads; the listener reveals one of them when
			// loading ends.
			tv_Quit_Text.setVisibility(View.GONE);
			iv_AD_Image.setVisibility(View.GONE);
			SDKImageLoader.show(iv_AD_Image, imageUrl, activity, listener);
		} else {
			tv_Quit_Text.setVisibility(View.VISIBLE);
			iv_AD_Image.setVisibility(View.GONE);
			// Passing null selects the default handler, which fills the static fields; this
			// instance is not refreshed and keeps the text.
			getImageUrl(null);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == btnContinuGame.getId()) {
			activity.finish();
		} else if (id == btnQuitGame.getId()) {
            UnionSDK.getInstance().onCloseFloatWidget();
			activity.finish();
			try{
				// Exceptions from the callback are caught and printed, so the quit path does not
				// stop after the activity is finished.
				if(callback != null){
					callback.onFinished(27, null);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		} else if (id == iv_AD_Image.getId()) {
			// Only http and https links open a browser; any other scheme, or an empty link, makes
			// the tap do nothing.
			if (!TextUtils.isEmpty(webUrl)) {
				Uri uri = Uri.parse(webUrl);
				String scheme = uri.getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					activity.startActivity(intent);
				}
			}
		}
	}
	ImageLoadingListener listener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			tv_Quit_Text.setVisibility(View.VISIBLE);
			iv_AD_Image.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A completed load with no bitmap is treated like a failure and falls back to the
			// text.
			if (loadedImage != null) {
				tv_Quit_Text.setVisibility(View.GONE);
				iv_AD_Image.setVisibility(View.VISIBLE);
			} else {
				tv_Quit_Text.setVisibility(View.VISIBLE);
				iv_AD_Image.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	public static void setImageUrl(String url) {
		imageUrl = url;
	}
	
	/**
	 * A non-null handler fully replaces the default one, so the static URL fields are then left
	 * untouched.
	 */
	public static void getImageUrl(TextHttpResponseHandler listener) {

		TextHttpResponseHandler myListener = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.v("访问退出接口广告图", "无网络");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					JSONObject object = new JSONObject(response);
					// Fields are read in order and a missing one throws JSONException, which is
					// caught; e.g. with "pic" present but "link" missing, imageUrl is updated
					// while webUrl keeps its old value.
					int state = object.getInt("state");
					if (state == 1) {
						int code = object.getInt("code");
						if (code == 200) {
							JSONObject json = object.getJSONObject("data");
							imageUrl = json.getString("pic");
							webUrl = json.getString("link");
							Log.v("访问退出接口广告图", "图片地址:" + imageUrl + "\n链接:" + webUrl);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		if (listener != null) {
			
			myListener = listener;
		}
		
		
		String game = SdkInfo.getInstance().getAppKey();
        String tag = "加群";
        String source = "default";
        String time = TimeUtil.unixTimeString();

        // The signature is an md5 over the parameters in alphabetical key order followed by a
        // fixed suffix; the "platform" key carries the source value.
        String sign = Cryptography.md5("game=" + game+ "&platform=" + source + "&tag=" + tag + "&time=" + time+ "YOUR_SIGN_SALT");

        RequestParams params = new RequestParams();
        params.put("game", game);
        params.put("tag", tag);
        params.put("platform", source);
        params.put("time", time);
        params.put("sign", sign);
		
		// The request is asynchronous, so this method returns before the handler runs.
		AsyncHttpClientInstance.get("http://sdk-api.example/?method=ad.load",params, myListener);

	}
}

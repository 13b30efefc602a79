/*
 * Public facade that the game calls for init, login, pay, the float widget, role reports and
 * activity lifecycle. The single instance turns logging off when built, and init turns it back on,
 * stores the activity and runs SDKManager.init. About a second later init posts a start-game
 * report and retries earlier online-time uploads. Most entry points treat a null initContext as
 * "not initialised" and only show a message. Static flags shared across calls stop a second login
 * screen from opening, track the background state behind online-time uploads, and stop the float
 * widget from being shown twice.
 */
package com.jaltano.sdk.union;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.IAppStatus;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.IntenetUtil;
import com.jaltano.sdk.union.pay.PayManager;
import com.jaltano.sdk.union.statistics.UploadData;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.SignUpPromptFragment;
import com.jaltano.sdk.union.ui.floatwidget.FloatButtonView;
import com.jaltano.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.jaltano.sdk.union.ui.floatwidget.ScreenUtils;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class UnionSDK implements IAppStatus{

	private static final UnionSDK instance = new UnionSDK();
	/**
	 * True while a login screen opened by action 33 or switchingAccount is still open; each login
	 * callback clears it, and while it is true no further login screen is opened.
	 */
	private static boolean isLoginView = false;
	/**
	 * Set by onStop when the app leaves the foreground and cleared by onResume when it returns,
	 * which restarts the online-time clock.
	 */
	private static boolean isBackground = false;
	private static boolean isFloatWidgetShowed = false;
	/**
	 * Must be registered through setSwitchingAccountCallBack before switchingAccount, which
	 * otherwise only shows a toast.
	 */
	private static ICallback saCallBack;
	private Activity initContext;//初始化的Context
	private Activity loginContext;//登录的Context
	public static UnionSDK getInstance() {
		return instance;
	}

	/**
	 * 初始化时先关闭Log
	 */
	private UnionSDK(){
		// Logging stays off from class load until init enables it.
		Log.disableLog();

	}

	/**
	 * 初始化全局Context
	 * @return
	 */
	public Activity getInitContext(){
		return  initContext;
	}

	/**
	 * 登录使用的全局Context
	 * @return
	 */
	public Activity getLoginContext(){
		return loginContext;
	}

	/**
	 * init SDK
	 * @param activity activity
	 * @param orientation screen orientation
	 */
	public void init(final Activity activity, int orientation, ICallback callback) {
		// initContext is the init guard; a repeat call only logs and leaves orientation and
		// callback unused.
		if (initContext == null) {
			Log.d("UnionSDK init");
			this.initContext = activity;
			// Any value other than the three sensor modes falls back to sensor landscape, so
			// SCREEN_ORIENTATION_PORTRAIT becomes SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
			if(orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR){
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			}
			SdkInfo.getInstance().setOrientation(orientation);
			// Logging is switched on before SDKManager.init, so the version lines it writes are
			// logged.
			Log.enableLog();
			SDKManager.getInstance().init(activity, callback);//初始化SDK主入口

			// new Handler() binds to the calling thread's Looper, so init must be called on a
			// thread that has one; the two reports then run about 1000 ms later on that thread.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					updateStartGame(activity);

                    //启动后自动重新发送以前上传失败的在线时长
                    UploadData.retryOnlineTime(activity);
				}
			}, 1000);
		} else {
			Log.d("UnionSDK init， 忽略重复初始化");
		}
	}
    /**
     * 设置Pay流程是否在SDK内
     * @param isPayActivity
     */
    public void setPayActivity(boolean isPayActivity) {
        SDKManager.setIsPayActivity(isPayActivity);
    }
    /*
     * 切换账号回调
     * @param callback
     */
    public void setSwitchingAccountCallBack(ICallback callback){
         saCallBack = callback;
    }
    /*
     *切换账号接口
     * @param  activity
     */
    public void switchingAccount(final Activity activity){
        if(saCallBack!=null){
            // While a login screen is already open, the call only logs and saCallBack is not
            // called.
            if (!isLoginView) {
                // FloatButtonView.isSA stays true for as long as this login screen is open and is
                // reset in its callback.
                FloatButtonView.isSA = true;
                isLoginView = true;
                Log.d("invoke Login, show ui");
                //33: 登录
                ActivityContainer.invokeAction(activity, 33, null, new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        FloatButtonView.isSA = false;
                        isLoginView = false;
                        saCallBack.onFinished(retCode,data);
                    }
                });
            } else {
                Log.d("invoke Login, not show ui");
            }
        }else{
            Toast.makeText(activity, "调用登录失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 登录后调用
     */
    public void onLoginRsp(HashMap<String, Object> user_map, ICallback callback) {
        try {
            // A missing key makes get return null, and toString then throws; the catch below
            // reports that as code 6.
            String uid = user_map.get("uid").toString();
            String accessToken = user_map.get("access_token").toString();
            if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)){
                callback.onFinished(6, MyCommon.jsonMsg("参数缺失"));
            }else{
                //token 形如 "token#uid" 时拆分
                String tokenArray[] = accessToken.split("#");
                if(tokenArray.length >= 2){
                    accessToken = tokenArray[0];
                    uid = tokenArray[1];
                }
                UserManager.getInstance().getUserInfo().setUid(uid);
                UserManager.getInstance().getUserInfo().setAccessToken(accessToken);

                String username = UserManager.getInstance().getUserInfo().getUserName();
                // Uses initContext, so init must have run; the username comes from the stored user
                // info, not from user_map.
                UserManager.getInstance().saveLoginToken(initContext, username, accessToken);

                // Code 5 with null data reports success, and code 6 carries the missing-parameter
                // message.
                callback.onFinished(5, null);
            }
        } catch (Exception e) {
            callback.onFinished(6, MyCommon.jsonMsg("参数缺失"));
        }
    }

	/**
	 * 调用SDK 公共方法
	 * @param activity activity
	 * @param actionType 调用功能枚举
	 * @param params 需要传入的参数
	 * @param callback 回调接口
	 */
	public void invokeAction(final Activity activity, int actionType, Bundle params, final ICallback callback) {
		// Only action 35, the logout action per its comment below, may run before init; every
		// other action shows a prompt instead.
		if (initContext == null && actionType != 35) {
			MyCommon.showText(activity,"请先初始化");
		} else {
			switch (actionType) {
				case 33:
					// loginContext is recorded even when no login screen ends up being shown.
					loginContext = activity;
					Log.d("invoke Login");
					if (!isLoginView) {
						// When SignUpPromptFragment.isLogin is false, nothing is shown and the
						// callback is never called.
						if(SignUpPromptFragment.isLogin){
							isLoginView = true;
							Log.d("invoke Login, show ui");
							ActivityContainer.invokeAction(activity, actionType, params, new ICallback() {
								@Override
								public void onFinished(int retCode, JSONObject data) {
									isLoginView = false;
									try {
										String sid = data.optString("authorize_code", "");
										// Only SDK type 3 appends "," plus the IMEI, so "xyz"
										// becomes "xyz,<imei>"; if data is null the exception is
										// caught and the callback still gets the null data.
										if (SDKManager.getMySdkType() == 3)
											data.put("authorize_code", sid + "," + SDKManager.getInstance().getIMEI());
									} catch (Exception e) {
										e.printStackTrace();
									}
									callback.onFinished(retCode, data);
								}
							});
						}
					} else {
						Log.d("invoke Login, not show ui");
					}
					break;
				case 34:
					ActivityContainer.invokeAction(activity, actionType, params, new ICallback() {
						@Override
						public void onFinished(int retCode, JSONObject data) {
							callback.onFinished(retCode, data);
						}
					});
					break;
                case 35:
                    //登出成功后上传在线时长
                    ActivityContainer.invokeAction(activity, actionType, params, new ICallback() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            // Code 27 uploads online time before passing the result on; every
                            // other code is passed on unchanged.
                            if (retCode == 27) {
                                UploadData.uploadOnlineTime();
                                callback.onFinished(retCode, data);
                            } else {
                                callback.onFinished(retCode, data);
                            }
                        }
                    });
                    break;
				default:
					// Other actions hand the caller's callback straight to ActivityContainer
					// without wrapping it.
					ActivityContainer.invokeAction(activity, actionType, params, callback);
					break;
			}
		}
	}

	/**
	 * 支付
	 * @param activity activity
	 * @param pay_map 支付参数
	 * @param callback 回调接口
	 */
	public void onPay(final Activity activity, final HashMap<String, Object> pay_map, final ICallback callback) {
		Log.d("UnionSDK onPay");
		if (initContext != null) {
			// With real-name checks off at build time, the pay starts at once without a server
			// check.
			if(!SDKManager.getIsRealName()){
				PayManager.getInstance().invokePay(activity, pay_map, callback);
			}else {
				UserAction.getInstance().checkRealName(UserManager.getInstance().getUserInfo().getUserName(), new ICallback() {
					@Override
					public void onFinished(int retCode, JSONObject data) {
						// Any code other than 38 shows a toast and reports failure 33 to the caller.
						if (retCode == 38) {
							try {
								String real_name = data.getString("name");
								String ID_card = data.getString("id");
								boolean isOpen = data.getBoolean("isOpen");//是否开启实名认证 TRUE开启 FALSE关闭
								if (isOpen){
									// The pay is blocked only when both the name and the ID are
									// empty; either one being filled lets it through. The
									// real-name screen opens with type "pay" and no callback.
									if (TextUtils.isEmpty(real_name) && TextUtils.isEmpty(ID_card)) {
										MyCommon.showText(activity, "由于账号未实名认证,暂时不能使用支付功能");
										Bundle bundle = new Bundle();
										bundle.putString("type","pay");
										//49: 实名认证
										ActivityContainer.invokeAction(activity, 49, bundle,null);
										callback.onFinished(33, MyCommon.jsonMsg("由于账号未实名认证,暂时不能使用支付功能"));
										return;
									} else {
										Log.d("Current Account is RealName" );
									}
								}
							} catch (Exception e) {
								// A missing field throws JSONException here. The user sees a
								// toast, and the caller gets failure 33.
								Log.d("RealName Analysis Fail");
								MyCommon.showText(activity,"请求支付失败");
								callback.onFinished(33, MyCommon.jsonMsg("请求支付失败"));
								return;
							}

							// Reached when the check is switched off on the server or the account
							// already has real-name data.
							PayManager.getInstance().invokePay(activity,pay_map,callback);
						} else {
							Log.d("Request RealName API Fail");
							MyCommon.showText(activity,"请求支付失败");
							callback.onFinished(33, MyCommon.jsonMsg("请求支付失败"));
						}
					}
				});
			}
		} else {
			Toast.makeText(activity, "请先初始化", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ActivityResult 回调
	 * @param activity activity
	 * @param requestCode code
	 * @param resultCode code
	 * @param data  data
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Only logs; the result is not forwarded anywhere.
		Log.d("UnionSDK onActivityResult");
	}

    /**
     * 显示悬浮框
     */
    public void onShowFloatWidget(Activity activity) {
        Log.i("onShowFloatWidget");

		try {
			if (initContext != null) {
		        // The flag is set before showing. If showFloatWindow throws, later calls do
		        // nothing until onCloseFloatWidget or onDestroy clears it.
		        if (!isFloatWidgetShowed) {
		            isFloatWidgetShowed = true;
					FloatWindowSmallView.showFloatWindow(activity);
		        }
			}else{
				MyCommon.showText(activity,"请先初始化");
			}
		} catch (Exception e) {
			android.util.Log.w("UnionSDK.java", "Floatwidget Load Fail\n" + e.getMessage());
		}
    }

    /**
     * 隐藏悬浮框
     */
    public void onCloseFloatWidget() {
        // Cleared before the teardown, so the widget can be shown again even if onDestroy throws.
        isFloatWidgetShowed = false;

		try {
			FloatWindowSmallView.onDestroy();
		} catch (Exception e) {
			android.util.Log.w("UnionSDK.java", "Floatwidget Close Fail\n" + e.getMessage());
		}
    }

	/**
	 * 在init 的 DELAY 1s后上报启动游戏信息
	 * @param mActivity Activity
	 */
	private void updateStartGame(Activity mActivity) {
		//Upload User Info when Launch APP
		String appid = SdkInfo.getInstance().getAppKey();

		// Runs from init's delayed runnable with the activity passed to init; it gathers the same
		// device fields as the two role reports below.
		String network = IntenetUtil.getNetworkType(mActivity);
		HashMap<String, Object> device_map = new HashMap<String, Object>();
		device_map.put("channel", SDKManager.getInstance().getChannelId());
		device_map.put("deviceid", SDKManager.getInstance().getDeviceId());
		device_map.put("screen_size", ScreenUtils.getScreen(mActivity));
		device_map.put("device_name", SDKManager.getInstance().getDeviceName());
		device_map.put("os_version", SDKManager.getInstance().getAndroidVersion());
		device_map.put("ad_id", SDKManager.getInstance().getADID());
		device_map.put("and_id", SDKManager.getInstance().getAndroidID());
		device_map.put("network", network);
		device_map.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
		device_map.put("imsi", SDKManager.getInstance().getIMEI());
		// The outcome is only logged, and a failed start-game report is not retried here.
		UploadData.uploadStartGame(appid, device_map, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d("updateStartGame Success");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("updateStartGame Failuer");
			}
		});
	}

    /**
     * 读取角色信息后 第一次 上报登录信息
     */
    public void initRoleInfo(HashMap<String, Object> user_map) {
        // Reads the network type and screen size from initContext, so init must have run; the
        // device map goes to uploadLoginInfo together with the caller's user_map.
        String appid = SdkInfo.getInstance().getAppKey();

        String network = IntenetUtil.getNetworkType(initContext);
        HashMap<String, Object> device_map = new HashMap<String, Object>();
        device_map.put("channel", SDKManager.getInstance().getChannelId());
        device_map.put("deviceid", SDKManager.getInstance().getDeviceId());
        device_map.put("screen_size", ScreenUtils.getScreen(initContext));
        device_map.put("device_name", SDKManager.getInstance().getDeviceName());
        device_map.put("os_version", SDKManager.getInstance().getAndroidVersion());
        device_map.put("ad_id", SDKManager.getInstance().getADID());
        device_map.put("and_id", SDKManager.getInstance().getAndroidID());
        device_map.put("network", network);
        device_map.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        device_map.put("imsi", SDKManager.getInstance().getIMEI());
        UploadData.uploadLoginInfo(appid, device_map,user_map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("initRoleInfo Success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("initRoleInfo Failuer");
            }
        });
    }

    /**
     * 上传角色信息
     */
    public void updateRoleInfo(HashMap<String, Object> user_map) {
        // Same device map as initRoleInfo, but the report goes through uploadRoleInfo, and
        // failures are only logged.
        String appid = SdkInfo.getInstance().getAppKey();

        String network = IntenetUtil.getNetworkType(initContext);
        HashMap<String, Object> device_map = new HashMap<String, Object>();
        device_map.put("channel", SDKManager.getInstance().getChannelId());
        device_map.put("deviceid", SDKManager.getInstance().getDeviceId());
        device_map.put("screen_size", ScreenUtils.getScreen(initContext));
        device_map.put("device_name", SDKManager.getInstance().getDeviceName());
        device_map.put("os_version", SDKManager.getInstance().getAndroidVersion());
        device_map.put("ad_id", SDKManager.getInstance().getADID());
        device_map.put("and_id", SDKManager.getInstance().getAndroidID());
        device_map.put("network", network);
        device_map.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        device_map.put("imsi", SDKManager.getInstance().getIMEI());

        UploadData.uploadRoleInfo(appid, device_map, user_map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("updateRoleInfo Success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("updateRoleInfo Failuer");
            }
        });
    }

	/**
	 * 生命周期 onPause
	 * @param activity Activity
	 */
	public void onPause(Activity activity) {
		Log.i("UnionSDK onPause");
		if (initContext != null) {
			// onPause and onStop both pause the float window and close its popup.
			FloatWindowSmallView.onPause();
			FloatWindowSmallView.onClosePopupWindow();
		}
    }

	/**
	 * 生命周期 onResume
	 * @param activity Activity
	 */
	public void onResume(Activity activity) {

		Log.i("UnionSDK onResume");
		if (initContext != null) {
			FloatWindowSmallView.onResume();

			//从后台回到前台时重新计时
			if (isBackground && MyCommon.isAppOnForeground(activity)) {
				Log.i("冰鸟 , 应用回到 前台");
				isBackground = false;
				UploadData.initStartTime();
			}

		}
	}

	/**
	 * 生命周期 onStop
	 * @param activity Activity
	 */
	public void onStop(Activity activity) {
		Log.i("UnionSDK onStop");
		if (initContext != null) {
			FloatWindowSmallView.onPause();
			FloatWindowSmallView.onClosePopupWindow();

			//检测后台状态
			if (!MyCommon.isAppOnForeground(activity)) {
				Log.i("冰鸟 , 应用进入 后台");
				isBackground = true;
				UploadData.uploadOnlineTime();
			}

		}
    }

	/**
	 * 生命周期 onDestroy
	 * @param activity Activity
	 */
	public void onDestroy(Activity activity) {
		Log.i("UnionSDK onDestroy");
		if (initContext != null) {
            // The window goes with the activity, so the widget may be shown again.
            isFloatWidgetShowed = false;
            FloatWindowSmallView.onDestroy();
            FloatWindowSmallView.onClosePopupWindow();
		}
    }
}

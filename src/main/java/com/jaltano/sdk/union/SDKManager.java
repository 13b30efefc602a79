/*
 * Holds the shared SDK state that the rest of the library reads after start-up. init runs once,
 * keyed on whether an activity is already stored. It sets up SdkInfo, device info and the
 * database, and when a callback is given it also starts the online-time clock and fetches the
 * global config and bulletin. The getters are thin delegates to SdkInfo, DeviceInfo, AndroidOSInfo
 * and ApkInfo, so device, package and version values need init to have run first. Static fields
 * carry the H5 URL, the customer-service string and the pay flag across callers.
 */
package com.jaltano.sdk.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.sdk.union.common.AndroidOSInfo;
import com.jaltano.sdk.union.common.ApkInfo;
import com.jaltano.sdk.union.common.DeviceInfo;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.database.DBOpenHelper;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.iapi.ISDKManager;
import com.jaltano.sdk.union.statistics.UploadData;
import com.jaltano.sdk.union.ui.BulletinFragment;
import com.jaltano.sdk.union.ui.QuitFragment;
import com.jaltano.sdk.unionsdk.BuildConfig;

/**
 * 主SDK入口类
 */
public class SDKManager implements ISDKManager{
    //SDK是否需要实名认证
    private final static boolean IS_REAL_NAME = BuildConfig.IS_REAL_NAME;

    //SDK类型
    private final static int MY_SDK_TYPE = BuildConfig.SDK_TYPE;

    //FloatButton 是否是开发联调版本
    private static final boolean SHOW_BN_INFO = BuildConfig.SHOW_BN_INFO;

    //SDK版本号
    private static final String MY_SDK_VERSION = "1.3.3-r";

    /**
     * Static and shared by every caller; written only by setH5Url, and getH5Url turns null into
     * "".
     */
    private static String h5_url;
    /**
     * Stored exactly as given to setQQCustomerService and split on every read by
     * getQQCustomerService.
     */
    private static String qq_number;

    public static SDKManager getInstance() {
        return instance;
    }
    /**
     * The annotation silences the lint warning about a static field reaching an Activity through
     * mActivity once init has run; the instance is created eagerly when the class loads.
     */
    @SuppressLint("StaticFieldLeak")
    private static SDKManager instance = new SDKManager();
    /**
     * Static flag that UnionSDK.setPayActivity forwards to through setIsPayActivity; it defaults
     * to false.
     */
    private static boolean isPayActivity = false;

    private Activity mActivity;
    private DeviceInfo deviceInfo;

	/**
	 * 初始化SDK
	 * @param context activity
	 */
	public void init(Activity context, ICallback callback) {
		// mActivity doubles as the "already initialised" marker, so a second init only logs, even
		// with a different activity or callback, and that callback is never used.
		if (mActivity == null) {
			Log.i("union sdk init");
			Log.i("SDK Version: " + MY_SDK_VERSION);
		    mActivity = context;
		    // 初始化SDK配置信息
		    SdkInfo sdk = SdkInfo.getInstance();
		    sdk.initSdk(context);

		    // 初始化设备
		    deviceInfo = DeviceInfo.getInstance(context);
            // The returned value is dropped; getADID later reads the ID through getAD_ID on the
            // same DeviceInfo object.
            deviceInfo.getADID();

		    // 初始化数据库
			DBOpenHelper db = new DBOpenHelper(context);
			// Only the call's side effect is used at init time, and the helper object itself is
			// not kept.
			db.getWritableDatabase();

			// With a null callback only the setup above runs, so the start time is not set and the
			// config and bulletin downloads are skipped.
			if (callback != null) {
			    UploadData.initStartTime();

			    //下载全局配置文件
                QuitFragment.getImageUrl(null);
                //下载活动公告
                BulletinFragment.getBulletinUrl(context, callback);
            }
		} else {
		    Log.d("SDKManager init 不重复初始化");
        }

	}

	/**
	 * 获取SDK类型
	 * @return
	 */
	public static int getMySdkType() {
	    return MY_SDK_TYPE;
    }

    /**
     * 获取是否需要实名认证
     * @return
     */
    public static boolean getIsRealName(){
        return IS_REAL_NAME;
    }

    /**
     * 获取FloatButton是否是开发联调版本
     * @return
     */
    public static boolean getShowBnInfo() {
        return SHOW_BN_INFO;
    }

	/**
	 * 获取SDK版本号
	 * @return
	 */
	public  String getMySDKVersion() {
		return MY_SDK_VERSION;
	}

	/**
	 * 获取SDK动态获取的AppKey
	 */
	public String getAppKey() {
		return SdkInfo.getInstance().getAppKey();
	}

    /**
     * 获取SDK动态获取的PaySign
     */
    public String getPaySign() {
        return SdkInfo.getInstance().getPaySign();
    }

	/**
	 * 获取SDK 渠道ID
	 * @return
	 */
	public String getChannelId() {
		return SdkInfo.getInstance().getChannelId();
	}

    /**
     * 获取SDK debug是否打开
     * @return
     */
    static boolean isDebugEnble(Context context) {
        // Package-private and static, so it works on the given context without init.
        return SdkInfo.isDebugEnable(context);
    }

	/**
	 * 获取设备的ADID
	 * @return
	 */
	public String getADID() {
		// deviceInfo is assigned only in init; this and the other device getters below need init
		// to have run first.
		return  deviceInfo.getAD_ID();
	}

	/**
	 * 获取设备的设备码(deviceId)
	 * @return
	 */
	public String getDeviceId() {
		return deviceInfo.getDeviceUUID();
	}

    /**
     * 获取设备的AndroidID
     * @return
     */
    public String getAndroidID() {
        return deviceInfo.getAndroidID();
    }

	/**
	 * 获取设备的IMEI
	 * @return
	 */
	public String getIMEI() {
		return deviceInfo.getIMEI();
	}

	/**
	 * 获取设备机型型号
	 * @return
	 */
	public String getDeviceName() {
		return deviceInfo.getDeviceName();
	}

	/**
	 * 获取设备 android 版本
	 * @return
	 */
	public String getAndroidVersion() {
		return AndroidOSInfo.getAndroidVersion();
	}

	/**
	 * 获取设备 android SDK level
	 * @return
	 */
	public String getAndroidSDKLevel(){
		// String concatenation turns the int level into its decimal text, so level 28 becomes
		// "28".
		return  "" + AndroidOSInfo.getAndroidSDKInt();
	}

	/**
	 * 获取 游戏包名
	 * @return
	 */
	public String getPackageName(){
		// Uses the activity stored by init; before init mActivity is null.
		return ApkInfo.getApkPackageName(mActivity);
	}

	/**
	 * 获取 游戏 versionName
	 * @return
	 */
	public String getVersionName() {
		return ApkInfo.getApkVersion(mActivity);
	}

	/**
	 * 获取 游戏 versionCode
	 * @return
	 */
	public int getVersionCode() {
		return ApkInfo.getVersionCode(mActivity);
	}


	/**
	 * 获取 设备IP address
	 * @return
	 */
	public String getLocalIpAddress() {
		return deviceInfo.getLocalIpAddress();
	}

	/**
	 * 获取 设备Mac Address
	 * @return
	 */
	public String getMACAddress() {
		return deviceInfo.getMACAddress();
	}

    /**
     * 获取H5跳转Url
     * @return H5URL
     */
    public String getH5Url() {
        // Null and "" both come back as "", so callers never receive null.
        if (TextUtils.isEmpty(h5_url)) {
            return "";
        } else {
            return h5_url;
        }
    }

    /**
     * 设置H5跳转Url
     * @param url
     */
    public void setH5Url(String url) {
        h5_url = url;
    }

    /**
     * 获取Pay流程是否在SDK内
     * @return
     */
    public static boolean getIsPayActivity() {
        return isPayActivity;
    }

    /**
     * 设置Pay流程是否在SDK内
     * @param isPayActivity
     */
    public static void setIsPayActivity(boolean isPayActivity) {
        SDKManager.isPayActivity = isPayActivity;
    }

    /**
     * 获取渠道参数
     * @param context activity
     * @param params 配置在manifest中的渠道参数名 keyName
     * @return 返回配置value
     */
    public String getChannelXml(Context context, String params) {
        String r = SdkInfo.getInstance().getChannelXml(context, params);
        // Logs both the requested manifest key and the value read for it.
        Log.i("Get Channel XML , Config Info : " + params + " ===> " + r);
        return r;
    }

    /**
     * 设置客服QQ信息
     * @param qq_number 客服QQ + "," + 客服QQ群key
     */
    public void setQQCustomerService(String qq_number) {
        SDKManager.qq_number = qq_number;
    }

    /**
     * 获取客服QQ等信息
     * @return String[] qq_info ->qq_info[0]:"客服QQ" qq_info[1]:"客服QQ群key"
     */
    public String[] getQQCustomerService(){
        // The result is non-null only when the string splits into exactly two parts: "12345,abc"
        // gives ["12345","abc"], while "12345", "a,b,c", null or "" give null. A trailing comma,
        // as in "12345,", also gives null, because split drops trailing empty strings and leaves
        // one part.
        String[] qq_info = null;
        if (!TextUtils.isEmpty(qq_number)) {
            qq_info = qq_number.split(",");
            if (qq_info.length != 2) {
                qq_info = null;
            }
        }
        return qq_info;
    }
}

/*
 * Runs a password-reset screen where the user enters a phone number, requests an SMS code, then
 * submits the code with a new password. Requesting a code locks the code button behind a 45-second
 * countdown, and failure replies unlock it early through resetGetSMSCode. A successful reset is
 * followed by an automatic login with the same phone number and derived password. Depending on the
 * login reply, the user record is stored, the host activity is closed and the shared login
 * callback is notified. The activity and fragmentChange references are inherited and must be set
 * before the view is created.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import org.json.JSONObject;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Replaced with a new timer on each code request; resetGetSMSCode cancels it, so that method
	 * relies on countDown having assigned it first.
	 */
	private CountDownTimer countDownTimer;
	private Button btnClose, btnCode, btnOK;
	private EditText etxTelNum, etxVerifyCode, etxPassword;
	private TextView btn_login, btn_signUp;
	private View view;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The view is kept in a field because initView looks up every child through it, so
    	// inflation must come first.
    	view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_forgetpwd"), container, false);
    	initView();
        return view;
    }
	
	/**
	 * Resolves widget ids by name at runtime through UIManager, then wires every button to the
	 * single onClick handler.
	 */
	private void initView() {
		etxTelNum = view.findViewById(UIManager.getID(activity, "bn_etx_user_tel"));
		etxVerifyCode = view.findViewById(UIManager.getID(activity, "bn_etx_code"));
		etxPassword = view.findViewById(UIManager.getID(activity, "bn_etx_user_pass"));
		btnClose = view.findViewById(UIManager.getID(activity, "bn_btn_close"));
		btnCode = view.findViewById(UIManager.getID(activity, "bn_btn_code"));
		btnOK = view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
		btn_login = view.findViewById(UIManager.getID(activity, "bn_btn_user_login"));
		btn_signUp = view.findViewById(UIManager.getID(activity, "bn_btn_signup"));
		
		btnClose.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_signUp.setOnClickListener(this);
		//回车监听
		etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action submits; returning true consumes every editor action,
				// including ones that do nothing here.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (validateInput()) {
						resetPassword();
					}
				}
				return true;
			}
		});
		etxTelNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the phone field has text, e.g. typing one
				// digit shows it and deleting it hides it again.
				if (etxTelNum.getText().length() > 0) {
					btnClose.setVisibility(View.VISIBLE);
				} else {
					btnClose.setVisibility(View.INVISIBLE);
				}

			}
		});
	}
		
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// These are separate ifs rather than else-ifs, so each button id is compared against the
		// clicked view in turn.
		if (id == btnClose.getId()) {
			etxTelNum.setText("");
		}
		if (id == btnCode.getId()) {
			// Unlike validateInput, this check and sendSMSCode use the untrimmed text, so
			// surrounding spaces reach Validator and the request.
			String username = etxTelNum.getText().toString();
			if (Validator.validatePhoneNum(username)) {
				sendSMSCode();
			} else {
				MyCommon.showText(activity, "手机号码有误");
			}
		}
		if (id == btnOK.getId()) {
			if (validateInput()) {
				resetPassword();
			}
		}
		if (id == btn_login.getId()) {
			// The numeric codes tell the fragment switcher which screen to show next.
			fragmentChange.onFragmentChange(16, null);
		}
		if (id == btn_signUp.getId()) {
			fragmentChange.onFragmentChange(17, null);
		}
	}
	/**
	 * 校验输入框输入的内容
	 */
	private boolean validateInput(){
		// Checks run in order and only the first failing rule shows a message; the verification
		// code field is not checked here.
		boolean valid = false;
		String telNumber = etxTelNum.getText().toString().trim();
		String password = etxPassword.getText().toString().trim();
		if (!Validator.validatePhoneNum(telNumber)) {
			MyCommon.showText(activity, "手机号码有误");
		} else if (password.length() < 6 || password.length() > 20) {
			MyCommon.showText(activity, "密码 必须为6-20位");
		}else if(!Validator.validatePassword(password)){
			MyCommon.showText(activity, "密码包含非法字符~");
		}else{
			valid = true;
		}
		return valid;
	}
	
	/** 倒计时 */
	private void countDown() {
		// Disabling the button blocks repeat sends until onFinish or resetGetSMSCode re-enables
		// it.
		btnCode.setClickable(false);

		// Runs 45000 ms with a tick every 1000 ms; the label shows whole seconds left by integer
		// division, e.g. 44987 ms gives 44.
		countDownTimer = new CountDownTimer(1000 * 45, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnCode.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				btnCode.setClickable(true);
				btnCode.setText("重新发送");
			}

		};
		countDownTimer.start();
	}
	
	/** 重置获取验证码为初始状态 */
	private void resetGetSMSCode() {
		countDownTimer.cancel();
		btnCode.setClickable(true);
		btnCode.setText("重新发送");
	}

	//下发短信验证码
	private void sendSMSCode(){
		String telNumber = etxTelNum.getText().toString();
		Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
		
		// The countdown starts before the request, so the button locks at once and the timer
		// already exists when a failure reply calls resetGetSMSCode.
		countDown();
		UserAction.getInstance().requestSMSCode(telNumber, "reset", new ICallback() {
			
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);
				// Codes 21, 170 and 240 unlock the button and show the server message or a
				// fallback, 22 keeps the countdown running, and any other code is ignored.
				switch(retCode){
				case 21:
					resetGetSMSCode();
					MyCommon.showText(activity, data.optString("msg", "木有拿到验证码~"));
					break;
				case 22:
					MyCommon.showText(activity, "验证码发送成功");
					break;
				case 170:
					resetGetSMSCode();
					MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
					break;
				case 240:
					resetGetSMSCode();
					MyCommon.showText(activity, data.optString("msg", "出错啦~"));
					break;
				}

			}
		});
	}
	//重置密码
	private void resetPassword(){
		final String telNumber = etxTelNum.getText().toString().trim();
		String smsCode = etxVerifyCode.getText().toString().trim();
		final String temp = etxPassword.getText().toString().trim();
		// The typed password is turned into a derived value by generatePassword; that value is
		// sent here, reused for auto-login and stored.
		final String password = UserAction.getInstance().generatePassword(temp);
		Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword telNumber: " + telNumber);
		
		UserAction.getInstance().resetPassword(telNumber, smsCode, password, new ICallback() {
			
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword retCode: " + retCode + ", data: " + data);
				switch(retCode){
				case 25:
					MyCommon.showText(activity, data.optString("msg", "重置密码粗错啦~"));
					break;
				case 26:
					MyCommon.showText(activity, "重置密码成功");
					//自动登录
					autoLogin(telNumber, password);
					break;
				case 170:
					MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
					break;
				case 240:
					MyCommon.showText(activity, data.optString("msg", "出错啦~"));
					break;
				}
				
			}
		});
	}
	//自动登录
	private void autoLogin(final String telNumber, final String password){
		Log.i("after resetPassword, autoLogin. telNumber: " + telNumber);
		
		UserAction.getInstance().login(telNumber, password, new ICallback() {
			
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i("after resetPassword, autoLogin. retCode: " + retCode + ", data: " + data);
				// A fresh record is created for each reply but only filled in cases 0 and 38.
				UserInfo info = new UserInfo();
				switch(retCode){
				case 0:
					MyCommon.showText(activity, "自动登录成功");
                    info.setUserName(telNumber);
					info.setPassword(password);
	                info.setStatus(16);
	                // The third argument is the raw trimmed password read from the field when the
	                // reply arrives, not the derived one.
	                UserManager.getInstance().storeUserInfo(activity, info, etxPassword.getText().toString().trim());

                    //关闭登录界面
                    activity.finish();
                    ActivityContainer.getLoginCallback().onFinished(0, data);
                    ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
					break;
				case 1:
					MyCommon.showText(activity, data.optString("msg", "自动登录粗错啦~"));
					
	                //在此处保存最新登陆用户
	                UserInfo temp = new UserInfo();
	                temp.setUserName(telNumber);
	                temp.setStatus(19);
	                UserManager.getInstance().storeUserInfo(activity, temp, null);
	                ActivityContainer.getLoginCallback().onFinished(1, data);
					break;
                // Stores the same record as the success case and finishes the activity, but skips
                // the login callback and instead invokes action 49 with a "login" type bundle.
                case 38:
                    Log.d("ForgetPawLogin Time 00:00 - 08:00 , Need RealName");
                    info.setUserName(telNumber);
                    info.setPassword(password);
                    info.setStatus(16);
                    UserManager.getInstance().storeUserInfo(activity, info, etxPassword.getText().toString().trim());
                    activity.finish();
                    MyCommon.showText(activity, data.optString("msg", "登录失败"));
                    Bundle b = new Bundle();
                    b.putString("type", "login");
                    ActivityContainer.invokeAction(activity, 49, b, null);
                    break;
				}
				
			}
		});
	}
}

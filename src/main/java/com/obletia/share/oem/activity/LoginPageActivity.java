/*
 * Drives the login screen: it restores saved credentials, signs the user in by account and
 * password or through a WeChat, QQ or Weibo OAuth grant, and shows a rotating advert pager. Every
 * network exchange goes out through getAsyncData with a numeric request code and comes back
 * through processData, which branches on the same code. onCreate starts a chain: 6645 triggers the
 * version check 102 and authPage, and 102 always goes on to fetch adverts with 103. The reply to
 * 103 feeds InitAD, which builds the pages and dots. A scheduled ScrollTask and the Handler then
 * advance the pager every three seconds between onStart and onStop.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obletia.icongo.android.model.net.AppUpdateConfig;
import com.obletia.icongo.android.model.util.ADinfo;
import com.obletia.icongo.android.util.JpushUtils;
import com.obletia.icongo.android.util.SPUtils;
import com.obletia.ui.OtherLoginPopDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPageActivity extends BaseActivity {

	/**
	 * Private "accountinfo" preferences holding the keys uuid, account, password, autosave,
	 * autologin and the cached ad JSON.
	 */
	SharedPreferences sp = null;

	private EditText mAccount;
	private EditText mPassword;

	private CheckBox mAutoLogin;
	private CheckBox mAutoSavePassword;

	/**
	 * Gates the update popup in the 102 reply. onCreate, onLoginClick, onStop and
	 * onSaveInstanceState clear it, and StartPageFlash sets it.
	 */
	private boolean m_Updata_pop = true;

	private OtherLoginPopDialog mOtherLoginPopDialog;

	int m_cur_ver = 0;
	int m_svr_ver = 0;
	public ProgressDialog pBar;
	boolean forceUpdate = false;
	/**
	 * Set when the server reports a newer version code. While it is true, the delayed auto-login
	 * in the Handler does nothing.
	 */
	boolean bUpdateReq = false;

	private ViewPager m_viewPager = null;
	MyAdapter m_pageAdp;
	MyPageChangeListener m_pageListen = null;
	/**
	 * Adverts parsed by InitAD, at most five. Indexes here line up with m_imageViews and dots.
	 */
	private List<ADinfo> ad_list = new ArrayList<ADinfo>();
	LinearLayout lay_ad_dot;
	/**
	 * One ImageView per advert. It stays null until InitAD runs, and ScrollTask and MyAdapter
	 * check for that.
	 */
	private List<ImageView> m_imageViews;

	private List<View> dots;
	private TextView tv_title;
	private TextView tv_version;
	/**
	 * Index of the advert page being shown. ScrollTask writes it on the executor thread, and
	 * onPageSelected writes it on the UI thread.
	 */
	private int currentItem = 0; 

	/**
	 * Single callback for every getAsyncData reply, dispatched on the request code. The reply type
	 * differs by request: 50002, 50001 and 50005 deliver a String that is parsed here, while 153,
	 * 102 and 103 deliver a JSONObject that is cast directly.
	 */
	public void processData(int cmdReq, Object obj) {

		// Reply to the third-party login sent from umAuthListener.onComplete. A null reply means
		// the request failed, and only a toast is shown.
		if (50002 == cmdReq) {
			if (obj == null) {
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.network_link_failure),
						Toast.LENGTH_LONG).show();
			} else {
				String json = (String) obj;

				try {
					JSONObject jso = new JSONObject(json);
					JSONObject result = (JSONObject) jso.get("result");

					// Code 0 means the third-party id is already linked. The main screen opens and
					// the push alias is bound to the returned uid.
					if (result.getInt("code") == 0) {
						getAsyncData(5632, null);
						Intent intent = new Intent(this,
								MainNavActivity.class);
						startActivity(intent);
						APP.setLogin(true);
						
						String uid = result.getString("uid");
						JPushInterface.resumePush(getApplicationContext());
						JpushUtils.getInstance().setAlias(uid, this);
						
					} else if (result.getInt("code") == 2) {
						// Code 2 forwards the stored loginType and otherId so the new screen can
						// link the external id to an account. Unlike code 0, it does not mark the
						// app as logged in.
						Intent intent = new Intent(this,
								AssociationAccountActivity.class);
						intent.putExtra("loginType", loginType);
						intent.putExtra("otherId", otherId);
						startActivity(intent);
						
						String uid = result.getString("uid");
						JPushInterface.resumePush(getApplicationContext());
						JpushUtils.getInstance().setAlias(uid, this);
						
					} else {

						// Falls back to the generic failure text when the server sends an empty
						// errmsg.
						String strmsg = result.getString("errmsg");
						if (strmsg.length() <= 0)
							strmsg = getResources().getString(
									R.string.login_failure);
						Toast.makeText(getApplicationContext(), strmsg,
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (153 == cmdReq) {
			if (obj == null) {
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.network_link_failure),
						Toast.LENGTH_LONG).show();
			} else {
				// Reply to the account and password request sent by Login().
				JSONObject jso = (JSONObject) obj;
				try {
					JSONObject result = (JSONObject) jso.get("result");
					if (result.getInt("code") == 0) {
						getAsyncData(5632, null);
						// The typed credentials are copied into APP only after the server accepts
						// them.
						APP.SetUserId(mAccount.getText().toString());
						APP.m_pwd = mPassword.getText().toString();

						Intent intent = new Intent(this,
								MainNavActivity.class);
						startActivity(intent);

						APP.setLogin(true);
						
						String uid = result.getString("uid");

						JPushInterface.resumePush(getApplicationContext());
						JpushUtils.getInstance().setAlias(uid, this);
						
						// Without "autosave", the password field is emptied so that it does not
						// reappear when the user returns to this screen.
						if (sp.getBoolean("autosave", false) != true) {
							mPassword.setText("");
						}

					} else {
						String strmsg = result.getString("errmsg");
						if (strmsg.length() <= 0)
							strmsg = getResources().getString(
									R.string.login_failure);

						Toast.makeText(getApplicationContext(), strmsg,
								Toast.LENGTH_LONG).show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (102 == cmdReq) {
			// Version-check reply. A failed check still goes on to load adverts, so a network
			// error never leaves the pager empty for that reason alone.
			if (obj == null) {
				getAsyncData(103, 1);
			} else {

				try {
					JSONObject jso = (JSONObject) obj;
					JSONObject result = (JSONObject) jso.get("result");
					if (result.getInt("code") == 0) {
						String versionName = jso.getString("versionName");
						SPUtils.put(this, "versionName", versionName);
						// Compares integer version codes. For example, installed 12 and server 13
						// sets bUpdateReq, and server 12 leaves it false.
						int current_ver = AppUpdateConfig.getVerCode(this);
						m_cur_ver = current_ver;

						m_svr_ver = jso.getInt("versionCode");
						if (m_svr_ver > current_ver) {
							bUpdateReq = true;
							// The popup receives the whole reply as JSON and appears only while
							// m_Updata_pop is true.
							if (m_Updata_pop) {
								Intent intent = new Intent(
										this,
										AppUpdatePopDialog.class);
								intent.putExtra("json", jso.toString());
								this.startActivity(intent);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Reached after both success and a parse error, so adverts are always requested
				// once a reply arrives.
				getAsyncData(103, 1);

			}
		} else if (103 == cmdReq) {
			// Advert reply. It is cached in preferences before InitAD runs, and a null reply is
			// ignored.
			if (obj == null) {
				return;
			} else {
				try {

					JSONObject jso = (JSONObject) obj;
					JSONObject result = (JSONObject) jso.get("result");
					if (result.getInt("code") == 0) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("ad", jso.toString());
						editor.commit();

						InitAD(jso.toString());

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (6645 == cmdReq) {
			// Reply to the request sent at the end of onCreate. It starts the version check and
			// the third-party login setup.
			getAsyncData(102, null);
			authPage();
		} else if (50001 == cmdReq) {
			// Stores the third-party privilege codes that authPage reads. A null or malformed
			// reply is caught by the broad catch, and the previously stored value stays.
			String strResult = (String) obj;
			try {
				JSONObject j_response = new JSONObject(strResult);
				JSONObject jsonObj = j_response.getJSONObject("content");
				String priCodes = jsonObj.getString("priCodes");
				SPUtils.put(this, "priCodes", priCodes);
			} catch (Exception e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}

		}else if (50005 == cmdReq) {
			// Keeps only the last entry's picture URL, prefixed with the server domain, under
			// "adPicUrl".
			String strResult = (String) obj;
			try {
				JSONObject j_response = new JSONObject(strResult);

					JSONObject result = (JSONObject) j_response.get("result");
					if (result.getInt("code") == 0) {
						JSONArray jsonADs = j_response.getJSONArray("content");
						  if(jsonADs.length()>0){
							  JSONObject jsonObject = jsonADs.getJSONObject(jsonADs.length() -1);
							  String pic_url = jsonObject.getString("pic_url");
							  String adPicUrl =APP.s_Domain+pic_url;
							  SPUtils.put(this, "adPicUrl", adPicUrl);
						  }else{
							  // An empty list stores the literal text "null" rather than removing
							  // the key.
							  SPUtils.put(this, "adPicUrl", "null");
						  }
						  
					}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checking auto-login also checks save-password. Together with the listener below, this keeps
	 * auto-login from ever being on while save-password is off.
	 */
	private class AutoLoginOnCheckedChangeListener implements
			OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				mAutoSavePassword.setChecked(isChecked);
			}
		}
	}

	/**
	 * Unchecking save-password while auto-login is on turns auto-login off too.
	 */
	private class savePasswordOnCheckedChangeListener implements
			OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (mAutoLogin.isChecked() && isChecked == false) {
				mAutoLogin.setChecked(isChecked);
			}
		}
	}

	/**
	 * The order matters here. APP and HTTP must be ready and sp must be opened before UUIDInit,
	 * the checkbox restore and the first request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		APP = (CairconApplication) this.getApplication();
		setContentView(R.layout.loginpage_new);
		mShareAPI = UMShareAPI.get(this);
		// Stops an early version reply from showing the popup until StartPageFlash in onStart
		// enables it.
		m_Updata_pop = false;

		APP.InitHttp();
		
		/*
		 * -----------------------------------用户PREFERENCE
		 * ---------------------
		 */
		sp = this.getSharedPreferences("accountinfo", MODE_PRIVATE);

		UUIDInit();
		
		//初始化三方登录
		findViewById(R.id.iv_wechat).setOnClickListener(mOtherLoginOnClick);
		findViewById(R.id.iv_qq).setOnClickListener(mOtherLoginOnClick);
		findViewById(R.id.iv_sina).setOnClickListener(mOtherLoginOnClick);

		tv_version = (TextView) findViewById(R.id.tv_version);
		String versionName = (String) SPUtils.get(this, "versionName", "null");
		if (versionName != null && !versionName.equals("null")) {
			// Shows only the first space-separated token of the cached name. For example, "2.1.0
			// beta" is shown as "2.1.0".
			final String[] split = versionName.split(" ");
			tv_version.setText(split[0]);
		} else {
			tv_version.setText(getResources().getString(R.string.app_version));
		}
		tv_version.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String versionName = (String) SPUtils.get(LoginPageActivity.this,
						"versionName", "null");

				AlertDialog.Builder b = new AlertDialog.Builder(
						LoginPageActivity.this);
				b.setTitle(getString(R.string.about));
				b.setMessage(getString(R.string.about_Version) + versionName);
				b.setPositiveButton(getString(R.string.about_Close), null);
				b.create().show();
			}
		});

		mAutoSavePassword = (CheckBox) findViewById(R.id.ckb_save_password);
		mAutoSavePassword
				.setOnCheckedChangeListener(new savePasswordOnCheckedChangeListener());

		mAutoLogin = (CheckBox) findViewById(R.id.ckb_auto_login);
		mAutoLogin.setOnCheckedChangeListener(new AutoLoginOnCheckedChangeListener());

		mAccount = (EditText) findViewById(R.id.et_account);
		initAccountHint(mAccount);
		mPassword = (EditText) findViewById(R.id.et_password);
		lay_ad_dot = (LinearLayout) findViewById(R.id.lay_ad_dot);

		// Listeners are attached before setChecked, so restoring save-password may also change
		// auto-login through those listeners.
		if (sp.getBoolean("autosave", false)) {
			mAccount.setText(sp.getString("account", null));
			mPassword.setText(sp.getString("password", null));
			mAutoSavePassword.setChecked(true);
		} else {
			mAutoSavePassword.setChecked(false);
		}

		if (sp.getBoolean("autologin", false)) {
			mAutoLogin.setChecked(true);
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.auto_login),
					Toast.LENGTH_LONG).show();
			// Message 19 reaches the Handler five seconds later. It logs in only if auto-login is
			// still checked and no update was reported by then.
			handler.sendEmptyMessageDelayed(19, 5000);
		} else {
			mAutoLogin.setChecked(false);
		}

		// First link in the request chain handled in processData: 6645, then 102, then 103.
		getAsyncData(6645, null);
		
		// Acts only on lists that already exist. It re-attaches a fresh adapter when image views
		// are present.
		if (savedInstanceState != null) {
			Log.d("LoginPageActivity",
					"----->savedInstanceState" + savedInstanceState);
			if (dots != null)
				dots.clear();
			if (ad_list != null)
				ad_list.clear();
			if (m_imageViews != null) {
				m_imageViews.clear();
				m_viewPager = (ViewPager) findViewById(R.id.vp);
				m_pageAdp = new MyAdapter();
				m_viewPager.setAdapter(m_pageAdp);
				m_pageAdp.notifyDataSetChanged();
				m_viewPager.setOnPageChangeListener(new MyPageChangeListener());
			}

		}

		Log.d("LoginPageActivity", "onCreate");

		dismissDialogById(WAIT_LOADING_DIALOG);
		// Requests the advert picture URL, handled by the 50005 branch.
		getCueADaddress();
	}

	private void getCueADaddress() {
		Integer adv = 3;
		getAsyncData(50005, adv );
	}

	/**
	 * Generates a random UUID once and keeps it in preferences, so APP.m_uuid stays the same
	 * across launches until the app data is cleared.
	 */
	private void UUIDInit() {
		String Uuid = sp.getString("uuid", "");
		if (Uuid.equals("")) {
			String s = getMyUUID();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("uuid", s);
			editor.commit();
			Uuid = s;
		}

		APP.m_uuid = Uuid;
	}

	/*
	 * 产生随机UUID 注意：java.util.UUID.randomUUID()类提供了一种使用加密的强伪随机数生成器产生
	 * UUID 的便捷方式。
	 */
	private String getMyUUID() {

		UUID uuid = UUID.randomUUID();
		String uniqueId = uuid.toString();

		Log.d("debug", "----->UUID" + uuid);
		return uniqueId;
	}

	/**
	 * Parses the ad JSON into ad_list, builds one ImageView per entry, shows one dot per entry and
	 * attaches a new adapter. A JSONException returns before any view is built.
	 */
	private void InitAD(String str) throws Exception, IOException {
		if (str != null) {
			try {
				JSONObject jRet = new JSONObject(str);
				JSONArray jsonADs = jRet.getJSONArray("content");
				for (int i = 0; i < jsonADs.length(); i++) {
					JSONObject j_ad = (JSONObject) jsonADs.opt(i);
					ADinfo item = new ADinfo();
					item.picurl = j_ad.getString("pic_url");
					item.clickurl = j_ad.getString("click_url");
					item.title = j_ad.getString("ad_description");
					// Adds only while the list holds four or fewer items, so at most five are
					// kept. For example, seven adverts keep the first five, matching the five dot
					// views.
					if (ad_list.size() <= 4) {
						ad_list.add(item);
					}else{
						break;
					}
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
				return;
			}

			// The dot row is shown only when at least one advert was parsed.
			if (ad_list.size() > 0)
				lay_ad_dot.setVisibility(View.VISIBLE);
			/** 图片 **/
			m_imageViews = new ArrayList<ImageView>();
			for (int i = 0; i < ad_list.size(); i++) {

				ImageView imageView = new ImageView(this);

				// The local file name is the part of the picture URL after the last slash, looked
				// up under DB_FILE/ad/.
				String filename = ad_list.get(i).picurl.substring(ad_list
						.get(i).picurl.lastIndexOf("/") + 1);
				String s = CairconApplication.DB_FILE + "/ad/" + filename;

				// When no downloaded file exists, the bundled default image is used, but the click
				// target is still the advert's URL.
				if (!(new File(s)).exists()) {
					Bitmap bm = APP.getImageFromAssetsFile("ad_default.jpg");
					imageView.setImageBitmap(bm);
					imageView.setScaleType(ScaleType.FIT_XY);

					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Reads currentItem at click time rather than the loop index, so the
							// URL opened is that of the page being shown. An unparseable URL or a
							// missing handler produces a toast.
							Log.d("LoginPageActivity",
									ad_list.get(currentItem).clickurl);
							String strUrl = ad_list.get(currentItem).clickurl;
							try {

								Uri uri = Uri.parse(strUrl);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							} catch (Exception e) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.url_Invalid)
												+ ":" + strUrl,
										Toast.LENGTH_LONG).show();
							}

						}
					});

					m_imageViews.add(imageView);
				} else {

					String s1 = CairconApplication.DB_FILE + "/ad/"
							+ filename;
					// An open failure throws IOException out of InitAD, and the 103 branch catches
					// it.
					FileInputStream fis = new FileInputStream(s1);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					// A sample size of 2 halves both dimensions and RGB_565 uses two bytes per
					// pixel. For example, a 1080x600 file decodes to 540x300 at about 324 KB.
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory
							.decodeStream(fis, null, options);

					imageView.setImageBitmap(bm);
					imageView.setScaleType(ScaleType.FIT_XY);
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Log.d("LoginPageActivity",
									ad_list.get(currentItem).clickurl);
							String strUrl = ad_list.get(currentItem).clickurl;
							try {

								Uri uri = Uri.parse(strUrl);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							} catch (Exception e) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.url_Invalid)
												+ ":" + strUrl,
										Toast.LENGTH_LONG).show();
							}

						}
					});
					m_imageViews.add(imageView);
				}

			}
	
			dots = new ArrayList<View>();
			
			// With no adverts it returns before creating the pager, so m_imageViews stays an empty
			// list and ScrollTask skips every tick.
			if (ad_list.size() == 0)
				return;
			 
			// The shown dots are v_dot0 up to v_dot4, one for each advert in order.
			if(ad_list != null && ad_list.size() > 0){
				View v =findViewById(R.id.v_dot0);
				v.setVisibility(View.VISIBLE);
				dots.add(v);
			}
			if(ad_list != null && ad_list.size() > 1){
				View v =findViewById(R.id.v_dot1);
				v.setVisibility(View.VISIBLE);
				dots.add(v);
			}
			if(ad_list != null && ad_list.size() > 2){
				View v =findViewById(R.id.v_dot2);
				v.setVisibility(View.VISIBLE);
				dots.add(v);
			}
			if(ad_list != null && ad_list.size() > 3){
				View v =findViewById(R.id.v_dot3);
				v.setVisibility(View.VISIBLE);
				dots.add(v);
			}
			if(ad_list != null && ad_list.size() > 4){
				View v =findViewById(R.id.v_dot4);
				v.setVisibility(View.VISIBLE);
				dots.add(v);
			}
			tv_title = (TextView) findViewById(R.id.tv_title);
			
			// The title starts on the first advert, and onPageSelected updates it afterwards.
			if(ad_list != null && ad_list.size() >0){
				String strTitle = ad_list.get(0).title;
				tv_title.setText(strTitle);
			}
			
			// A new adapter is attached each time, so the pager picks up the freshly built
			// m_imageViews.
			m_viewPager = (ViewPager) findViewById(R.id.vp);
			m_pageAdp = new MyAdapter();
			m_viewPager.setAdapter(m_pageAdp);
			m_pageAdp.notifyDataSetChanged();
			m_pageListen = new MyPageChangeListener();
			m_viewPager.setOnPageChangeListener(m_pageListen);

		}
	}
	 

	public void onNetworkClick(View v) {
		Intent intent = new Intent(this, NetworkActivity.class);
		intent.putExtra("nav", false);
		this.startActivity(intent);
	}

	/**
	 * If the SMS and email flags differ, the recovery screen opens directly with mode "null". If
	 * they are equal, a dialog lets the user choose email, the positive button, or phone, the
	 * negative button.
	 */
	public void onLosedPassClick(View v) {

		String app_sup_sms = getResources().getString(R.string.app_sup_sms);
		String app_sup_email = getResources().getString(R.string.app_sup_email);

		if (!app_sup_sms.equals(app_sup_email)) {
			Intent intent = new Intent(this,
					RetrievePasswordActivity.class);
			intent.putExtra("mode", "null");
			this.startActivity(intent);
		} else {
			String choose_losed_pass = getResources().getString(
					R.string.choose_losed_pass);
			String uc_phone_hint = getResources().getString(
					R.string.uc_phone_hint);
			String uc_email_hint = getResources().getString(
					R.string.uc_email_hint);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage(choose_losed_pass);
			builder.setCancelable(true)
					.setPositiveButton(uc_email_hint,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											LoginPageActivity.this,
											RetrievePasswordActivity.class);
									intent.putExtra("mode", "email");
									LoginPageActivity.this.startActivity(intent);
								}
							})
					.setNegativeButton(uc_phone_hint,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									Intent intent = new Intent(
											LoginPageActivity.this,
											RetrievePasswordActivity.class);
									intent.putExtra("mode", "phone");
									LoginPageActivity.this.startActivity(intent);
								}
							});

			AlertDialog aldg = builder.create();
			aldg.show();
		}

	}

	/**
	 * Uses the same flag comparison and dialog as onLosedPassClick, but opens the registration
	 * screen.
	 */
	public void onRegisterClick(View v) {
		String app_sup_sms = getResources().getString(R.string.app_sup_sms);
		String app_sup_email = getResources().getString(R.string.app_sup_email);

		if (!app_sup_sms.equals(app_sup_email)) {
			Intent intent = new Intent(this, RegActivity.class);
			intent.putExtra("mode", "null");
			this.startActivity(intent);
		} else {
			String choose_register = getResources().getString(
					R.string.choose_register);
			String uc_phone_hint = getResources().getString(
					R.string.uc_phone_hint);
			String uc_email_hint = getResources().getString(
					R.string.uc_email_hint);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage(choose_register);
			builder.setCancelable(true)
					.setPositiveButton(uc_email_hint,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											LoginPageActivity.this,
											RegActivity.class);
									intent.putExtra("mode", "email");
									LoginPageActivity.this.startActivity(intent);
								}
							})
					.setNegativeButton(uc_phone_hint,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									Intent intent = new Intent(
											LoginPageActivity.this,
											RegActivity.class);
									intent.putExtra("mode", "phone");
									LoginPageActivity.this.startActivity(intent);
								}
							});

			AlertDialog aldg = builder.create();
			aldg.show();
		}

	}

	public void onSetUrlClick(View v) {
		Intent intent = new Intent(this, SetUrlActivity.class);
		this.startActivity(intent);
	}

	/**
	 * If APP already reports a login, it skips the request and goes to the main screen. Otherwise
	 * it saves the preferences first and then sends the credentials as request 153.
	 */
	public void Login() {

		if (APP.getLogin()) {
			
			Intent intent = new Intent(this, MainNavActivity.class);
			startActivity(intent);
			APP.setLogin(true);
			finish();
			
		} else {

			String strAccount = mAccount.getText().toString();
			String strPassword = mPassword.getText().toString();
			boolean autoSave = mAutoSavePassword.isChecked();
			boolean autoLogin = mAutoLogin.isChecked();

			// "autologin" is saved in both branches, so it reflects the checkbox even when
			// credentials are not kept.
			if (autoSave) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("account", strAccount);
				editor.putString("password", strPassword);
				editor.putBoolean("autosave", true);
				editor.putBoolean("autologin", autoLogin);
				editor.commit();

			} else {
				// Turning off save-password overwrites any saved account and password with null.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("account", null);
				editor.putString("password", null);
				editor.putBoolean("autosave", false);
				editor.putBoolean("autologin", autoLogin);
				editor.commit();

			}

			JSONObject jso = new JSONObject();
			try {
				jso.put("account", strAccount);
				jso.put("password", strPassword);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			this.getAsyncData(153, jso);
		}
	}

	/**
	 * Checks the fixed account name first; two fixed passwords for it open URL settings or reveal
	 * the third-party icons instead of logging in.
	 */
	public void onLoginClick(View v) {
		String strAccount = mAccount.getText().toString();
		String strPassword = mPassword.getText().toString();

		if (strAccount.equals("administrator")) {
			if (strPassword.equals("NicholasTse")) {
				Intent intent = new Intent(this, SetUrlActivity.class);
				this.startActivity(intent);
				return;
			} else if (strPassword.equals("NicolasCage")) {
				showIconOfOtherLogin();
				return;
			}

		}

		// Empty account or password fields stop the login with a prompt and send nothing.
		if (mAccount.getText().length() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.input_account),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (mPassword.getText().length() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.input_passwork),
					Toast.LENGTH_LONG).show();
			return;
		}

		// 当点击LOGIN，不进行新版本提醒。
		m_Updata_pop = false;

		// APP state is reset before Login(), so the request starts from a clean session.
		APP.ResetAll();
		Login();
	}

	/**
	 * Shows nothing when the message is empty. The single button only dismisses the dialog.
	 */
	private void simpleDialog(String title, String msg) {
		if (msg.equals("")) {
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title);
		b.setMessage(msg);
		b.setPositiveButton(getResources().getString(R.string.determine),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		b.create().show();
	}

	/**
	 * Recycles the view's bitmap only when the drawable is a BitmapDrawable whose bitmap is not
	 * already recycled. The view must not be drawn with it afterwards.
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Back clears the login flag and ends the whole process with System.exit. Other keys return
	 * false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			APP.setLogin(false);
			finish();
			System.exit(0);

		}
		return false;
	}

	/**
	 * Created anew on every onStart and shut down in onStop and again in onDestroy.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * The first tick comes one second after onStart and then one every three seconds. The flag set
	 * here re-enables the update popup while the screen is visible.
	 */
	private void StartPageFlash() {

		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		Log.d("LoginPageActivity",this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":-------------------------PageView  Start-----");
		m_Updata_pop = true;// 只要在本页，开始触发更新提示标志
		// 当Activity显示出来后，每三秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);

	}

	/**
	 * Runs on the executor thread. It only advances the index and posts a message, leaving the
	 * pager change to the UI thread through the Handler.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			// 广告尚未加载时跳过
			if (m_viewPager == null || m_imageViews == null || m_imageViews.isEmpty()) {
				return;
			}
			synchronized (m_viewPager) {
				// Wraps around. For example, with three images, index 2 becomes 0.
				currentItem = (currentItem + 1) % m_imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private void showIconOfOtherLogin(){
		findViewById(R.id.iv_wechat).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_qq).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_sina).setVisibility(View.VISIBLE);
	}

	/**
	 * 处理自动登录和广告图片切换
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 19 is the delayed auto-login from onCreate. Every other message comes from
			// ScrollTask and moves the pager to currentItem.
			switch (msg.what) {
			case 19:
				if (mAutoLogin.isChecked() && !bUpdateReq)
					Login(); // AutoLogin
				break;
			default:
				
				if (m_imageViews.size() > 0) {
					m_viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
					
				}
				break;
			}
		}
	};

	/**
	 * 
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {

			// Syncing currentItem here means automatic scrolling continues from a page the user
			// swiped to by hand.
			currentItem = position;
			if (position < ad_list.size()) {
				String strTile = ad_list.get(position).title;
				tv_title.setText(strTile);
			}
			for (int i1 = 0; i1 < dots.size(); i1++) {
				if (i1 == position)
					dots.get(i1).setBackgroundResource(R.drawable.dot_focused);
				else
					dots.get(i1).setBackgroundResource(R.drawable.dot_normal);
			}

		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	};

	/**
	 * Serves the prebuilt ImageViews directly. Each page's key object is the view itself, which is
	 * why isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter {

		// 获得size
		public int getCount() {
			// Reports zero pages until InitAD has built the image list.
			return (m_imageViews == null) ? 0 : m_imageViews.size();
		}

		// 销毁Item
		public void destroyItem(View view, int position, Object object) {

			((ViewPager) view).removeView((View) object);

		}

		// 实例化Item
		public Object instantiateItem(View view, int position) {

			((ViewPager) view).addView(m_imageViews.get(position));

			return m_imageViews.get(position);

		}

		public boolean isViewFromObject(View view, Object object) {

			return view == object;

		}

		public void finishUpdate(View view) {
		}

		public void restoreState(Parcelable p, ClassLoader c) {
		}

		public Parcelable saveState() {
			// Returns null, so no pager state is saved for recreation.
			return null;
		}

		public void startUpdate(View view) {
		}

	}

	private void AnalyAD() {
		String json_ad = sp.getString("ad", null);
		List<ADinfo> ad_list = new ArrayList<ADinfo>();

		try {

			JSONObject jRet = new JSONObject(json_ad);
			JSONArray jsonADs = jRet.getJSONArray("content");

			for (int i = 0; i < jsonADs.length(); i++) {
				JSONObject j_ad = (JSONObject) jsonADs.opt(i);
				ADinfo item = new ADinfo();
				item.picurl = j_ad.getString("pic_url");
				item.clickurl = j_ad.getString("click_url");
				item.title = j_ad.getString("ad_description");
				item.pic_name = item.picurl.substring(item.picurl
						.lastIndexOf("/") + 1);
				ad_list.add(item);

			}

		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns an empty string when the package lookup throws or the version name is empty.
	 */
	public static String getAppVersionName(Context context) {  
	    String versionName = "";  
	    try {  
	        // ---get the package info---  
	        PackageManager pm = context.getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo("com.google.apps.contacts", 0);  
	        versionName = pi.versionName;  
	        if (TextUtils.isEmpty(versionName)) {  
	            return "";  
	        }  
	    } catch (Exception e) {  
	    }  
	    return versionName;  
	}  

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("LoginPageActivity", this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":------------------onResume------------");
		APP.InitHttp();
		// Clearing the flag here makes Login() always send a fresh request after the screen
		// resumes.
		APP.setLogin(false);
		
	}

	public void onPause() {
		super.onPause();
		Log.d("LoginPageActivity", this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":------------------onPause------------");
	}

	/**
	 * StartPageFlash runs before super.onStart on every start, pairing with the shutdown in
	 * onStop.
	 */
	@Override
	protected void onStart() {
		StartPageFlash();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		m_Updata_pop = false;
		// Shutting down stops further ticks, and the next onStart creates a new executor.
		scheduledExecutorService.shutdown();
		Log.d("LoginPageActivity", "onStop");
	}

	@Override
	protected void onDestroy() {
		scheduledExecutorService.shutdown();

		Log.d("LoginPageActivity", "onDestroy");
		super.onDestroy();
	}

	boolean m_hide_left = false;
	boolean m_hide_right = false;
	int m_hide_stat = 0;

	/**
	 * Steps the state from 1 to 2 and from 2 to 3, and any other value goes back to 0.
	 */
	public void onHideLeftClick(View v) {

		if (m_hide_stat == 1)
			m_hide_stat = 2;
		else if (m_hide_stat == 2)
			m_hide_stat = 3;
		else
			m_hide_stat = 0;
	}

	/**
	 * Finishes this screen after opening language settings.
	 */
	public void onHideRightClick(View v) {

		Intent intent = new Intent(this, SettingLanguageActivity.class);
		this.startActivity(intent);
		finish();

	}

	/**
	 * Opens the address dialog with every extra set to an empty string.
	 */
	public void onAddrTestClick(View v) {
		Intent intent = new Intent(this, AddressSettingsPopDialog.class);
		intent.putExtra("aircondid", "");
		intent.putExtra("addrid", "");
		intent.putExtra("addrname", "");
		intent.putExtra("addr", "");
		this.startActivity(intent);
	}

	public void test() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(
				R.string.ac_bind_success_is_set_ac_networking));
		builder.setMessage(Html.fromHtml("<font color='#FFFF00'><b>"
				+ getResources().getString(
						R.string.if_set_ac_network_click_deny) + "</b></font>"));
		builder.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.btn_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});

		AlertDialog aldg = builder.create();
		aldg.show();
	}

	protected void onSaveInstanceState(Bundle outState) {
		m_Updata_pop = false;
		Log.d("LoginPageActivity", this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":-------------------------onSaveInstanceState-----");
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle outState) {
		
		Log.d("LoginPageActivity",this.getClass().getName().replace("com.obletia.icongo.android.controller.activity", "") + ":-------------------------onRestoreInstanceState-----");
		super.onRestoreInstanceState(outState);
	}
	
	/**
	 * Maps the tapped icon to its platform and starts OAuth. Results arrive in umAuthListener.
	 */
	private OnClickListener mOtherLoginOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_qq:
				platform = SHARE_MEDIA.QQ;
				break;
			case R.id.iv_wechat:
				platform = SHARE_MEDIA.WEIXIN;
				break;
			case R.id.iv_sina:
				platform = SHARE_MEDIA.SINA;
				break;
			// An unknown id keeps the previously chosen platform, which is null before any icon
			// has been tapped.
			default:
				break;
			}
			mShareAPI.doOauthVerify(LoginPageActivity.this, platform, umAuthListener);
		}
	};
	
	private UMShareAPI mShareAPI = null;
	private SHARE_MEDIA platform = null;
	
	/**
	 * Kept from the last OAuth result so the code-2 reply in processData can pass them on to the
	 * account-linking screen.
	 */
	private String loginType = "";
	private String otherId = "";
	
	private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        // Builds request 50002 from the platform grant. WeChat sends unionid, QQ sends openid, and
        // every other case sends uid.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

        	if (data != null) {
				Log.d("auth callbacl", "getting data");
				// This local shadows the field of the same name, which is why the field is written
				// later through LoginPageActivity.this. Platforms other than the three get -1.
				Integer loginType = -1;
				if (platform == SHARE_MEDIA.WEIXIN) 
				   loginType = 0;
				if(platform == SHARE_MEDIA.QQ) 
				   loginType = 1;
				if(platform == SHARE_MEDIA.SINA) 
				   loginType = 2;
				JSONObject jso = new JSONObject();
				Log.e("LoginPageActivity", data.keySet().toString());
				try {
					jso.put("cmd", 50002);
					jso.put("loginType", loginType);
					if (loginType == 0) {
						jso.put("otherId", data.get("unionid"));
						otherId = data.get("unionid");
					} else if (loginType == 1) { 
						jso.put("otherId", data.get("openid"));
						otherId = data.get("openid");
					} else { 
						jso.put("otherId", data.get("uid"));
						otherId = data.get("uid");
					}
					
					// accessCode is always sent empty.
					jso.put("accessCode", "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				getAsyncData(50002, jso);
				LoginPageActivity.this.loginType = loginType + "";
				// Revokes the local grant after sending, so the next third-party login asks the
				// platform to authorize again.
				mShareAPI.deleteOauth(LoginPageActivity.this, platform, null);
			} else {
				Toast.makeText(getApplicationContext(), "Authorize data null",
						Toast.LENGTH_SHORT).show();
			}
        	
        	
        }

        // Any authorization failure only shows a short toast, and no request is sent.
        @Override
        public void onError(SHARE_MEDIA platform, int action,Throwable t) {
        	Toast.makeText(getApplicationContext(), "Authorize fail",
					Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };
    
    /**
     * Forwards results to UMShareAPI, which the SDK needs to deliver the platform's answer to
     * umAuthListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Labels each platform with an authorized suffix when the SDK already holds a grant, then
     * shows the chooser anchored bottom-centre over the advert pager.
     */
    public void onOtherLoginClick(View v){
    	String wechat = "微信";
    	String qq = "QQ";
    	String weibo = "微博";
    	if (mShareAPI.isAuthorize(this, SHARE_MEDIA.WEIXIN))
    		wechat = "微信(已授权)";
    	if (mShareAPI.isAuthorize(this, SHARE_MEDIA.QQ))
    		qq ="QQ(已授权)";
    	if (mShareAPI.isAuthorize(this, SHARE_MEDIA.SINA))
    		weibo = "微博(已授权)";
    	
    	mOtherLoginPopDialog = new OtherLoginPopDialog(this, mOtherLoginOnClick, wechat, qq, weibo);
    	mOtherLoginPopDialog.showAtLocation((View) findViewById(R.id.vp), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    /**
     * If the SMS and email flags are equal, a generic hint is used. Otherwise, an email flag of
     * "1" selects the email hint and any other value selects the phone hint.
     */
    public void initAccountHint(EditText account){
   
    	String hint;
    	
    	String app_sup_sms = getResources().getString(R.string.app_sup_sms);
    	String app_sup_email = getResources().getString(R.string.app_sup_email);
    	
    	if (app_sup_sms.equals(app_sup_email)) {
    		hint = getResources().getString(R.string.uc_hint);
    	}else{
    		if (app_sup_email.equals("1")) {
    			hint = getResources().getString(R.string.uc_email_hint);
    		}else{
    			hint = getResources().getString(R.string.uc_phone_hint);
    		}
    	}
    	account.setHint(hint);
    }
    
    /**
     * Sets icon visibility from the privilege codes cached by an earlier 50001 reply, then
     * requests fresh codes. Those fresh codes take effect on the next call.
     */
    private void authPage(){
    	// 初始化三方登录的icon是否显示
    	String priCodes = (String) SPUtils.get(this, "priCodes","null");
    	// With the default text "null", none of the three codes match, so the icons keep their
    	// layout visibility.
    	if ((priCodes != null) && (!priCodes.equals(""))) {
			if (priCodes.contains("AC_TL_WX")) {
				findViewById(R.id.iv_wechat).setVisibility(View.VISIBLE);
			}
			if (priCodes.contains("AC_TL_QQ")) {
				findViewById(R.id.iv_qq).setVisibility(View.VISIBLE);
			}
			if (priCodes.contains("AC_TL_WB")) {
				findViewById(R.id.iv_sina).setVisibility(View.VISIBLE);
			}
		}

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("cmd", 50001);
		mapParam.put("clientType", "OEMA");
		/** 联网获取三方登录配置信息 **/
		getAsyncData(50001,mapParam);
    }
}

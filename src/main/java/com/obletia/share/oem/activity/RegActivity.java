/*
 * Runs a sign-up screen that registers either by phone number with an SMS code or by email. The
 * mode is chosen in onCreate and kept in isGlobal. Button handlers check the form and call
 * getAsyncData with a command number. Every reply comes back through processData, which switches
 * on that number and may start the next request; for example, phone registration (100) leads to
 * Login and then to a login request (153). Four cascading address spinners are filled on demand:
 * touching one stores the level in the shared Session under "cmd" and sends command 90002, and the
 * reply refills that level's name and code lists. An ad carousel built from command 103 advances
 * on a background scheduler that posts to a main-thread Handler.
 */
package com.obletia.share.oem.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.util.ADinfo;
import com.obletia.icongo.android.util.SPUtils;
import com.obletia.icongo.android.util.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both layouts this activity can load must contain every id that onCreate dereferences without a
 * check, such as the birthday, address and email table rows and the four spinners.
 */
public class RegActivity extends BaseActivity {
	
	/**
	 * These hold the same values as View.INVISIBLE, View.GONE and View.VISIBLE. INVISIBLE is
	 * passed as the second argument of the ad request at the end of onCreate.
	 */
	public static final int INVISIBLE = 0x4;
	
	public static final int GONE = 0x8;
	
	/** 可见的 **/
	public static final int VISIBLE = 0x0;
	
	// true 时使用邮箱注册
	public boolean isGlobal = true;
	
	/**
	 * viewPager is assigned only when InitAD has parsed at least one ad, and imageViews only once
	 * InitAD runs, so ScrollTask checks both before it advances the carousel.
	 */
	private ViewPager viewPager;
	private TextView tv_title;
	LinearLayout lay_ad_dot;
	private Button btn_get_tel_vrf;
	private String[] titles ;
	private List<ImageView> imageViews;// 滚动的图片视图
	private List<View> dots; // 图片标题正文的那些点
	private List<ADinfo> ad_list = new ArrayList<ADinfo>();
	/**
	 * ScrollTask writes this on the scheduler thread and the page listener writes it on the main
	 * thread. The ad click listeners read it to pick which click URL to open.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * This is created as a field, so it binds to the looper of the thread that builds the
	 * activity, the main thread. ScrollTask posts empty messages here so that setCurrentItem runs
	 * on the UI thread. The message code is ignored, and the size check skips the move while no ad
	 * views exist.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			if(imageViews.size() > 0) {
				viewPager.setCurrentItem(currentItem);
			}
		}
	};

	private boolean m_first;
	
	//国家
	private ArrayAdapter<CharSequence> adapteCountry = null;
	/**
	 * Each address level keeps two parallel lists. The data list holds the display names behind
	 * the spinner adapter, and the code list holds the server ids at the same index, so spinner
	 * position i maps to code entry i.
	 */
	private List<CharSequence> dataContries = new ArrayList<CharSequence>();
	private List<CharSequence> codeContries = new ArrayList<CharSequence>();
	
	//省份
	private ArrayAdapter<CharSequence> adapteProvince = null;
	private List<CharSequence> dataProvince = new ArrayList<CharSequence>();
	private List<CharSequence> codeProvince = new ArrayList<CharSequence>();


	//城市
	private ArrayAdapter<CharSequence> adapteCity = null;
	private List<CharSequence> dataCity = new ArrayList<CharSequence>();
	private List<CharSequence> codeCity = new ArrayList<CharSequence>();

	//县
	private ArrayAdapter<CharSequence> adapteArea = null;
	private List<CharSequence> dataArea = new ArrayList<CharSequence>();
	private List<CharSequence> codeArea = new ArrayList<CharSequence>();

	private Spinner spi_country;
	private Spinner spi_province;
	private Spinner spi_city;
	private Spinner spi_area;
	
	private int sele_contry_id = -1;
	private int sele_province_id = -1;
	private int sele_city_id = -1;
	private int sele_area_id = -1;
	
	EditText et_tel;
	EditText et_pwd;
	EditText et_pwd_confirm;
	EditText et_birthday;
	
	private boolean OPT_ADD = true;
	
	private int iflagnum = 0;

	/**
	 * onGetTelVrfCodeClick creates a new one for each verification-code request. processData
	 * cancels it when the reply is a failure or cannot be parsed.
	 */
	private TimeCount timeCount;

	/**
	 * These are the "accountinfo" preferences. A successful registration or login attempt stores
	 * the account and password here, and the ad reply is cached here under "ad".
	 */
	SharedPreferences sp  = null;
	
	/**
	 * Holds the barcode text from onActivityResult. It stays empty until a scan returns at least
	 * three characters, and both phone registration paths send it as aircondcode.
	 */
	private String m_aircond_code = "";
	
	private boolean m_scan = false;
	
	private String areaid;
	private String cityid;
	private String provinceid;
	private String contryid;
	private String RecID;
	
	/**
	 * Picks the layout from the "mode" extra, wires the password checks and the birthday picker,
	 * creates the four empty address adapters, hides the optional rows and requests the ad list.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置窗口的软键盘模式
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		APP = (CairconApplication) this.getApplication();
		// Callers must pass a "mode" extra, because strMode is dereferenced without a null check.
		// "email" forces the email layout, the text "null" defers to the resource flags, and any
		// other value forces the phone layout.
		String strMode = getIntent().getStringExtra("mode");
		
		String app_sup_sms = getResources().getString(R.string.app_sup_sms);
		String app_sup_email = getResources().getString(R.string.app_sup_email);

		// When mode is "null", the two resource flags decide. Identical flags give the phone
		// layout; otherwise an email flag of "1" gives the email layout. For example, an sms flag
		// of "1" and an email flag of "0" differ, and email is not "1", so the phone layout is
		// used.
		if(strMode.equals("null")) {
			if (app_sup_sms.equals(app_sup_email)) {
				setContentView(R.layout.activity_register);
				isGlobal = false;
			} else if (app_sup_email.equals("1")) {
				setContentView(R.layout.activity_email_register);
				isGlobal = true;
			} else {
				setContentView(R.layout.activity_register);
				isGlobal = false;
			}
		} else if(strMode.equals("email")) {
			isGlobal = true;
			setContentView(R.layout.activity_email_register);
		} else {
			isGlobal = false;
			setContentView(R.layout.activity_register);
		}

		sp = getSharedPreferences("accountinfo",MODE_PRIVATE);

		TextView tv_title = (TextView)this.findViewById(R.id.tv_title_name);
		tv_title.setText(getResources().getString(R.string.reg_titel));

		lay_ad_dot = (LinearLayout)findViewById(R.id.lay_ad_dot);

		btn_get_tel_vrf = (Button)findViewById(R.id.btn_get_tel_vrf);
		
		//注册
		et_tel = (EditText)findViewById(R.id.et_telnum);
		et_tel.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		et_pwd = (EditText)findViewById(R.id.et_pwd);
        et_pwd.setTypeface(Typeface.DEFAULT);
        et_pwd.setTransformationMethod(new PasswordTransformationMethod());
		// The length is checked only when the field loses focus, so the 6 to 18 rule shows as soon
		// as the user leaves it. A 5-character entry is logged and opens the alert, while 6 or 18
		// characters pass silently.
		et_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false) {
					if(et_pwd.getText().toString().length() < 6 || et_pwd.getText().toString().length() > 18) {
						Log.i("pwd", "invalid password length: " + et_pwd.getText().toString().length());
						AlertDialog.Builder b = new AlertDialog.Builder(RegActivity.this);
				        b.setTitle(getResources().getString(R.string.info_cue));
				        b.setMessage(getResources().getString(R.string.password_size_six_eighteen0));
				     	b.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
				     		public void onClick(DialogInterface dialog, int which) {
				     		}
				     	});
				     	b.create().show();
					}
				}
			}
		});
		et_pwd_confirm = (EditText)findViewById(R.id.et_pwd_confirm);
        et_pwd_confirm.setTypeface(Typeface.DEFAULT);
        et_pwd_confirm.setTransformationMethod(new PasswordTransformationMethod());
		// This runs when the confirmation field loses focus. It returns early while the first
		// password is outside 6 to 18 characters, so that length case gets only the first field's
		// alert. Otherwise it compares the two entries with equalsIgnoreCase.
		et_pwd_confirm.setOnFocusChangeListener(new OnFocusChangeListener() {
			 public void onFocusChange(View view, boolean hasFocus) {   
			     if(hasFocus == false) {
			    	 String pwd = et_pwd.getText().toString();
			    	 if(pwd.length() < 6 || pwd.length() > 18) { return; }
			    	 String pwd_c = et_pwd_confirm.getText().toString();
			    	 if(pwd.equalsIgnoreCase(pwd_c) == false) {
			    		 AlertDialog.Builder b = new AlertDialog.Builder(RegActivity.this);
					     b.setTitle(getResources().getString(R.string.info_cue));
					     b.setMessage(getResources().getString(R.string.tow_input_passwork_different_try_again_input));
					     b.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int which) {
				     		}
					     });
					     b.create().show();
			    	 }
			     }
			}
		});
		spi_country = (Spinner) super.findViewById(R.id.sele_country);
		spi_province = (Spinner) super.findViewById(R.id.sele_province);
		spi_city = (Spinner) super.findViewById(R.id.sele_city);
		spi_area = (Spinner) super.findViewById(R.id.sele_area);

		// Tapping the birthday field opens the date picker through EditTouchListener. The branch
		// below keeps the soft keyboard from appearing for this field.
		et_birthday = (EditText)findViewById(R.id.et_birthday);
		et_birthday.setOnTouchListener(EditTouchListener);

        // On API 10 and below, input type TYPE_NULL stops the keyboard. Newer versions call
        // setShowSoftInputOnFocus(false) by reflection. If that method cannot be found or invoked,
        // the code tries setSoftInputShownOnFocus; any failure is only printed.
        if (Build.VERSION.SDK_INT <= 10) {  		     
        	et_birthday.setInputType(InputType.TYPE_NULL);
        } else {
            // 始终隐藏软键盘
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // 通过反射禁止生日输入框获得焦点时弹出软键盘
            Class<EditText> cls = EditText.class;
            boolean bok = true;
            try {
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(et_birthday, false);
            } catch (Exception e) {
                e.printStackTrace();
                bok = false;
            }
            if(bok == false) {
                try {
                    Method setSoftInputShownOnFocus;
                    setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                    setSoftInputShownOnFocus.setAccessible(true);
                    setSoftInputShownOnFocus.invoke(et_birthday, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		
		// 获取当前的年、月、日
		Calendar c = Calendar.getInstance();
		// Seeds the picker state with today's date. setDateTime reads the calendar again and
		// writes the text, so the field starts as the current date in yyyy-MM-dd form.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// 显示当前的年月日
		setDateTime();

		OPT_ADD = true;
		
		iflagnum = 0;
		
		// Each adapter wraps its level's name list directly, so later clear and add calls on that
		// list appear after notifyDataSetChanged. All four lists start empty until a spinner is
		// touched.
		adapteCountry = addSpinner(R.id.sele_country, R.string.name_select_country, dataContries);
		adapteProvince = addSpinner(R.id.sele_province, R.string.name_select_province,
				dataProvince);
		adapteCity = addSpinner(R.id.sele_city, R.string.name_select_city, dataCity);
		adapteArea = addSpinner(R.id.sele_area, R.string.name_select_area, dataArea);
		if(!OPT_ADD) {
		}

		m_first = true;

		// The optional rows start hidden. onGaoJiShuXinClick toggles these same seven rows
		// together.
		TableRow tr_birthday = (TableRow)findViewById(R.id.tr_birthday);
		tr_birthday.setVisibility(View.GONE);
		TableRow tr_country = (TableRow)findViewById(R.id.tr_country);
		TableRow tr_province = (TableRow)findViewById(R.id.tr_province);
		TableRow tr_city = (TableRow)findViewById(R.id.tr_city);
		TableRow tr_area = (TableRow)findViewById(R.id.tr_area);
		TableRow tr_address = (TableRow)findViewById(R.id.tr_address);
		TableRow tr_email = (TableRow)findViewById(R.id.tr_email);
		tr_email.setVisibility(View.GONE);
		tr_country.setVisibility(View.GONE);
		tr_province.setVisibility(View.GONE);
		tr_city.setVisibility(View.GONE);
		tr_area.setVisibility(View.GONE);
		tr_address.setVisibility(View.GONE);

		//加载广告
		Integer adv = INVISIBLE;
		// Requests the ad list. processData handles command 103 by caching the reply under "ad"
		// and building the carousel from it.
		this.getAsyncData(103, adv);
	}
	
	/**
	 * Parses the ad JSON, keeps at most five entries, and builds one ImageView per ad from a
	 * cached file or a bundled default. It then shows one dot per ad and attaches the pager. A
	 * JSON error returns before any view is touched. A missing cached file falls back to
	 * ad_default.jpg, but an existing file that cannot be opened throws to the caller.
	 */
	private void InitAD(String strJson) throws Exception, IOException {
		if(null == strJson) { return; }
		try {
			JSONObject jRet = new JSONObject(strJson);
			JSONArray jsonADs = jRet.getJSONArray("content");
			for(int i = 0; i < jsonADs.length(); i++) {
				JSONObject j_ad = (JSONObject) jsonADs.opt(i);
				ADinfo item = new ADinfo();
				item.picurl = j_ad.getString("pic_url");
				item.clickurl = j_ad.getString("click_url");
				item.title = j_ad.getString("ad_description");
				// The size check runs before add, so the list stops at five items, matching the
				// five dot views v_dot0 to v_dot4. For example, a reply with seven ads keeps the
				// entries at indexes 0 to 4.
				if(ad_list.size() > 4) { break; }
				ad_list.add(item);
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
			return;
		}
		if(ad_list.size() > 0) {lay_ad_dot.setVisibility(View.VISIBLE);}
	    titles = new String[ad_list.size()];

	    for(int i = 0; i < ad_list.size(); i++) {
	    	titles[i] = ad_list.get(i).title;
	    }
	    
		imageViews = new ArrayList<ImageView>();
		for (int index = 0; index < ad_list.size(); index++) {
			ImageView imageView = new ImageView(this);
			// The cache file name is the part of pic_url after its last slash, looked up under
			// CairconApplication.DB_FILE plus /ad/. A pic_url ending in img/a.jpg maps to ad/a.jpg
			// in that directory.
			String filename = ad_list.get(index).picurl.substring(ad_list.get(index).picurl.lastIndexOf("/") + 1); 
			String filePath = CairconApplication.DB_FILE + "/ad/" + filename;
			File file = new File(filePath);
			if(!file.exists()) {
				Bitmap bm = APP.getImageFromAssetsFile("ad_default.jpg");
				imageView.setImageBitmap(bm);
				imageView.setScaleType(ScaleType.FIT_XY);
				// The listener reads currentItem rather than the loop index, so a tap opens the
				// click URL of the ad currently shown. Any exception while building or starting
				// the view intent ends in a toast that names the URL.
				imageView.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						Log.d("LoginPageActivity", ad_list.get(currentItem).clickurl);
						String strUrl = ad_list.get(currentItem).clickurl;
						try{   
				            Uri uri = Uri.parse(strUrl);   
				            Intent it = new Intent(Intent.ACTION_VIEW, uri); 
				            RegActivity.this.startActivity(it);
						}
				        catch (Exception e) {
				 		   Toast.makeText(RegActivity.this.getApplicationContext(), getResources().getString(R.string.url_Invalid) + ":" + strUrl, Toast.LENGTH_LONG).show();
				        }
					}
				});
				imageViews.add(imageView);
				// Skips the file decode below; this default-image view has already been added in
				// ad order.
				continue;
			}
			
			String adFilePath = CairconApplication.DB_FILE + "/ad/" + filename;
			FileInputStream fis = new FileInputStream(adFilePath);
			// RGB_565 uses two bytes per pixel, and inSampleSize 2 halves width and height. An
			// 800x400 image therefore decodes to 400x200, a quarter of the pixels.
			BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inSampleSize = 2;
            Bitmap bm = BitmapFactory.decodeStream(fis, null, opt);
			imageView.setImageBitmap(bm);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Log.d("LoginPageActivity", ad_list.get(currentItem).clickurl);
					String strUrl = ad_list.get(currentItem).clickurl;
					try{   
			            Uri uri = Uri.parse(strUrl);   
			            Intent it = new Intent(Intent.ACTION_VIEW, uri); 
			            RegActivity.this.startActivity(it);
					}
			        catch (Exception e) {
			 		   Toast.makeText(RegActivity.this.getApplicationContext(), getResources().getString(R.string.url_Invalid) + ":" + strUrl, Toast.LENGTH_LONG).show();
			        }
			   }
			});
			imageViews.add(imageView);
		}
		// Dots are collected in ad order, so index i in dots matches page i. With zero ads the
		// method returns here, before any pager adapter is set, and viewPager stays null.
		dots = new ArrayList<View>();
		if(ad_list.size() == 0) {
			return; 
		}
		if(ad_list.size() > 0) {
			View v = this.findViewById(R.id.v_dot0);
			v.setVisibility(View.VISIBLE);
			dots.add(v);
		}
		if(ad_list.size() > 1) {
			View v = this.findViewById(R.id.v_dot1);
			v.setVisibility(View.VISIBLE);
			dots.add(v);
		}
		if(ad_list.size() > 2) {
			View v = this.findViewById(R.id.v_dot2);
			v.setVisibility(View.VISIBLE);
			dots.add(v);
		}
		if(ad_list.size() > 3) {
			View v = this.findViewById(R.id.v_dot3);
			v.setVisibility(View.VISIBLE);
			dots.add(v);
		}
		if(ad_list.size() > 4) {
			View v = this.findViewById(R.id.v_dot4);
			v.setVisibility(View.VISIBLE);
			dots.add(v);
		}
 		
		// The field is first assigned here, and only after at least one ad exists, so titles[0] is
		// always present. The title view fetched in onCreate is a separate local.
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(titles[0]);
		
		// Setting the adapter and listener last means MyAdapter and MyPageChangeListener only see
		// fully built imageViews, dots and titles.
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}
	
	/**
	 * Resets the picker state to the current date and redraws the birthday text.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDateDisplay();
	}

	/**
	 * Formats yyyy-MM-dd with zero-padding. Calendar months start at 0, so mMonth 8 prints 09 and
	 * mDay 5 prints 05, while a day of 12 stays 12.
	 */
	private void updateDateDisplay() {
		et_birthday.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append(((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? ("0" + mDay) : mDay));
	}

	/**
	 * The first showDialog(DATE_DIALOG_ID) lands here. The dialog opens on the stored date and
	 * reports the user's choice through mDateSetListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * This runs on every showDialog, including reuse of the managed dialog, so the picker always
	 * starts on mYear, mMonth and mDay rather than the date last displayed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		default:
			break;
		}
	}

	/**
	 * SHOW_DATAPICK is the message code handled by dateandtimeHandler. DATE_DIALOG_ID keys the
	 * managed date dialog in onCreateDialog and onPrepareDialog.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 11;

	/**
	 * This is the picker state. mMonth is zero-based, as in Calendar and DatePicker.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Copies the chosen date into the fields and rewrites the birthday text. That text is sent as
	 * birthday with the phone registration requests.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDateDisplay();
			}
	};

	/**
	 * Because the message is queued, showDialog runs after the touch handling that sent it has
	 * returned.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Wraps a level request in the 90002 envelope with the app token. Which level the reply
	 * belongs to is not in this payload; the caller records it in Session "cmd" before calling.
	 */
	private void getAmtUnitAddr(JSONObject paraobj) {
        JSONObject jsonObject = new JSONObject();
        try {
        	jsonObject.put("cmd", 90002);
            jsonObject.put("token", APP.getToken());
            jsonObject.put("parameter", paraobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		this.getAsyncData(90002, jsonObject);
	}
	
	/**
	 * Gives each address spinner the same setup: a simple list adapter over the given name list,
	 * the shared SpinnerListener for selections, and TouchListener so that a touch first fetches
	 * fresh data.
	 */
	private ArrayAdapter<CharSequence> addSpinner(int viewId, int promptId, 
			List<CharSequence> objects) {
        Spinner spi = (Spinner) super.findViewById(viewId);
        spi.setPromptId(promptId);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, objects);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spi.setAdapter(adapter);
		spi.setOnItemSelectedListener(SpinnerListener);
		spi.setOnTouchListener(TouchListener);
		return adapter;
	}

	// 选中的各级地址编码，以 "/" 连接
	private String getAddrID() {
		String strAddrID = "";
		// Each level is appended only if every level above it has a selection. Country, province
		// and city codes A, B and C with no area picked give A/B/C; no country selected gives an
		// empty string.
		if(spi_country.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
			strAddrID = strAddrID + String.valueOf(codeContries.get(spi_country.getSelectedItemPosition()));
			if(spi_province.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
				strAddrID = strAddrID + "/" + String.valueOf(codeProvince.get(spi_province.getSelectedItemPosition()));
				if(spi_city.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
					strAddrID = strAddrID + "/" + String.valueOf(codeCity.get(spi_city.getSelectedItemPosition()));
					if(spi_area.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
						strAddrID = strAddrID + "/" + String.valueOf(codeArea.get(spi_area.getSelectedItemPosition()));
					}
				}
			}
		}
		return strAddrID;
	}

	// 选中的最末一级地址编码
	private String getAddrEndID() {
		String strAddrID = "";
		Spinner spi_contry = (Spinner) super.findViewById(R.id.sele_country);
		Spinner spi_province = (Spinner) super.findViewById(R.id.sele_province);
		Spinner spi_city = (Spinner) super.findViewById(R.id.sele_city);
		Spinner spi_area = (Spinner) super.findViewById(R.id.sele_area);
		// Each nested level overwrites the result, so it ends as the code of the deepest level
		// selected without a gap. With country A and province B selected but no city, it returns
		// B.
		if(spi_contry.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
			strAddrID = "" + String.valueOf(codeContries.get(spi_contry.getSelectedItemPosition()));
			if(spi_province.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
				strAddrID = "" + String.valueOf(codeProvince.get(spi_province.getSelectedItemPosition()));
				if(spi_city.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
					strAddrID = "" + String.valueOf(codeCity.get(spi_city.getSelectedItemPosition()));
					if(spi_area.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
						strAddrID = "" + String.valueOf(codeArea.get(spi_area.getSelectedItemPosition()));
					}
				}
			}
		}
		return strAddrID;
	}

	// 选中的各级地址名称，以 "/" 连接
	private String getAddrName() {
		String strAddrName = "";
		// Looks the spinners up again instead of using the fields. It joins the displayed names
		// with "/" in the same nested way that getAddrID joins codes.
		Spinner spi_contry = (Spinner) super.findViewById(R.id.sele_country);
		Spinner spi_province = (Spinner) super.findViewById(R.id.sele_province);
		Spinner spi_city = (Spinner) super.findViewById(R.id.sele_city);
		Spinner spi_area = (Spinner) super.findViewById(R.id.sele_area);
		if(spi_contry.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
			strAddrName = strAddrName + spi_contry.getSelectedItem().toString();
			if(spi_province.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
				strAddrName = strAddrName + "/" + spi_province.getSelectedItem().toString();
				if(spi_city.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
					strAddrName = strAddrName + "/" + spi_city.getSelectedItem().toString();
					if(spi_area.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
						strAddrName = strAddrName + "/" + spi_area.getSelectedItem().toString();
					}
				}
			}
		}
		return strAddrName;
	}

	/**
	 * For ACTION_DOWN on any address spinner this returns true, marking the event handled. The
	 * dropdown is opened later by performClick in processData, once the level's list has arrived.
	 * Every other action returns false.
	 */
	private OnTouchListener TouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean bOk = false;
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
	        // Countries have no parent level, so the id sent is "-1".
	        if(R.id.sele_country == v.getId()) {
				JSONObject paraobj = new JSONObject();
				try {
					paraobj.put("id", "-1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The Session "cmd" value is the only link between this request and its reply.
				// processData reads it to choose the level and removes it afterwards.
				Session.getSession().put("cmd", "GET_CONTRY");
				getAmtUnitAddr(paraobj);
				bOk = true;
	        } else if(R.id.sele_province == v.getId()) {
	        	// A child level needs a selected parent, whose code is sent as id; without one,
	        	// only a toast is shown. bOk is true either way, so the touch is always consumed.
	        	int sipos = spi_country.getSelectedItemPosition();
	        	if(sipos != AdapterView.INVALID_POSITION) {
	        		String ccode = codeContries.get(sipos).toString();
					JSONObject paraobj = new JSONObject();
					try {
						paraobj.put("id", ccode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Session.getSession().put("cmd", "GET_PROVINCE");
					getAmtUnitAddr(paraobj);
	        	} else {
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_country), 
	    	        		Toast.LENGTH_LONG).show();
	        	}
   	        	bOk = true;
	        } else if(R.id.sele_city == v.getId()) {
	        	int sipos = spi_province.getSelectedItemPosition();
	        	if(sipos != AdapterView.INVALID_POSITION) {
	        		String provincecode = (String) codeProvince.get(sipos);
					JSONObject paraobj = new JSONObject();
					try {
						paraobj.put("id", provincecode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Session.getSession().put("cmd", "GET_CITY");
					getAmtUnitAddr(paraobj);
	        	} else {
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_province), 
	    	        		Toast.LENGTH_LONG).show();
	        	}
	        	bOk = true;
	        } else if(R.id.sele_area == v.getId()) {
	        	int sipos = spi_city.getSelectedItemPosition();
	        	if(sipos != AdapterView.INVALID_POSITION) {
	        		String citycode = (String) codeCity.get(sipos);
					JSONObject paraobj = new JSONObject();
					try {
						paraobj.put("id", citycode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Session.getSession().put("cmd", "GET_AREA");
					getAmtUnitAddr(paraobj);
	        	} else {
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_county), 
	    	        		Toast.LENGTH_LONG).show();
	        	}
	        	bOk = true;
	        }
	        break;
	        case MotionEvent.ACTION_UP :
	            break;
			}
			return bOk;
		}
	};

	
	/**
	 * These hold the code selected just before each reload and are set in processData.
	 * SpinnerListener compares new selections with them to decide whether deeper levels are stale.
	 * The area code is only used to restore the area selection.
	 */
	private String m_LastCountryCode;
	private String m_LastProvinceCode;
	private String m_LastCityCode;
	private String m_LastAreaCode;

	/**
	 * Clears all deeper levels when the selected code differs, ignoring case, from the remembered
	 * one. For example, with remembered country A and a new pick of B, the province, city and area
	 * lists empty and their spinners redraw. Nothing is cleared while the remembered code is null
	 * or empty, and an area selection never clears anything.
	 */
	private OnItemSelectedListener SpinnerListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long rowId) {
			int ctrlid = parent.getId();
			String id;
			switch (ctrlid) {
			case R.id.sele_country:
				id = codeContries.get(position).toString();
				if(m_LastCountryCode != null && m_LastCountryCode.length() > 0) {
					if(!(id.equalsIgnoreCase(m_LastCountryCode))) {
						// country发生变化
						clearProvinces();
						clearCities();
						clearAreas();
						adapteProvince.notifyDataSetChanged();
						adapteCity.notifyDataSetChanged();
						adapteArea.notifyDataSetChanged();
					}
				}
				break;
			case R.id.sele_province:
				id = codeProvince.get(position).toString();
				if(m_LastProvinceCode != null && m_LastProvinceCode.length() > 0) {
					if(!(id.equalsIgnoreCase(m_LastProvinceCode))) {
						clearCities();
						clearAreas();
						// province发生变化
						adapteCity.notifyDataSetChanged();
						adapteArea.notifyDataSetChanged();
					}
				}
				break;
			case R.id.sele_city:
				id = codeCity.get(position).toString();
				if(m_LastCityCode != null && m_LastCityCode.length() > 0) {
					if(!(id.equalsIgnoreCase(m_LastCityCode))) {
						clearAreas();
						// city发生变化
						adapteArea.notifyDataSetChanged();
					}
				}
				break;
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Both lists of a level are always cleared together, so names and codes stay index-aligned.
	 */
	private void clearContries() {
		dataContries.clear();
		codeContries.clear();
	}

	private void clearProvinces() {
		dataProvince.clear();
		codeProvince.clear();
	}
	
	private void clearCities() {
		dataCity.clear();
		codeCity.clear();
	}

	private void clearAreas() {
		dataArea.clear();
		codeArea.clear();
	}
	
	/**
	 * Replaces the country lists with the reply's items. It returns the index whose id equals
	 * code, ignoring case, or 0 if none matches; ids X, Y, Z with code Y give 1. A null or empty
	 * array leaves the old lists in place and returns 0.
	 */
	private int loadContryData(JSONArray jsobjs, String code) {
		int nRet = 0;
		JSONObject itemobj;	
		String name; String id;
		if(jsobjs != null && jsobjs.length() != 0) {
			clearContries();
			int size = jsobjs.length();
			for(int i = 0; i < size; i++){
				// A malformed item is printed and skipped, and the loop continues with the next
				// item.
				try {
					itemobj = (JSONObject) jsobjs.get(i);
					name = itemobj.getString("name");
					dataContries.add(name);
					id = itemobj.getString("id");
					codeContries.add(id);
					if(code != null && code.equalsIgnoreCase(itemobj.getString("id"))) {
						nRet = i;
					}
				} catch (JSONException e) {
						e.printStackTrace();
				}
			}
		}
		return nRet;
	}
	
	/**
	 * Same contract as loadContryData, applied to the province lists.
	 */
	private int loadProvinceData(JSONArray jsobjs, String code) {
		int nRet = 0;
		JSONObject itemobj;
		String name; String id;
		if(jsobjs != null && jsobjs.length() != 0) {
			clearProvinces();
			int size = jsobjs.length();
			for(int i = 0; i < size; i++) {
				try {
					itemobj = (JSONObject) jsobjs.get(i);
					name = itemobj.getString("name");
					dataProvince.add(name);
					id = itemobj.getString("id");
					codeProvince.add(id);
					if(code != null && code.equalsIgnoreCase(itemobj.getString("id"))) {
						nRet = i;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return nRet;
	}
	
	/**
	 * Same contract as loadContryData, applied to the city lists.
	 */
	private int loadCityData(JSONArray jsobjs, String code) {
		int nRet = 0;
		JSONObject itemobj;
		String name; String id;
		if(jsobjs != null && jsobjs.length() != 0) {
			clearCities();
			int size = jsobjs.length();
			for(int i = 0; i < size; i++) {
				try {
					itemobj = (JSONObject) jsobjs.get(i);
					name = itemobj.getString("name");
					dataCity.add(name);
					id = itemobj.getString("id");
					codeCity.add(id);
					if(code != null && code.equalsIgnoreCase(itemobj.getString("id"))) {
						nRet = i;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return nRet;
	}
	
	/**
	 * Same contract as loadContryData, applied to the area lists.
	 */
	private int loadAreaData(JSONArray jsobjs, String code) {
		int nRet = 0;
		JSONObject itemobj;
		String name; String id;
		if(jsobjs != null && jsobjs.length() != 0) {
			clearAreas();
			int size = jsobjs.length();
			for(int i = 0; i < size; i++) {
				try {
					itemobj = (JSONObject) jsobjs.get(i);
					name = itemobj.getString("name");
					dataArea.add(name);
					id = itemobj.getString("id");
					codeArea.add(id);
					if(code != null && code.equalsIgnoreCase(itemobj.getString("id"))) {
						nRet = i;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return nRet;
	}
	
	/**
	 * Returns the index to select in the reloaded level. It returns -1, the value of
	 * AdapterView.INVALID_POSITION, when the server sends a non-zero code or the reply lacks
	 * result or content; both failures show a toast. An unknown addrtype loads nothing and returns
	 * 0.
	 */
	private int parseAddrinfo(String addrtype, Object obj, String selcode) {
		JSONObject response = (JSONObject) obj;
		JSONObject result;
		JSONArray jsobjs;
		int nRet = 0;
		try {
			result = (JSONObject)response.get("result");
			if(result.getInt("code") == 0) {
				jsobjs = (JSONArray)response.get("content");
				if(addrtype.equalsIgnoreCase("country")) {
					nRet = loadContryData(jsobjs, selcode);
				} else if(addrtype.equalsIgnoreCase("province")) {
					nRet = loadProvinceData(jsobjs, selcode);
				} else if(addrtype.equalsIgnoreCase("city")) {
					nRet = loadCityData(jsobjs, selcode);
				} else if(addrtype.equalsIgnoreCase("area")) {
					nRet = loadAreaData(jsobjs, selcode);
				}
			} else {
				String errmsg = result.getString("errmsg");
				Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_LONG).show();
				nRet = -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_return_data_error), 
					Toast.LENGTH_LONG ).show();
			nRet = -1;
		}
		return nRet;
	}

	/**
	 * This is the single entry point for server replies, switched on the command number the
	 * request used. A null reply is treated as a network failure and only shows a toast. The
	 * commands are: 90002 address lists, 10 SMS code, 13006 and 110016 registration checks, 100
	 * phone registration, 153 login, 110019 email registration, and 103 ads.
	 */
	public void processData(int cmdReq, Object obj) {
		if (null == obj) {
			// 网络不给力
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.network_link_failure),
					Toast.LENGTH_LONG).show();
			return;
		}
		String errmsg;
		if (90002 == cmdReq) {
			int ipos;
			// Saves the current selection's code before the lists are replaced, then selects the
			// matching item in the new list, or item 0, and opens the dropdown. This keeps a
			// user's choice in place across the reload that every touch triggers.
			if ("GET_CONTRY".equals(Session.getSession().get("cmd"))) {
				ipos = spi_country.getSelectedItemPosition();
				if(ipos != AdapterView.INVALID_POSITION) {
					m_LastCountryCode = codeContries.get(ipos).toString();
				}
				ipos = parseAddrinfo("country", obj, m_LastCountryCode);
				if(ipos != AdapterView.INVALID_POSITION) {
					spi_country.setSelection(ipos);
					adapteCountry.notifyDataSetChanged();
					spi_country.performClick();
				}
			} else if ("GET_PROVINCE".equals(Session.getSession().get("cmd"))) {
				Spinner spi_province = (Spinner) super.findViewById(R.id.sele_province);
				ipos = spi_province.getSelectedItemPosition();
				if(ipos != AdapterView.INVALID_POSITION) {
					m_LastProvinceCode = codeProvince.get(ipos).toString();
				}
				ipos = parseAddrinfo("province", obj, m_LastProvinceCode);
				if(ipos != AdapterView.INVALID_POSITION) {
					spi_province.setSelection(ipos);
					adapteProvince.notifyDataSetChanged();
					spi_province.performClick();
				}
			} else if ("GET_CITY".equals(Session.getSession().get("cmd"))) {
				Spinner spi_city = (Spinner) super.findViewById(R.id.sele_city);
				ipos = spi_city.getSelectedItemPosition();
				if(ipos != AdapterView.INVALID_POSITION) {
					m_LastCityCode = codeCity.get(ipos).toString();
				}
				ipos = parseAddrinfo("city", obj, m_LastCityCode);
				if(ipos != AdapterView.INVALID_POSITION) {
					spi_city.setSelection(ipos);
					adapteCity.notifyDataSetChanged();
					spi_city.performClick();
				}
			} else if ("GET_AREA".equals(Session.getSession().get("cmd"))) {
				Spinner spi_area = (Spinner) super.findViewById(R.id.sele_area);
				ipos = spi_area.getSelectedItemPosition();
				if(ipos != AdapterView.INVALID_POSITION) {
					m_LastAreaCode = codeArea.get(ipos).toString();
				}
				ipos = parseAddrinfo("area", obj, m_LastAreaCode);
				if(ipos != AdapterView.INVALID_POSITION) {
					spi_area.setSelection(ipos);
					adapteArea.notifyDataSetChanged();
					spi_area.performClick();
				}
			}
			// Removed after every 90002 reply, so a later reply without a fresh touch matches no
			// branch.
			Session.getSession().remove("cmd");
		} else if(10 == cmdReq) {
			if (null == obj) {
				// 网络不给力
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_link_failure),
						Toast.LENGTH_LONG).show();
			} else {
				JSONObject jsonObj = (JSONObject) obj;
				try {
					errmsg = jsonObj.getString("errmsg");
					if(jsonObj.getInt("code") == 0) {
						// vefcount is the remaining count the server reports. It is shown after
						// the everyday_only_get_5 text and before the _count text.
						int remain = jsonObj.getInt("vefcount");
						TextView tv_tip = (TextView)findViewById(R.id.tv_tip);
						String strmsg = getResources().getString(R.string.everyday_only_get_5) + remain + " " + getResources().getString(R.string._count);
						tv_tip.setText(strmsg);
						
				    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    	builder.setTitle(getResources().getString(R.string.aircond_manage_unbound_vrfcode));
				    	builder.setPositiveButton(getResources().getString(R.string.determine), null);
				    	builder.setIcon(android.R.drawable.ic_dialog_info);
				    	builder.setMessage(getResources().getString(R.string.yet_send));
				    	builder.show();
					} else {
				    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    	builder.setTitle(getResources().getString(R.string.aircond_manage_unbound_vrfcode));
				    	builder.setPositiveButton(getResources().getString(R.string.determine), null);
				    	builder.setIcon(android.R.drawable.ic_dialog_info);
				    	builder.setMessage(errmsg);
				    	builder.show();
				    	// cancel stops the countdown, and the direct onFinish call re-enables the
				    	// button at once, so the user can request another code after a rejected
				    	// reply.
				    	timeCount.cancel(); timeCount.onFinish();
					}
				} catch (JSONException e) {
					System.out.println("Json parse error");
					e.printStackTrace();
					timeCount.cancel(); timeCount.onFinish();
				}
			}
		} else if (13006 == cmdReq) {
			Log.i("CMD_TEL_IF_REGISTED", obj.toString());
			JSONObject jsonObj;
			try {
				 JSONObject response = (JSONObject)obj;
				 jsonObj = response
							.getJSONObject("result");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			try {
				// Code 1 shows the server's message in a dialog; any other code shows nothing.
				if(jsonObj.getInt("code") == 1) {
					errmsg = jsonObj.getString("errmsg");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	builder.setTitle(getResources().getString(R.string.info_cue));
			    	builder.setPositiveButton(getResources().getString(R.string.determine), null);
			    	builder.setIcon(android.R.drawable.ic_dialog_info);
			    	builder.setMessage(errmsg);
			    	builder.show();
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
		} else if(100 == cmdReq) {
			JSONObject jsonObj = (JSONObject) obj;
			try {
				errmsg = jsonObj.getString("errmsg");
				int code = jsonObj.getInt("code");
				//注册成功存入用户信息
				if(code == 0 ) {
                    // Stores the credentials, then resets the app state. Login reads the same two
                    // fields again and sends them as the 153 login request.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("account", et_tel.getText().toString());
                    editor.putString("password", et_pwd.getText().toString());
                    editor.commit();
                    APP.ResetAll();
					Login();
				} else {
			    	Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
		} else if(153 == cmdReq) {
            if (null == obj) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_link_failure),
						Toast.LENGTH_LONG).show();
				return;
			}
			JSONObject jso = (JSONObject) obj;
			try {
				JSONObject result = (JSONObject) jso.get("result");
                // On success this sends command 5632 with no payload and sets the app's user id,
                // password and login flag. The user then chooses between the main screen and
                // device binding through ScanBindActivity. That activity's result returns with
                // request code 0, the same code as a direct scan.
                if (result.getInt("code") == 0) {
					getAsyncData(5632, null);
					APP.SetUserId(et_tel.getText().toString());
					APP.m_pwd = et_pwd.getText().toString();
					APP.setLogin(true);
					AlertDialog.Builder builder = new AlertDialog.Builder(RegActivity.this);
					builder.setMessage(getResources().getString(R.string.register_success_is_bind_ac))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.promptly_login),
								new DialogInterface.OnClickListener() {
		                           public void onClick(DialogInterface dialog, int id) {
                       			       Intent intent = new Intent(RegActivity.this, MainNavActivity.class);
                                       startActivity(intent);
                                       RegActivity.this.finish();
		                           }
		                       })
		                    .setNegativeButton(getResources().getString(R.string.bind_ac),
		                        new DialogInterface.OnClickListener() {
		                           public void onClick(DialogInterface dialog, int id) {
		                                dialog.cancel();
		                                Intent intent = new Intent(RegActivity.this, ScanBindActivity.class);
		                                startActivityForResult(intent, 0);
		                        	}
		                       });
                    AlertDialog alert = builder.create();
                    alert.show();
				} else {
					String strmsg = result.getString("errmsg");
					// An empty server message falls back to the generic login_failure text.
					if(strmsg.length() <= 0) { strmsg = getResources().getString(R.string.login_failure); }
				    Toast.makeText(getApplicationContext(), strmsg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(110016 == cmdReq) {
			Log.i("CMD_TEL_IF_REGISTED", obj.toString());
			JSONObject jsonObj;
			try {
				 JSONObject response = (JSONObject)obj;
				 jsonObj = response.getJSONObject("result");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			try {
				// Code 1 only shows createConfDialog. Any other code goes straight to ScanReg,
				// which submits the phone registration with the scanned code attached.
				if(jsonObj.getInt("code") == 1) {
					Dialog dlg = createConfDialog();
					dlg.show();
				}
				else {
					ScanReg();
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
		} else if(110019 == cmdReq) {
			JSONObject jsonObj = (JSONObject) obj;
			try {
				errmsg = jsonObj.getString("errmsg");
				int code = jsonObj.getInt("code");
				//注册成功存入用户信息
				if(code == 0 ) {

                    SharedPreferences.Editor editor = sp.edit();
                    String  email = et_tel.getText().toString();
                    editor.putString("account", email);
                    editor.putString("password", et_pwd.getText().toString());
                    editor.commit();
                    APP.ResetAll();
				    Toast.makeText(getApplicationContext(), getResources().getString(R.string.success_registration), 
				    		Toast.LENGTH_LONG).show();
                    
					String[] split = email.split("@");
					String strTarUrl = APP.m_mailMap.get(split[1]);
					
					if (strTarUrl == null) {
						strTarUrl = split[1];
					}
					
					Uri uri = Uri.parse("http://www."+strTarUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					this.finish();		
				} else {
			    	Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
		} else if(103 == cmdReq) {
			if (null == obj) {
				return;
			}
			try {
				JSONObject jso = (JSONObject) obj;
				JSONObject result = (JSONObject) jso.get("result");
				// Only a zero result code caches the raw reply under "ad" and builds the carousel.
				// Any failure inside InitAD is caught by the catches below and printed.
				if ((result.getInt("code") == 0)) {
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
	}
	
    /**
     * Builds the dialog but does not show it; the caller does. Its button only dismisses it.
     */
    public Dialog createConfDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ac_has_been_bind_scan_others_ac))
               .setCancelable(false)
               .setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        AlertDialog alert = builder.create();
        return alert;
    }
    
    /**
     * The next_step button opens NetworkActivity with "nav" set to true under request code 1. That
     * result makes onActivityResult reset the app state and log in.
     */
    public Dialog createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ac_rapid_bind_success))
               .setCancelable(false)
               .setPositiveButton(getResources().getString(R.string.next_step), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
   					Intent intent = new Intent(RegActivity.this, NetworkActivity.class);
					intent.putExtra("nav", true);
					startActivityForResult(intent, 1);
                   }
               });
        AlertDialog alert = builder.create();
        return alert;
    }

	/**
	 * A new scheduler is created on each start because onStop shuts the previous one down.
	 * ScrollTask first runs after 1 second and then every 4 seconds, so with three ads the shown
	 * page moves to 1, 2 and 0 at 1, 5 and 9 seconds.
	 */
	@Override
	protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Stops further carousel scrolling while the screen is not visible; onStart creates a
		// replacement scheduler.
		scheduledExecutorService.shutdown();
		Log.d("LoginPageActivity", "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("LoginPageActivity", "onDestroy");
		super.onDestroy();
	}

	/**
	 * Runs on the scheduler thread, so it only changes currentItem and posts to handler, which
	 * moves the pager on the main thread. The modulo wraps the last page back to the first; with
	 * five ads, index 4 becomes 0.
	 */
	private class ScrollTask implements Runnable {
		
		public void run() {
			// 广告尚未加载时跳过
			if (viewPager == null || imageViews == null || imageViews.isEmpty()) {
				return;
			}
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}

	}
	
	/**
	 * Keeps currentItem, the title and the highlighted dot in step with the visible page, whether
	 * a swipe or ScrollTask moved it. oldPosition remembers which dot to reset. Positions index
	 * titles and dots, which InitAD sized to match ad_list.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		
		private int oldPosition = 0;
		
		public void onPageScrollStateChanged(int arg0) {
		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		public void onPageSelected(int position) {
			currentItem = position;
			tv_title.setText(titles[position]);
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
		
	}
	/**
	 * Shows one page per ad, reusing the ImageViews built in InitAD. Pages are added to and
	 * removed from the pager rather than created. isViewFromObject matches by identity because
	 * instantiateItem returns the view itself. No pager state is saved or restored.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return ad_list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}
	
	/**
	 * When the finger lifts over the birthday field, this posts SHOW_DATAPICK to
	 * dateandtimeHandler, which opens the date picker. Returning false leaves the field's own
	 * touch handling in place.
	 */
	private OnTouchListener EditTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d("EditTouchListener", "ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP:
				Log.d("EditTouchListener", "ACTION_UP");
				Message msg = new Message();
				if(et_birthday.equals((EditText)v))
					msg.what = SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(msg);
				break;
			default:
				Log.d("EditTouchListener", "Action:" + event.getAction());
				break;
			}
			return false;
		}
	};

	/**
	 * Toggles the seven optional rows together, using the birthday row as the current state. If
	 * that row is GONE, all rows become VISIBLE; otherwise all become GONE.
	 */
	public void onGaoJiShuXinClick(View v) {
		TableRow tr_birthday = (TableRow)findViewById(R.id.tr_birthday);
		TableRow tr_country = (TableRow)findViewById(R.id.tr_country);
		TableRow tr_province = (TableRow)findViewById(R.id.tr_province);
		TableRow tr_city = (TableRow)findViewById(R.id.tr_city);
		TableRow tr_area = (TableRow)findViewById(R.id.tr_area);
		TableRow tr_address = (TableRow)findViewById(R.id.tr_address);
		TableRow tr_email = (TableRow)findViewById(R.id.tr_email);

		int ival = View.GONE;
		if((tr_birthday.getVisibility()) == View.GONE) {
			ival = View.VISIBLE;
		}

		tr_email.setVisibility(ival);
		tr_birthday.setVisibility(ival);
		tr_country.setVisibility(ival);
		tr_province.setVisibility(ival);
		tr_city.setVisibility(ival);
		tr_area.setVisibility(ival);
		tr_address.setVisibility(ival);
	}

	/**
	 * Requires exactly 11 characters, then sends command 10 and disables the button for a
	 * 60-second countdown that ticks every second. TimeCount restores the button when the count
	 * ends, or processData ends it early on failure.
	 */
	public void onGetTelVrfCodeClick(View v) {
		EditText et_tel = (EditText)findViewById(R.id.et_telnum);

		Map<String, Object> mapParam = new HashMap<String, Object>();
		String strNO = et_tel.getText().toString();
		if(strNO.length() != 11) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.phont_number_error), 
				Toast.LENGTH_LONG).show();
			return;
		}
		mapParam.put("account", et_tel.getText().toString());
		mapParam.put("veftype", 1);
		mapParam.put("model", "registration");
		mapParam.put("check", 2);
		this.getAsyncData(10, mapParam);
		timeCount = new TimeCount(60000,1000);
		btn_get_tel_vrf.setEnabled(false);
		timeCount.start();
	}
	
	/**
	 * Checks the phone format and that the two passwords match. It then sends the full phone
	 * registration as command 100, including the scanned aircondcode and the three address
	 * strings.
	 */
	public void ScanReg() {
		EditText et_name = (EditText) findViewById(R.id.et_name);
		EditText et_tel_vef = (EditText) findViewById(R.id.et_tel_vef);
		EditText et_email = (EditText) findViewById(R.id.et_email);
		EditText et_address = (EditText) findViewById(R.id.et_address);

		et_tel.getText().toString();
		if (!APP.isCellphone(et_tel.getText().toString())) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.phone_format_error_p_try_again),
					Toast.LENGTH_LONG).show();
			return;
		}

		et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
		String pwd = et_pwd.getText().toString();
		String pwd_c = et_pwd_confirm.getText().toString();
		if (pwd.equals(pwd_c) == false) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getResources().getString(R.string.info_cue));
			b.setMessage(getResources().getString(
					R.string.tow_input_passwork_different_try_again_input));
			b.setPositiveButton(getResources().getString(R.string.determine),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			b.create().show();
			return;
		}

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("tel", et_tel.getText().toString());
		mapParam.put("password", et_pwd.getText().toString());
		mapParam.put("name", et_name.getText().toString());
		mapParam.put("tel_vef_code", et_tel_vef.getText().toString());
		mapParam.put("email", et_email.getText().toString());
		mapParam.put("birthday", et_birthday.getText().toString());
		mapParam.put("aircondcode", m_aircond_code);
		mapParam.put("addr_name", getAddrName());
		mapParam.put("addr_id", getAddrID());
		mapParam.put("addr_endid", getAddrEndID());
		mapParam.put("addr", et_address.getText().toString());
		this.getAsyncData(100, mapParam);
		m_scan = true;
	}
	
    /**
     * Request code 0 comes from CaptureActivity or ScanBindActivity. A barcode of at least three
     * characters is stored and checked with command 110016. Request code 1 comes from
     * NetworkActivity; it resets the app state and then logs in.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0) {
        if(data != null) {
        	String strCode = data.getStringExtra("barcode");
        	if(strCode.length() < 3) { return; }
        	m_aircond_code = strCode;
        	
    		et_tel.getText().toString();
    		
        	JSONObject obj = new JSONObject();
        	try {
        		obj.put("cmd", 110016);
        		obj.put("regcode", m_aircond_code);
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	this.getAsyncData(110016, obj);
        }
        } else if (requestCode == 1) {
        	APP.ResetAll();
			Login();
        }
    }
	
	/**
	 * If the app is already logged in, this just closes the screen. Otherwise it saves the entered
	 * account and password in accountinfo and sends them as command 153, whose reply in
	 * processData completes the login.
	 */
	public void Login() {
		if(APP.getLogin()) {
			finish();
		}
		else{
            String strAccount = et_tel.getText().toString();
            String strPassword = et_pwd.getText().toString();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("account", strAccount);
            editor.putString("password", strPassword);
            editor.commit();

			JSONObject jso = new JSONObject();
			try {
	        	jso.put("account", strAccount);
	            jso.put("password", strPassword);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getAsyncData(153, jso);
		}
		
	}

	public void onScanClick(View v) {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * isGlobal, fixed in onCreate, decides between the email path and the phone path.
	 */
	public void onRegisterClick(View v) {
		if(isGlobal){
			registerNewClick();
		}else {
			registerOldClick();
		}
						
	}

	/**
	 * On the email layout the et_telnum field holds the email address. Checks run in order:
	 * format, non-empty password, matching passwords, then 6 to 18 characters. The first failure
	 * shows its toast and stops; matching 5-character passwords fail only the last check. It sends
	 * command 110019 with type international and the stored language, or "null" if none was saved.
	 */
	private void registerNewClick(){
		EditText et_email = (EditText) findViewById(R.id.et_telnum);

		if (!APP.isEmail(et_email.getText().toString())) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.reg_email_hint),
					Toast.LENGTH_LONG).show();
			return;
		}

		et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
		String pwd = et_pwd.getText().toString();
		String pwd_c = et_pwd_confirm.getText().toString();
		
		if (pwd.equals("")) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.input_passwork),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		if (pwd.equals(pwd_c) == false) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.tow_input_passwork_different_try_again_input),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		if (pwd_c.length() < 6 || pwd_c.length() > 18) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.password_size_six_eighteen0),
					Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("password", et_pwd.getText().toString());
		mapParam.put("email", et_email.getText().toString());
		mapParam.put("type", "international");
		String app_locate = (String) SPUtils.get(this, "language", "null");
		mapParam.put("locale", app_locate);	
		this.getAsyncData(110019, mapParam);
	}
	
	/**
	 * Checks the phone format, then a password length of 6 to 18, then that the passwords match.
	 * It sends every form field, the scanned code and the three address strings as command 100.
	 * Hidden optional rows still send their current text, so birthday is the current date unless
	 * the user changed it.
	 */
	private void registerOldClick() {
		EditText et_name = (EditText) findViewById(R.id.et_name);
		EditText et_tel_vef = (EditText) findViewById(R.id.et_tel_vef);
		EditText et_email = (EditText) findViewById(R.id.et_email);
		EditText et_address = (EditText) findViewById(R.id.et_address);
	
		et_tel.getText().toString();
		if(!APP.isCellphone(et_tel.getText().toString())) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_format_error_p_try_again), 
					Toast.LENGTH_LONG).show();
			return;
		}
	
		et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
		String pwd = et_pwd.getText().toString();
		String pwd_c = et_pwd_confirm.getText().toString();
	
		if(pwd.length() < 6 || pwd.length() > 18) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_size_six_eighteen0), 
				Toast.LENGTH_LONG).show();
			return;
		}
		if(pwd.equals(pwd_c) == false) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getResources().getString(R.string.info_cue));
			b.setMessage(getResources().getString(R.string.tow_input_passwork_different_try_again_input));
			b.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			b.create().show();
			return;
		}
	
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("tel", et_tel.getText().toString());
		mapParam.put("password", et_pwd.getText().toString());
		mapParam.put("name", et_name.getText().toString());
		mapParam.put("tel_vef_code", et_tel_vef.getText().toString());
		mapParam.put("email", et_email.getText().toString());
		mapParam.put("birthday", et_birthday.getText().toString());
		mapParam.put("aircondcode", m_aircond_code);
		mapParam.put("addr_name", getAddrName());
		mapParam.put("addr_id", getAddrID());
		mapParam.put("addr_endid", getAddrEndID());
		mapParam.put("addr", et_address.getText().toString());
		this.getAsyncData(100, mapParam);
	}
	
	/**
	 * Updates the verification button label. onTick shows whole seconds left, so 59400 ms prints
	 * 59 followed by the second string. onFinish re-enables the button and restores its label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture,long countDownInterval) {
		super(millisInFuture,countDownInterval);
		
		}
		@Override
		public void onFinish() {
			btn_get_tel_vrf.setEnabled(true);
			btn_get_tel_vrf.setText(getResources().getString(R.string.uc_pwd_reset_getcheckcode)); 
		}
		@Override
		public void onTick(long millisUntilFinished) {
			btn_get_tel_vrf.setText(millisUntilFinished/1000 + getResources().getString(R.string.second));
		}
	}

	}

/*
 * Shows languages fetched from the server and lets the user save one as the app language. initData
 * sends request 10200 through getAsyncData. processData turns the reply into Language items in the
 * list shared with the adapter, then marks the stored language. Saving writes the chosen locale
 * under "language" with SPUtils, applies it to the resources configuration and opens the login
 * page. The return button and the back key also go to the login page.
 */
package com.obletia.share.oem.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletia.icongo.android.model.bll.Language;
import com.obletia.icongo.android.ui.LanguageListViewAdapter;
import com.obletia.icongo.android.util.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP语言设置界面
 */
public class SettingLanguageActivity extends BaseActivity {

	private TextView tv_save;
	private ListView lv_languages;
	private LanguageListViewAdapter languageAdapter;
	private List<Language> data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_language);
		// initView creates the views and the list that initEvent and the response handling use, so
		// it runs first and initData runs last.
		initView();
		initEvent();
		initData();
	}

	/**
	 * 初始化界面元素
	 */
	private void initView() {
		tv_save = (TextView) findViewById(R.id.tv_save);
		lv_languages = (ListView) findViewById(R.id.lv_languages);

		// The adapter holds this same list, so items appended by jsonArrayToEntity appear in it.
		data = new ArrayList<Language>();
		languageAdapter = new LanguageListViewAdapter(SettingLanguageActivity.this,data);
		lv_languages.setAdapter(languageAdapter);
		
	}

	/**
	 * 设置元素事件
	 */
	private void initEvent() {
		findViewById(R.id.imgbtn_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingLanguageActivity.this,LoginPageActivity.class);
						startActivity(intent);	
						SettingLanguageActivity.this.finish();
					}
				});
		
		tv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//保存并切换语言
				int position=languageAdapter.getSelected();
				// The adapter reports -1 when no row is selected, and the user is asked to pick
				// one first.
				if(-1==position){
					Toast.makeText(SettingLanguageActivity.this, getResources().getString(R.string.select_language_first), Toast.LENGTH_SHORT).show();
					
				}else{
					Language item=data.get(position);
					//语言配置国际化
					SPUtils.put(SettingLanguageActivity.this,"language",item.getLocale());
					// The locale is stored before switchLanguage runs, because switchLanguage
					// reads it back from SPUtils.
					switchLanguage();
					Intent intent = new Intent(SettingLanguageActivity.this,LoginPageActivity.class);
					startActivity(intent);	
					SettingLanguageActivity.this.finish();
				}
			}
		});
		
		lv_languages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//语言配置国际化
				languageAdapter.selectedIndex(position);				
			}
		});
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		try {
			// 获取APP语言列表
			JSONObject obj = new JSONObject();
			obj.put("cmd", 10200);

			getAsyncData(10200, obj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 切换APP语言
	 */
	protected void switchLanguage(){
		//获得res资源中的默认语言
		String res_language = getString(R.string.app_locate);
		// The string null is the stored default and means no choice yet; in that case the resource
		// default is used and saved.
		String str_language = (String) SPUtils.get(this,"language","null");
		if (str_language != null
				&& str_language.equals("null") == false) {
			res_language=str_language;
		}else{
			//第一次打开APP，将res_language中的语言写入SP
			SPUtils.put(this,"language",res_language);
		}
		           
		Resources resources = getResources();
		
		//判定获取的资源符合那种语言
		Locale language;
		// Only the prefix is tested: en_US maps to English, it maps to Italian, and anything else,
		// such as fr, maps to simplified Chinese.
		if (res_language.startsWith("en")) {
			language = Locale.ENGLISH;
		} else if (res_language.startsWith("it")) {
			language = Locale.ITALIAN;
		} else {
			language = Locale.SIMPLIFIED_CHINESE;
		}
		Configuration config = resources.getConfiguration();  
        DisplayMetrics dm = resources.getDisplayMetrics();  
        config.locale = language;  
        // Applies the chosen locale to this app's Resources configuration.
        resources.updateConfiguration(config, dm);  
	}
	
	/**
	 * 按存储好的语言配置重启当前activity
	 */
	private void reStartActivity(){
		//刷新当前页面
		Intent intent = getIntent();
		// Finishes, then starts the same intent again, so the screen is created anew.
		finish();
		startActivity(intent);
	}

	@Override
	public void processData(int cmdReq, Object obj) {
		// Only replies to request 10200 that have a non-null body are handled.
		if (obj != null && 10200 == cmdReq) {
			try {
				JSONObject jRetObj = (JSONObject) obj;
				// 先获取result判断请求状态
				JSONObject jResultObj = jRetObj.getJSONObject("result");
				int code = jResultObj.getInt("code");
				// A result code of 0 means success; any other code shows the reply's errmsg as a
				// toast.
				if (code == 0) {
					// 代表请求返回成功
					JSONArray jsonArray = jRetObj.getJSONArray("content");
					// Marking runs only when at least one language was added.
					boolean result = jsonArrayToEntity(jsonArray);
					if(result){
						refreshSelectedLanguage();
					}
				} else {

					String errmsg = jResultObj.getString("errmsg");
					Toast.makeText(SettingLanguageActivity.this, errmsg, Toast.LENGTH_SHORT)
							.show();
				}

			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新APP语言勾选状态
	 */
	private void refreshSelectedLanguage(){
		String current_Language = (String) SPUtils.get(SettingLanguageActivity.this,"language","null");
		for(int i=0;i<data.size();i++){
			Language i_language=data.get(i);
			String i_locale=i_language.getLocale();
			// Compares the stored locale with each item's locale as exact strings. The first match
			// is selected and scrolled to; if none matches, the adapter is only refreshed.
			if (current_Language.equals(i_locale)){
				languageAdapter.selectedIndex(i);
				lv_languages.setSelection(i);
				return;
			}
		}
		languageAdapter.refreshData();
	}

	/**
	 * json格式响应数据转换成实体对象
	 * 
	 * @param jsonArray
	 * @return 数据不为空，则返回true；否则返回false
	 * @throws JSONException
	 */
	private boolean jsonArrayToEntity(JSONArray jsonArray)
			throws JSONException {
		boolean result;
		int length = jsonArray.length();
		// An empty array adds nothing and returns false. Each item needs app_language and label; a
		// missing key throws, and items already added stay in the list.
		if (length < 1) {
			result = false;
		} else {
			result = true;
			for (int i = 0; i < length; i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				String app_language = item.getString("app_language");
				String label = item.getString("label");
				Language data1 = new Language();
				data1.setLocale(app_language);
				data1.setLanguage(label);

				data.add(data1);
			}
		}
		return result;
	}
	
	/**
	 * 监听Back键按下事件，返回登录页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed and replaced by opening the login page; other keys get the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			Intent intent = new Intent(SettingLanguageActivity.this,
					LoginPageActivity.class);
			startActivity(intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}

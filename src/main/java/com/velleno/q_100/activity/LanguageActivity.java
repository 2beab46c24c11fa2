/*
 * Lists fifteen languages, ticks the one whose country code matches the current locale, and on a
 * tap saves a country code to shared preferences and switches the locale of the app resources.
 * setUpView builds the rows and the first tick. setUpListeners opens the preferences and registers
 * onItemClick, which moves the tick using mPosition. Row index links the list order, the detection
 * switch in setUpView and the switch in onItemClick, so all three must change together.
 */
package com.velleno.q_100.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velleno.q_100.R;
import com.velleno.q_100.adapter.LanguageListAdapter;
import com.velleno.q_100.model.LanguageModel;
import com.velleno.q_100.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ImageView backBtn, keepBtn;
	private TextView mTitle;

	private ListView mListView;

	/**
	 * Preference key for the last chosen code, stored in the preferences file named by SP_FILE.
	 */
	private static final String LOCAL_LANGUAGE = "local_language";
	private static final String SP_FILE = "P2PViewCam";
	private SharedPreferences sharedPreferences;

	/**
	 * These codes are matched against Locale.getCountry() in setUpView and are also the values
	 * stored when a row is picked.
	 */
	private static final String SIMPLIFIED_CHINESE = "CN";
	private static final String TRADITIONAL_CHINESE = "TW";
	private static final String ENGLISH_S = "US";
	private static final String ENGLISH_K = "UK";
	private static final String JAPAN = "JP";
	private static final String TURKEY = "TR";
	private static final String GERMAN = "DE";
	private static final String ITALIAN = "IT";
    private static final String VIETNAMESE= "VN";
	private static final String KOREAN= "KR";
    private static final String FRANCE= "FR";
	private static final String PORTUGUESE= "PT";
    private static final String THAI= "TH";
	private static final String SPANISH= "ES";
	private static final String POLISH= "PL";
	private static final String INDONESIAN= "ID";

	/**
	 * Index of the ticked row; onItemClick uses it to untick the old row.
	 */
	private int mPosition;
	private List<LanguageModel> languageModelList;
	private LanguageListAdapter languageListAdapter;

	@Override
	public void setContentView(Bundle savedInstanceState) {

		setContentView(R.layout.activity_change_language);
	}

	@Override
	public void setUpView() {

		mListView = (ListView) findViewById(R.id.lv_language);

		backBtn = (ImageView) findViewById(R.id.iv_left_back);
		keepBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);

		mTitle.setText(getString(R.string.language_set));
		keepBtn.setVisibility(View.GONE);
		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Rows are added in a fixed order, and their indexes 0 to 14 are the positions hard-coded
		// in both switches below.
		languageModelList = new ArrayList<LanguageModel>();
		LanguageModel languageModel1 = new LanguageModel(getString(R.string.language_set_zh), false);
		LanguageModel languageModel2 = new LanguageModel(getString(R.string.language_set_zhTW), false);
		LanguageModel languageModel3 = new LanguageModel(getString(R.string.language_set_en), false);
		LanguageModel languageModel4 = new LanguageModel(getString(R.string.lang_jp), false);
		LanguageModel languageModel5 = new LanguageModel(getString(R.string.lang_turkey), false);
		LanguageModel languageModel6 = new LanguageModel(getString(R.string.language_set_de), false);
		LanguageModel languageModel7 = new LanguageModel(getString(R.string.language_set_it), false);
		LanguageModel languageModel8 = new LanguageModel(getString(R.string.lang_Vietnamese), false);
		LanguageModel languageModel9 = new LanguageModel(getString(R.string.lang_Korean), false);
		LanguageModel languageModel10= new LanguageModel(getString(R.string.lang_France), false);
		LanguageModel languageModel11= new LanguageModel(getString(R.string.lang_Portuguese), false);
		LanguageModel languageModel12= new LanguageModel(getString(R.string.lang_Thai), false);
		LanguageModel languageModel13= new LanguageModel(getString(R.string.lang_Spanish), false);
		LanguageModel languageModel14= new LanguageModel(getString(R.string.lang_Polish), false);
		LanguageModel languageModel15= new LanguageModel(getString(R.string.lang_Indonesian), false);



		languageModelList.add(languageModel1);
		languageModelList.add(languageModel2);
		languageModelList.add(languageModel3);
		languageModelList.add(languageModel4);
		languageModelList.add(languageModel5);
		languageModelList.add(languageModel6);
		languageModelList.add(languageModel7);
		languageModelList.add(languageModel8);
		languageModelList.add(languageModel9);
		languageModelList.add(languageModel10);
		languageModelList.add(languageModel11);
		languageModelList.add(languageModel12);
		languageModelList.add(languageModel13);
		languageModelList.add(languageModel14);
		languageModelList.add(languageModel15);

		// 辨别当前的语言
		String languageSetting = getResources().getConfiguration().locale.getCountry();
		Log.e("dev_",languageSetting + "");
		switch (languageSetting) {
			case SIMPLIFIED_CHINESE:
				languageModel1.setIsCheck(true);
				mPosition = 0;
				break;
			case TRADITIONAL_CHINESE:
				languageModel2.setIsCheck(true);
				mPosition = 1;
				break;
			case ENGLISH_S:
				languageModel3.setIsCheck(true);
				mPosition = 2;
				break;
			case ENGLISH_K:
				languageModel3.setIsCheck(true);
				mPosition = 2;
				break;
			case JAPAN:
				languageModel4.setIsCheck(true);
				mPosition = 3;
				break;
			case TURKEY:
				languageModel5.setIsCheck(true);
				mPosition = 4;
				break;
			case GERMAN:
				languageModel6.setIsCheck(true);
				mPosition = 5;
				break;
			case ITALIAN:
				languageModel7.setIsCheck(true);
				mPosition = 6;
				break;
			case VIETNAMESE:
				languageModel8.setIsCheck(true);
				mPosition = 7;
				break;
			case KOREAN:
				languageModel9.setIsCheck(true);
				mPosition = 8;
				break;
	        case FRANCE:
		        languageModel10.setIsCheck(true);
		        mPosition = 9;
		        break;
			case PORTUGUESE:
				languageModel11.setIsCheck(true);
				mPosition = 10;
				break;
			case THAI:
				languageModel12.setIsCheck(true);
				mPosition = 11;
				break;
			case SPANISH:
				languageModel13.setIsCheck(true);
				mPosition = 12;
				break;
			case POLISH:
				languageModel14.setIsCheck(true);
				mPosition = 13;
				break;
			case INDONESIAN:
                languageModel15.setIsCheck(true);
                mPosition = 14;
                break;
			default:
				languageModel3.setIsCheck(true);
				mPosition = 2;
				break;
		}

		// The adapter is built after the tick is set, so the first draw shows it.
		languageListAdapter = new LanguageListAdapter(this, languageModelList);
		mListView.setAdapter(languageListAdapter);
	}

	@Override
	public void setUpListeners() {
		// The preferences are opened in the same method that registers the item listener, so
		// onItemClick, which writes through sharedPreferences, can only run after this.
		sharedPreferences = getSharedPreferences(SP_FILE, MODE_PRIVATE);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap that DoubleClickAble.isFastDoubleClick() reports as a fast repeat is dropped
		// before anything is saved.
		if (DoubleClickAble.isFastDoubleClick())return;
		Resources resources = getResources();
		// The configuration is changed in place and applied with updateConfiguration below, using
		// the current display metrics.
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Each position stores a code and sets the matching locale.
		switch (position) {
			case 0:
				editor.putString(LOCAL_LANGUAGE, SIMPLIFIED_CHINESE);
				configuration.locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case 1:
				editor.putString(LOCAL_LANGUAGE, TRADITIONAL_CHINESE);
				configuration.locale = Locale.TRADITIONAL_CHINESE;
				break;
			case 2:
				// English is stored as ENGLISH_K with Locale.ENGLISH, which has no country,
				// whichever English locale was detected.
				editor.putString(LOCAL_LANGUAGE, ENGLISH_K);
				configuration.locale = Locale.ENGLISH;
				break;
			case 3:
				editor.putString(LOCAL_LANGUAGE, JAPAN);
				configuration.locale = Locale.JAPAN;
				break;
			case 4:
				editor.putString(LOCAL_LANGUAGE, TURKEY);
				// Languages without a Locale constant here get a Locale built from a language code
				// and the stored country code; row 4, for example, gives language "tr" with
				// country "TR".
				configuration.locale = new Locale("tr", TURKEY);
				break;
			case 5:
				editor.putString(LOCAL_LANGUAGE, GERMAN);
				configuration.locale = Locale.GERMANY;
				break;
			case 6:
				editor.putString(LOCAL_LANGUAGE, ITALIAN);
				configuration.locale = Locale.ITALY;
				break;
			case 7:
				editor.putString(LOCAL_LANGUAGE, VIETNAMESE);
				configuration.locale = new Locale("vi", VIETNAMESE);
				break;
			case 8:
				editor.putString(LOCAL_LANGUAGE, KOREAN);
				configuration.locale = Locale.KOREA;
				break;
			case 9:
				editor.putString(LOCAL_LANGUAGE, FRANCE);
				configuration.locale = Locale.FRANCE;
				break;
			case 10:
				editor.putString(LOCAL_LANGUAGE, PORTUGUESE);
				configuration.locale = new Locale("pt", PORTUGUESE);
				break;
			case 11:
				editor.putString(LOCAL_LANGUAGE, THAI);
				configuration.locale = new Locale("th", THAI);
				break;
			case 12:
				editor.putString(LOCAL_LANGUAGE, SPANISH);
				configuration.locale = new Locale("es", SPANISH);
				break;
			case 13:
				editor.putString(LOCAL_LANGUAGE, POLISH);
				configuration.locale = new Locale("pl", POLISH);
				break;
			case 14:
				editor.putString(LOCAL_LANGUAGE, INDONESIAN);
				// Row 14 pairs language "in" with country "ID".
				configuration.locale = new Locale("in", INDONESIAN);
				break;
			// The list holds 15 rows, so no row reaches default.
			default:
				break;

		}

		// commit() writes synchronously, so the code is saved before the locale is switched.
		editor.commit();
		// Text already on screen is not reloaded by this call; only later lookups, such as the
		// toast below, read resources under the new configuration.
		resources.updateConfiguration(configuration, dm);

		// Example: with row 5 ticked, tapping row 8 ticks row 8, unticks row 5, sets mPosition to
		// 8 and redraws. Tapping the row that is already ticked still saves and reapplies its
		// locale but leaves the list alone.
		if (mPosition != position) {
			languageModelList.get(position).setIsCheck(true);
			languageModelList.get(mPosition).setIsCheck(false);
			mPosition = position;
			languageListAdapter.notifyDataSetChanged();
		}
		// Shown on every accepted tap, including a tap on the row already ticked.
		Toast.makeText(this, getString(R.string.language_set_toast), Toast.LENGTH_SHORT).show();
	}
}

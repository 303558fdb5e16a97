// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.manager.CityDB;

/** 从 CityDB 逐级（省、市）选择地区，返回 RESULT_PLACE_LIST */
public class PlacePickerWindow extends Activity {
	static final String INTENT_PACKAGE_NAME = "INTENT_PACKAGE_NAME", INTENT_MAX_LEVEL = "INTENT_MAX_LEVEL";

	public static Intent createIntent(Context context, String packageName, int maxLevel) {
		return new Intent(context, PlacePickerWindow.class).putExtra(INTENT_PACKAGE_NAME, packageName)
				.putExtra(INTENT_MAX_LEVEL, maxLevel);
	}

	private final ArrayList<String> places = new ArrayList<>();
	private CityDB cityDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityDB = CityDB.getInstance(this, getIntent().getStringExtra(INTENT_PACKAGE_NAME));
		showLevel();
	}

	private void showLevel() {
		final List<String> list = cityDB.getPlaceList(places.isEmpty() ? null : places.get(0));
		String title = list.isEmpty() ? "没有地区数据" : places.isEmpty() ? "选择省份" : places.get(0);
		TopMenuWindow.showList(this, title, list.toArray(new String[0])).setOnItemClickListener((parent, view, position, id) -> {
			places.add(list.get(position));
			if (places.size() < Math.min(2, getIntent().getIntExtra(INTENT_MAX_LEVEL, 2))) {
				showLevel();
			} else {
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("RESULT_PLACE_LIST", places));
				finish();
			}
		});
	}
}

// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** 选择日期，日期数组为 {年, 月(从0开始), 日}；返回 RESULT_DATE_DETAIL_LIST */
public class DatePickerWindow extends Activity {
	static final String INTENT_MIN = "INTENT_MIN", INTENT_MAX = "INTENT_MAX", INTENT_SELECTED = "INTENT_SELECTED";

	public static Intent createIntent(Context context, int[] minDate, int[] maxDate, int[] selectedDate) {
		return new Intent(context, DatePickerWindow.class).putExtra(INTENT_MIN, minDate)
				.putExtra(INTENT_MAX, maxDate).putExtra(INTENT_SELECTED, selectedDate);
	}

	public static Intent createIntent(Context context, int[] minDate, int[] selectedDate) {
		return createIntent(context, minDate, null, selectedDate);
	}

	private static long toMillis(int[] date) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(date[0], date[1], date[2]);
		return c.getTimeInMillis();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final DatePicker picker = new DatePicker(this);
		picker.setCalendarViewShown(false);
		int[] min = getIntent().getIntArrayExtra(INTENT_MIN), max = getIntent().getIntArrayExtra(INTENT_MAX);
		int[] selected = getIntent().getIntArrayExtra(INTENT_SELECTED);
		if (min != null) {
			picker.setMinDate(toMillis(min));
		}
		if (max != null) {
			picker.setMaxDate(toMillis(max));
		}
		if (selected != null) {
			picker.updateDate(selected[0], selected[1], selected[2]);
		}
		root.addView(picker);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST",
					new ArrayList<>(Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()))));
			finish();
		});
		root.addView(ok);
		setContentView(root);
	}
}

/*
 * Lets the user pick a customer creation-time range and hands it back to the caller through
 * setResult. The choices come from R.array.array_times and are matched by their displayed text.
 * Today and yesterday return start_time and end_time. The "other" entry opens the date picker from
 * BaseReportActivity. That custom range is returned through loadReportData from the inherited
 * dateStart and dateEnd. Every other entry returns only its label as choose_time. Every end_time
 * that is sent has " 24:00:00" appended, marking the end of the chosen day.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.report.BaseReportActivity;

/**
 * 客户创建时间的选择
 */
public class CustomerCreateTimeFilterActivity extends BaseReportActivity{
    private TextView mBackBtn;
    private TextView mTitleView;
    private ListView mDateListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("创建时间");

        setContentView(R.layout.activity_customer_create_time_layout);

        super.onCreate(savedInstanceState);
        mTitleView=(TextView)findViewById(R.id.navbar_title_text);
        mTitleView.setText(R.string.text_consumer_time_select);
        mBackBtn=(TextView)findViewById(R.id.navbar_back_btn);
        mDateListView=(ListView)findViewById(R.id.dateListView);
        mBackBtn.setOnClickListener(mOnBackListener);

        intDate();

    }

    /**
     * Fills the list from the string array, and a tap either returns a result or opens the custom
     * date picker.
     */
    private void intDate(){
        final String[] array = getResources().getStringArray(R.array.array_times);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,array);
        mDateListView.setAdapter(adapter);
        mDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

                if (position >= 0 && position <= array.length) {
                    String other = getResources().getString(R.string.text_other);
                    // Items are told apart by comparing their text with string resources, not by
                    // position, so the array order can change freely.
                    if (other.equals(array[position])) {
                        showOtherDatePickerWithStart();
                    } else {
                        Intent intent = new Intent();

                        String today_str = getResources().getString(R.string.text_chart_today);
                        String yestoday_str = getResources().getString(R.string.text_yestoday);
                        if (today_str.equals(array[position])) {
                            // getOldDate(0) gives the start, and the same value with " 24:00:00"
                            // appended gives the end. getOldDate(-1) below does the same for
                            // yesterday.
                            intent.putExtra("start_time", DateUtils.getOldDate(0));
                            intent.putExtra("end_time", DateUtils.getOldDate(0)+" 24:00:00");
                        } else if (yestoday_str.equals(array[position])) {
                            intent.putExtra("start_time", DateUtils.getOldDate(-1));
                            intent.putExtra("end_time", DateUtils.getOldDate(-1)+" 24:00:00");
                        }
                        // The label is always returned, even for entries that match neither today
                        // nor yesterday and so carry no start or end.
                        intent.putExtra("choose_time", array[position]);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

			}
		});
    }

    /**
     * Finishes without setResult, so the caller gets RESULT_CANCELED.
     */
    private View.OnClickListener mOnBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Returns the custom range held in the inherited dateStart and dateEnd, labelled with the
     * "other" text. As with the preset ranges, the end gets " 24:00:00".
     */
    @Override
    protected void loadReportData() {
        Intent intent = new Intent();
        String other = getResources().getString(R.string.text_other);
        intent.putExtra("choose_time", other);
        intent.putExtra("start_time", dateStart);
        intent.putExtra("end_time",dateEnd+" 24:00:00");
        setResult(RESULT_OK, intent);
        finish();
    }

}

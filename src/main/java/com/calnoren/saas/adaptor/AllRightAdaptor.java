/*
 * Feeds a list view with the user's rights in four groups (bills, reports, documents, sales
 * management), each shown as a title row followed by rows that hold two rights side by side.
 * adaptorInit must run first: it pulls the four lists from the AllRights singleton, works out each
 * group's title and row count, and records the row where each title sits. Until then every title
 * is null and getCount returns 0. getItem maps a list position back onto those offsets and returns
 * either a one-element list with a title string or one or two RightBeans; getView picks the title
 * or rights layout from that. Tapping a right goes through clickItem, which drops rapid repeat
 * taps and may require a current signed customer before opening the right's target screen.
 */
package com.calnoren.saas.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.ui.PreOrderBillActivity;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.ui.SaleBillActivity;

import java.util.ArrayList;
import java.util.List;

public class AllRightAdaptor extends BaseAdapter{

	private Context context;

	private ViewHolder viewHolder;
	
	private Activity sourceActivity;

	//headers存放四个主要分类的标题，headerPosition存放标题所在的行
	private String headers[] = new String[4];
	/**
	 * An entry stays null when its group is empty, and getItem relies on that to skip the group
	 * when matching title rows.
	 */
	private Integer headerPosition[] = new Integer[4];

	/**
	 * Rights for each group, reloaded from AllRights on every adaptorInit; getItem reads two
	 * consecutive entries per row.
	 */
	private List<RightBean> billRights;
	private List<RightBean> reportRights;
	private List<RightBean> documentRights;
	private List<RightBean> manageRights;

	/**
	 * Rows each group needs at two rights per row, not counting its title row.
	 */
	private int billRightsRowNum;
	private int reportRightsRowNum;
	private int documentRightsRowNum;
	private int manageRightsRowNum;
	
	/**
	 * True only when the matching list is non-null and non-empty; getItem uses these flags to work
	 * out where each group begins.
	 */
	private boolean showBillRights = false;
	private boolean showReportRights = false;
	private boolean showDocumentRights = false;
	private boolean showManageRights = false;
	
	/**
	 * Milliseconds that must pass between accepted taps in clickItem; a gap of exactly this much
	 * or less is dropped.
	 */
	private final int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Time of the last accepted tap; starting at zero lets the first tap through.
	 */
	private long lastClickTime = 0;

	/**
	 * Caches a row's views so a recycled row skips findViewById; one layout serves both title rows
	 * and rights rows, with parts shown or hidden per row.
	 */
	private class ViewHolder{
		LinearLayout llRightsTitle;
		LinearLayout llRights01;
		LinearLayout llRights02;

		TextView tvRightsTitle;
		TextView tvRights01;
		TextView tvRights02;

		ImageView ivRights01;
		ImageView ivRights02;
	}

	public AllRightAdaptor(Context context, Activity sourceActivity) {
		this.context = context;
		this.sourceActivity = sourceActivity;
	}

	/**
	 * Must be called before the adaptor is shown or refreshed, since nothing else loads the
	 * rights; after calling it again, the caller has to notify the list for the new layout to
	 * appear.
	 */
	public void adaptorInit(){

		billRights = AllRights.getInstance().getBillRights();
		reportRights = AllRights.getInstance().getReportRights();
		documentRights = AllRights.getInstance().getDocumentRights();
		manageRights = AllRights.getInstance().getManageRights();
		
		// A fresh array, so titles from an earlier call do not linger for groups that are now
		// empty; getCount counts titles by their non-null entries.
		headers = new String[4];
		if(billRights != null && billRights.size() > 0){
			headers[0] = context.getResources().getString(R.string.text_bills);
			// Rounds up: 5 rights give 5/2+1 = 3 rows, the last holding one right, while 4 rights
			// give 2 rows.
			billRightsRowNum = billRights.size() % 2 == 0 ? billRights.size() / 2 : (billRights.size() / 2) + 1;
			showBillRights = true;
		}else{
			billRightsRowNum = 0;
			showBillRights = false;
		}
		
		if(reportRights != null && reportRights.size() > 0){
			headers[1] = context.getResources().getString(R.string.text_report);
			reportRightsRowNum = reportRights.size() % 2 == 0 ? reportRights.size() / 2 : (reportRights.size() / 2) + 1;			
			showReportRights = true;
		}else{
			reportRightsRowNum = 0;
			showReportRights = false;
		}
		
		if(documentRights != null && documentRights.size() > 0){
			headers[2] = context.getResources().getString(R.string.text_doc);
			documentRightsRowNum = documentRights.size() % 2 == 0 ? documentRights.size() / 2 : (documentRights.size() / 2) + 1;			
			showDocumentRights = true;
		}else{
			documentRightsRowNum = 0;
			showDocumentRights = false;
		}
		
		if(manageRights != null && manageRights.size() > 0){
			headers[3] = context.getResources().getString(R.string.text_market_mag);
			manageRightsRowNum = manageRights.size() % 2 == 0 ? manageRights.size() / 2 : (manageRights.size() / 2) + 1;			
			showManageRights = true;
		}else{
			manageRightsRowNum = 0;
			showManageRights = false;
		}
		
		// Each title sits right after every shown group before it, where a shown group takes its
		// title row plus its rows. Example: 3 bill rights (2 rows), 1 report right (1 row), no
		// documents, some management rights gives bill title 0, report title 2+1 = 3, management
		// title 2+1+1+1 = 5.
		headerPosition = new Integer[4];
		if(showBillRights){
			headerPosition[0] = 0;
			if(showReportRights){
				headerPosition[1] = billRightsRowNum + 1;
				if(showDocumentRights){
					headerPosition[2] = billRightsRowNum + 1 + reportRightsRowNum + 1;
					if(showManageRights){
						headerPosition[3] = billRightsRowNum + 1 + reportRightsRowNum + 1 + documentRightsRowNum + 1;
					}
				}else{
					if(showManageRights){
						headerPosition[3] = billRightsRowNum + 1 + reportRightsRowNum + 1;
					}
				}
			}else{
				if(showDocumentRights){
					headerPosition[2] = billRightsRowNum + 1;
					if(showManageRights){
						headerPosition[3] = billRightsRowNum + 1 + documentRightsRowNum + 1;
					}
				}else{
					if(showManageRights){
						headerPosition[3] = billRightsRowNum + 1;
					}
				}
			}
		}else{
			if(showReportRights){
				headerPosition[1] = 0;
				if(showDocumentRights){
					headerPosition[2] = reportRightsRowNum + 1;
					if(showManageRights){
						headerPosition[3] = reportRightsRowNum + 1 + documentRightsRowNum + 1;
					}
				}else{
					if(showManageRights){
						headerPosition[3] = reportRightsRowNum + 1;
					}
				}
			}else{
				if(showDocumentRights){
					headerPosition[2] = 0;
					if(showManageRights){
						headerPosition[3] = documentRightsRowNum + 1;
					}
				}else{
					if(showManageRights){
						headerPosition[3] = 0;
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		// Total rows are each shown group's title plus its rows; the example above with 2
		// management rights gives 3 titles + 2 + 1 + 1 = 7.
		int count = 0;
		if(headers != null && !(headers[0] == null && headers[1] == null && headers[2] == null && headers[3] == null)){
			int headerNum = 0;
			headerNum = headers[0] != null ? headerNum + 1: headerNum;
			headerNum = headers[1] != null ? headerNum + 1: headerNum;
			headerNum = headers[2] != null ? headerNum + 1: headerNum;
			headerNum = headers[3] != null ? headerNum + 1: headerNum;
			count = billRightsRowNum + reportRightsRowNum + documentRightsRowNum + manageRightsRowNum + headerNum;
		}
		return count;
	}

	@Override
	public List<Object> getItem(int position) {
		// Title rows yield [title string], rights rows yield one or two RightBeans, and a position
		// outside every range yields an empty list. Titles are checked first, so the range tests
		// below never see a title row.
		List<Object> list = new ArrayList<Object>();

		for(int i=0;i<headerPosition.length;i++){
			if(headerPosition[i] != null && position == headerPosition[i]){//如果是标题所在的行
				list.add(headers[i]);
				return list;
			}
		}

		// Bills always come first when shown, so their title is row 0 and their rows run from 1 up
		// to billRightsRowNum.
		if(showBillRights && ( 1 <= position && position < (1+billRightsRowNum) )){
			int billRightsPosition = position - 1;
			// Row r of a group holds rights 2r and 2r+1, so bill row 1 (r = 0) shows rights 0 and
			// 1.
			list.add(billRights.get(billRightsPosition * 2));//显示查询单据权限

			// The second right is added only when it exists, so an odd-sized group ends with a
			// one-right row.
			if(billRightsPosition*2+1 < billRights.size()){//奇数项
				list.add(billRights.get(billRightsPosition*2+1));
			}

			return list;
		}
		
		// Report rows start after the bill title and rows plus their own title, at
		// 2+billRightsRowNum, or at 1 when only their own title precedes them; with 2 bill rows
		// they start at 4.
		if(showReportRights && (   (showBillRights ? (2+billRightsRowNum) : 1) <= position && position < (showBillRights ? (2+billRightsRowNum) : 1) + reportRightsRowNum)){
			int reportRightsPosition = position;
			if(showBillRights){
				reportRightsPosition = reportRightsPosition - 1 - billRightsRowNum;
			}
			// Removing the report title itself turns the position into a 0-based row within the
			// group.
			reportRightsPosition = reportRightsPosition - 1;
			
			list.add(reportRights.get(reportRightsPosition * 2));//显示查询报表权限

			if(reportRightsPosition*2+1 < reportRights.size()){//奇数项
				list.add(reportRights.get(reportRightsPosition*2+1));
			}

			return list;
		}
		
		// The same scheme: each earlier shown group adds its title and rows, then one more row for
		// the document title.
		if(showDocumentRights && ( 
				(showBillRights ? (2+billRightsRowNum) : 1) + (showReportRights ? (1+reportRightsRowNum) : 0) <= position && position < 
				(showBillRights ? (2+billRightsRowNum) : 1) + (showReportRights ? (1+reportRightsRowNum) : 0)+documentRightsRowNum)){
			int documentRightsPosition = position;
			if(showBillRights){
				documentRightsPosition = documentRightsPosition - 1 - billRightsRowNum;
			}
			if(showReportRights){
				documentRightsPosition = documentRightsPosition - 1 - reportRightsRowNum;
			}
			documentRightsPosition = documentRightsPosition - 1;
			
			list.add(documentRights.get(documentRightsPosition*2));//显示查询文档设置权限

			if(documentRightsPosition*2+1 < documentRights.size()){//奇数项
				list.add(documentRights.get(documentRightsPosition*2+1));
			}

			return list;
		}
		
		if(showManageRights && ( 
				(showBillRights ? (2+billRightsRowNum) : 1) + (showReportRights ? (1+reportRightsRowNum) : 0) + (showDocumentRights ? (1+documentRightsRowNum) : 0) <= position && position < 
				(showBillRights ? (2+billRightsRowNum) : 1) + (showReportRights ? (1+reportRightsRowNum) : 0) + (showDocumentRights ? (1+documentRightsRowNum) : 0)+manageRightsRowNum)){
			// Peels off each earlier shown group's title and rows, then the management title,
			// leaving the 0-based row; in the example, position 6 gives 6-(1+2)-(1+1)-1 = 0.
			int manageRightsPosition = position;
			if(showBillRights){
				manageRightsPosition = manageRightsPosition - 1 - billRightsRowNum;
			}
			if(showReportRights){
				manageRightsPosition = manageRightsPosition - 1 - reportRightsRowNum;
			}
			if(showDocumentRights){
				manageRightsPosition = manageRightsPosition - 1 - documentRightsRowNum;
			}
			manageRightsPosition = manageRightsPosition - 1;
			
			list.add(manageRights.get(manageRightsPosition*2));//显示查询销售管理权限

			if(manageRightsPosition*2+1 < manageRights.size()){//奇数项
				list.add(manageRights.get(manageRightsPosition*2+1));
			}
		}


		// The management branch falls through to here, and any unmatched position returns the
		// empty list.
		return list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Visibility, text and listeners are set on every call because rows are recycled: a row
		// that was a title may come back as a rights row, or the other way round.
		if(convertView == null){
			// viewHolder is a shared field reassigned on every call, so it only refers to the row
			// being bound at that moment.
			viewHolder = new ViewHolder();
			convertView =  LayoutInflater.from(context).inflate(R.layout.list_all_rights_item, parent, false);

			viewHolder.llRightsTitle = (LinearLayout) convertView.findViewById(R.id.ll_rightstitle);
			viewHolder.llRights01 = (LinearLayout) convertView.findViewById(R.id.ll_rights01);
			viewHolder.llRights02 = (LinearLayout) convertView.findViewById(R.id.ll_rights02);

			viewHolder.tvRightsTitle = (TextView) convertView.findViewById(R.id.tv_rightstitle);
			viewHolder.tvRights01 = (TextView) convertView.findViewById(R.id.tv_rights01);
			viewHolder.tvRights02 = (TextView) convertView.findViewById(R.id.tv_rights02);

			viewHolder.ivRights01 = (ImageView) convertView.findViewById(R.id.iv_rights01);
			viewHolder.ivRights02 = (ImageView) convertView.findViewById(R.id.iv_rights02);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		boolean isRights = true;

		List<Object> itemList = getItem(position);
		// An empty list, from a position outside every group, leaves the recycled row as it was.
		if(itemList != null && itemList.size() > 0){
			//------判断当前list内容为权限RightBean还是标题（字符串）
			for(Object obj : itemList){
				// Any RightBean makes it a rights row; a list holding only the title string ends
				// the loop with isRights false.
				if(obj instanceof RightBean){
					isRights = true;
					break;
				}
				isRights = false;
			}
			
			if(isRights){
				//当是权限时
				viewHolder.llRightsTitle.setVisibility(View.GONE);						
				viewHolder.llRights01.setVisibility(View.VISIBLE);
				viewHolder.llRights02.setVisibility(View.VISIBLE);
				
				// A single element is the last row of an odd-sized group, so the right-hand cell
				// is hidden.
				if(itemList.size() == 1){//权限个数为奇数个
					viewHolder.llRights02.setVisibility(View.GONE);
					final RightBean right = (RightBean) itemList.get(0);

					viewHolder.tvRights01.setText(right.getNameId());
					viewHolder.ivRights01.setImageResource(right.getIcon());
					// Listeners are set anew on every bind so each cell opens the right shown in
					// it now, not one from before recycling.
					viewHolder.llRights01.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickItem(right);
						}
					});
				}else{
					final RightBean right01 = (RightBean) itemList.get(0);

					viewHolder.tvRights01.setText(right01.getNameId());
					viewHolder.ivRights01.setImageResource(right01.getIcon());
					viewHolder.llRights01.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickItem(right01);
						}
					});

					final RightBean right02 = (RightBean) itemList.get(1);

					viewHolder.tvRights02.setText(right02.getNameId());
					viewHolder.ivRights02.setImageResource(right02.getIcon());
					viewHolder.llRights02.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickItem(right02);
						}
					});
				}
			}else{
				//当是标题时
				viewHolder.llRightsTitle.setVisibility(View.VISIBLE);
				viewHolder.llRights01.setVisibility(View.GONE);
				viewHolder.llRights02.setVisibility(View.GONE);

				viewHolder.tvRightsTitle.setText(itemList.get(0).toString());
			}	
		}
		
		return convertView;
	}
	
	/**
	 * Accepts a tap only when more than MIN_CLICK_DELAY_TIME ms have passed since the last
	 * accepted one, so a quick double tap opens the screen once. A tap that is blocked for lack of
	 * a customer still resets lastClickTime, so a retry within 1000 ms is ignored.
	 */
	private void clickItem(final RightBean right) {
		long currentTime = System.currentTimeMillis();
		boolean isBlock = false;
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			// Applies only when the company config's createBillAfterVisit is 1 and the target
			// class name matches the sale, pre-order or rejected-order bill screen; a right with
			// no target skips the check.
			if(AppCache.getInstance().getCompanyConfig().getCreateBillAfterVisit() != null 
					&& AppCache.getInstance().getCompanyConfig().getCreateBillAfterVisit() == 1 
					&& right.getTargetActivity() != null 
					&& (right.getTargetActivity().getName().equals(SaleBillActivity.class.getName())
							|| right.getTargetActivity().getName().equals(PreOrderBillActivity.class.getName())
							|| right.getTargetActivity().getName().equals(RejectedOrderBillActivity.class.getName()))) {
				// Both the current signed customer id and name must be set, otherwise a toast is
				// shown and nothing opens.
				if(AppCache.getInstance().getCurSignedCustomerId() == null 
						|| AppCache.getInstance().getCurSignedCustomerName() == null) {
					Toast.makeText(context, R.string.sign_empty, Toast.LENGTH_SHORT).show();
					isBlock = true;
				}
			}
			if(!isBlock) {
				// The right's proxy performs the launch, given both the context and the activity
				// that hosts the list.
				right.getProxy().goStart(context, right.getTargetActivity(), sourceActivity);
			}
			lastClickTime = currentTime;
		}
	}

}

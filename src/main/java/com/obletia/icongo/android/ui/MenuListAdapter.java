/*
 * Builds a side menu from LeftMenuItem rows of two kinds: style 2 rows with a title, a name and a
 * switch, and other rows with a name plus either a switch or an arrow. getItemViewType tells the
 * list which layout each row uses, so recycled views match their holder type. The switch state and
 * enabled flag come from the item's extended status. Each click hands the item and the new checked
 * state to the callback given at construction, which decides what to do.
 */
package com.obletia.icongo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obletia.icongo.android.model.bll.LeftMenuItem;
import com.obletia.share.oem.activity.R;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {

	public Context context;

	public List<LeftMenuItem> beans;

	public String dateTitle = "";

	public LayoutInflater inflater;

	public OnChangeCheckedCallBack callBack;

	/**
	 * Holder for the row being bound; it is kept as a field but reassigned in getView before each
	 * use, so it carries no state between rows.
	 */
	private ViewHolder vh = null;

	private ViewHolder2 vh2 = null;

	public MenuListAdapter(Context context, List<LeftMenuItem> infoData,
			OnChangeCheckedCallBack call_back) {
		super();

		this.context = context;

		this.beans = infoData;

		this.callBack = call_back;

		this.inflater = LayoutInflater.from(context);
	}

	public void refreshData(List<LeftMenuItem> licenses) {

		this.beans = licenses;

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		return beans.size();
	}

	@Override
	public Object getItem(int index) {

		return beans.get(index);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public int getViewTypeCount() {

		// Two layouts, matching the two values getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		
		LeftMenuItem bean = beans.get(position);
		
		// Style 2 maps to type 1 and every other style maps to type 0, so the list only hands a
		// row a recycled view of its own layout, which keeps the holder casts below valid.
		return bean.getStyle() == 2 ? 1 : 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup arg2) {

		getItemViewType(index);

		final LeftMenuItem bean = beans.get(index);

		if (bean.getStyle() == 2) {

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.leftmenu_list_item2,
						null);

				vh2 = new ViewHolder2();

				vh2.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);

				vh2.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				vh2.cb_switch = (CheckBox) convertView
						.findViewById(R.id.cb_switch);

				convertView.setTag(vh2);

			} else {

				vh2 = (ViewHolder2) convertView.getTag();

			}

		} else {

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.leftmenu_list_item,
						null);

				vh = new ViewHolder();

				vh.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				
				vh.tv_arrow = (TextView) convertView
						.findViewById(R.id.tv_arrow);

				vh.cb_switch = (CheckBox) convertView
						.findViewById(R.id.cb_switch);

				convertView.setTag(vh);

			} else {

				vh = (ViewHolder) convertView.getTag();

			}

		}

		if (bean.getStyle() == 2) {

			vh2.tv_title.setText(bean.getTitle());

			vh2.tv_name.setText(bean.getExtName());

			// Status -2 and -1 show a fixed on or off image and disable the switch; 0 and 1 use
			// the normal switch style, enabled, unchecked or checked. Any other value leaves the
			// recycled switch as it was.
			if (bean.getExtStatus() == -2) {

				vh2.cb_switch.setChecked(true);

				vh2.cb_switch.setButtonDrawable(R.drawable.switch_on_enabled);

				vh2.cb_switch.setEnabled(false);

			} else if (bean.getExtStatus() == -1) {

				vh2.cb_switch.setChecked(false);

				vh2.cb_switch.setButtonDrawable(R.drawable.switch_off_enabled);

				vh2.cb_switch.setEnabled(false);

			} else if (bean.getExtStatus() == 0) {

				vh2.cb_switch.setChecked(false);

				vh2.cb_switch.setButtonDrawable(R.drawable.custom_switch_style);

				vh2.cb_switch.setEnabled(true);

			} else if (bean.getExtStatus() == 1) {

				vh2.cb_switch.setChecked(true);

				vh2.cb_switch.setButtonDrawable(R.drawable.custom_switch_style);

				vh2.cb_switch.setEnabled(true);
			}
			
			vh2.cb_switch.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							CheckBox checkBox = (CheckBox) arg0;
							
							// isChecked is read after the click has toggled the box, so the
							// callback receives the new state.
							callBack.onChangedChecked(bean,checkBox.isChecked());
						}
					});

		} else {

			vh.tv_name.setText(bean.getExtName());
			// Rows with extended code AC_EX_PM or AC_EX_SPZB show an arrow instead of a switch;
			// all other rows show the switch driven by status. A null extended code throws here.
			if (bean.getExtCode().equals("AC_EX_PM") || bean.getExtCode().equals("AC_EX_SPZB")) {
				vh.cb_switch.setVisibility(View.GONE);
				vh.tv_arrow.setVisibility(View.VISIBLE);
			}else{
				vh.cb_switch.setVisibility(View.VISIBLE);
				vh.tv_arrow.setVisibility(View.GONE);
				if (bean.getExtStatus() == -2) {

					vh.cb_switch.setChecked(true);

					vh.cb_switch
							.setButtonDrawable(R.drawable.switch_on_enabled);

					vh.cb_switch.setEnabled(false);

				} else if (bean.getExtStatus() == -1) {

					vh.cb_switch.setChecked(false);

					vh.cb_switch
							.setButtonDrawable(R.drawable.switch_off_enabled);

					vh.cb_switch.setEnabled(false);

				} else if (bean.getExtStatus() == 0) {

					vh.cb_switch.setChecked(false);

					vh.cb_switch
							.setButtonDrawable(R.drawable.custom_switch_style);

					vh.cb_switch.setEnabled(true);

				} else if (bean.getExtStatus() == 1) {

					vh.cb_switch.setChecked(true);

					vh.cb_switch
							.setButtonDrawable(R.drawable.custom_switch_style);

					vh.cb_switch.setEnabled(true);
				}
			}
			

			// Set on every bind, so a recycled switch reports the item now shown.
			vh.cb_switch.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							CheckBox checkBox = (CheckBox) arg0;

							callBack.onChangedChecked(bean,checkBox.isChecked());
						}
					});

		}

		return convertView;
	}

	static class ViewHolder {

		TextView tv_name;

		CheckBox cb_switch;
		
		TextView tv_arrow;
	}

	static class ViewHolder2 {

		TextView tv_title;

		TextView tv_name;

		CheckBox cb_switch;
	}

}

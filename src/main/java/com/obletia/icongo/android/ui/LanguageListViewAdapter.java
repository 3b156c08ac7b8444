/*
 * Lists languages and marks at most one row, the selected index, with a visible check button.
 * Callers set the selection with selectedIndex, which redraws the list, and read it back with
 * getSelected. refreshData only redraws, for when the held list has been changed in place.
 */
package com.obletia.icongo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obletia.icongo.android.model.bll.Language;
import com.obletia.icongo.android.util.SPUtils;
import com.obletia.share.oem.activity.R;

import java.util.List;

public class LanguageListViewAdapter extends BaseAdapter {

	private Context mContext = null;

	private List<Language> data = null;

	/**
	 * A value of -1 means no row is marked, since no position equals it.
	 */
	private int selected_position = -1;

	public LayoutInflater inflater;

	private String selected_language = "";

	public LanguageListViewAdapter(Context context, List<Language> lastValuesIn) {

		this.mContext = context;
		this.data = lastValuesIn;

		inflater = LayoutInflater.from(context);

		// Reads the stored language setting, with the text "null" as the default when none is
		// saved.
		selected_language = (String) (SPUtils.get(mContext, "language", "null"));

	}

	/**
	 * Any int is accepted; an index outside the list simply marks no row.
	 */
	public void selectedIndex(int index) {
		this.selected_position = index;
		this.notifyDataSetChanged();
	}

	public int getSelected() {

		return this.selected_position;
	}

	public void refreshData() {

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return data.size();
	}

	// 从数据集中获取某个索引的对象
	@Override
	public Object getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int row) {
		return row;
	}

	@Override
	public View getView(final int currentRow, View cellView, ViewGroup arg2) {

		LanguageItemViewHolder holder = null;

		if (cellView == null) {

			cellView = inflater.inflate(R.layout.language_item, null);

			holder = new LanguageItemViewHolder();

			holder.tv_language = (TextView) cellView.findViewById(R.id.tv_language);

			holder.btn_selected = (Button) cellView.findViewById(R.id.btn_selected);

			cellView.setTag(holder);

		} else {

			holder = (LanguageItemViewHolder) cellView.getTag();
		}

		Language language = data.get(currentRow);

		holder.tv_language.setText(language.getLanguage());

		// GONE rather than INVISIBLE, so unselected rows take no room for the button; both
		// branches are needed because rows are recycled.
		if (selected_position == currentRow) {

			holder.btn_selected.setVisibility(View.VISIBLE);

		} else {

			holder.btn_selected.setVisibility(View.GONE);
		}

		return cellView;
	}

	// 语言
	static class LanguageItemViewHolder {

		TextView tv_language;

		Button btn_selected;
	}

}

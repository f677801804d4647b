/*
 * Adapts a list of scenes to rows of R.layout.scene_list_item: each row shows the scene's name and
 * hands clicks on its delete and edit buttons, as the row's position, to the listener set for that
 * button.
 */
package com.example.tophome_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tophome_android.R;
import com.example.tophome_android.bean.SceneBean;

import java.util.List;

/**
 * List adapter for scenes. Each row has a front view with the scene's name and, behind it, a back
 * view with the delete and edit buttons.
 */
public class AllSceneAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SceneBean> data;
	private OnBtnClickListener delListener;
	private OnBtnSetClickListener setListener;

	public AllSceneAdapter(Context context, List<SceneBean> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	public void setDelListener(OnBtnClickListener listener) {
		this.delListener = listener;
	}

	public void setSetListener(OnBtnSetClickListener listener) {
		this.setListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public SceneBean getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled row is reused as is; both click listeners are set again below on every call,
		// so a reused row reports its new position, not the one it was built for.
		if (view == null) {
			view = inflater.inflate(R.layout.scene_list_item, parent, false);
		}
		((TextView) view.findViewById(R.id.front)).setText(getItem(position).getName());
		view.findViewById(R.id.scene_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after the rows are drawn still
				// applies; with none set the click does nothing.
				if (delListener != null) {
					delListener.onClick(position);
				}
			}
		});
		view.findViewById(R.id.scene_edit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (setListener != null) {
					setListener.onClick(position);
				}
			}
		});
		return view;
	}

	public interface OnBtnClickListener {
		public void onClick(int position);
	}

	/**
	 * Reports the list position of the row whose edit button was clicked.
	 */
	public interface OnBtnSetClickListener {
		public void onClick(int position);
	}
}

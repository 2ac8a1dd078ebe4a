/*
 * Binds one list row's index to ButtonAdapter: each click forwards the stored position to
 * onItemClick, so the adapter reports which item was tapped without looking up the view.
 */
package com.meituan.android.yoda.widget.tool;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	
	private final DialogBuilder.ButtonAdapter adapter;
	
	private final int position;
	
	private ItemClickListener(DialogBuilder.ButtonAdapter adapter,  int pos) {
		this.adapter = adapter;
		this.position = pos;
	}
	
	public static View.OnClickListener create(DialogBuilder.ButtonAdapter adapter, int pos) {
		return new ItemClickListener(adapter, pos);
	}

	@Override
	public void onClick(View view) {
		adapter.onItemClick(position, view);
	}
}

/*
 * Assembles an AlertDialog whose custom view is a vertical LinearLayout holding an optional title,
 * an optional scrolling list of text items and any number of right-aligned text buttons. Each add
 * method inserts into the shared container and returns the builder for chaining, and build hands
 * the container to the wrapped AlertDialog.Builder. Item taps go through ButtonAdapter and
 * ItemClickListener to a DialogInterface listener with the item index, while button taps go
 * straight to their own View listener. The title lands at index 0 and the list just after it
 * whatever the call order, while buttons append in call order.
 */
package com.meituan.android.yoda.widget.tool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.ThemeManager;
import com.meituan.android.yoda.util.ResourceUtils;

public final class DialogBuilder {
	
	/**
	 * Adding 0.5 before the int cast rounds the positive pixel value to the nearest integer, e.g.
	 * 20dp at density 2.75 gives 55.0 + 0.5, which casts to 55.
	 */
	private static final int PADDING_LARGE = (int) (ResourceUtils.dp2px(20.0F) + 0.5);
	
	private static final int TITLE_COLOR = Color.parseColor("#333333");
	
	private static final int ITEM_TEXT_COLOR = Color.parseColor("#717171");
	
	private static final int ITEM_PADDING_HORIZONTAL = (int) (ResourceUtils.dp2px(20.0F) + 0.5);
	
	private static final int ITEM_PADDING_VERTICAL = (int) (ResourceUtils.dp2px(12.0F) + 0.5);
	
	private AlertDialog.Builder builder;
	
	private Context context;
	
	/**
	 * Root view of the dialog; every add method inserts into it and build installs it as the
	 * dialog's view.
	 */
	private LinearLayout container;
	
	/**
	 * Null until addTitle runs; addItems checks it to know whether index 0 is already taken by a
	 * title.
	 */
	private TextView titleView;

	private DialogBuilder(Activity context) {
		// Cancelable, so the back button can dismiss the dialog without any listener firing.
		builder = new AlertDialog.Builder(context).setCancelable(true);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		this.context = context;
	}
	
	public static DialogBuilder create(Activity context) {
		return new DialogBuilder(context);
	}
	
	public DialogBuilder addTitle(String title) {
		titleView = new AppCompatTextView(context);
		titleView.setPadding(PADDING_LARGE, PADDING_LARGE, PADDING_LARGE, PADDING_LARGE);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		titleView.setTextColor(TITLE_COLOR);
		// Index 0 keeps the title on top even when items or buttons were added earlier.
		container.addView(titleView, 0);
		return this;
	}
	
	public DialogBuilder addItems(String[] items, DialogInterface.OnClickListener listener) {
		// A null or empty array adds nothing, so no empty list appears.
		if (items != null && items.length > 0) {
			RecyclerView rv = new RecyclerView(context);
			RecyclerView.LayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
			rv.setLayoutManager(manager);
			RecyclerView.Adapter adapter = new ButtonAdapter(context, items, listener);
			rv.setAdapter(adapter);
			// Light gray dividers 0.3dp thick between rows.
			rv.addItemDecoration(new DividerDecoration(Color.parseColor("#DEDEDE"), ResourceUtils.dp2px(0.3f)));
			rv.setItemAnimator(new DefaultItemAnimator());
			// Full width with height wrapping its rows; the list is inserted at 1 behind a title
			// or at 0 otherwise, so it stays above any buttons already appended.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 有titleView,则放到content之前
			container.addView(rv, titleView != null ? 1 : 0, params);
		}
		return this;
	}
	
	public DialogBuilder addButton(String text, View.OnClickListener listener) {
		// Inflated without a parent, so the params built below are the ones that apply.
		TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.yoda_button_effective_other_confirm, null, false);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		button.setTextColor(ThemeManager.getTheme().getPrimaryColor());
		button.setPadding(PADDING_LARGE, PADDING_LARGE, PADDING_LARGE, PADDING_LARGE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		button.setClickable(true);
		button.setOnClickListener(listener);
		// The index argument is MATCH_PARENT, whose value -1 makes addView append, so buttons
		// follow the title and list in call order.
		container.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, params);
		return this;
	}
	
	/**
	 * Call after all add methods; the container is passed by reference, so it becomes the dialog's
	 * content view.
	 */
	public AlertDialog build() {
		builder.setView(container);
		return builder.create();
	}


	
	/**
	 * Adapter for the item list: one single-line, end-ellipsized text row per string, each row
	 * reporting its index back through ItemClickListener.
	 */
	static final class ButtonAdapter extends RecyclerView.Adapter<TextViewHolder> {

		private Context context;
		
		private String[] items;
		
		private DialogInterface.OnClickListener listener;
		
		ButtonAdapter(Context context, String[] items, DialogInterface.OnClickListener listener) {
			this.context = context;
			this.items = items;
			this.listener = listener;
		}
		
		@Override
		public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.yoda_button_effective_other_confirm, parent, false);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setSingleLine();
			textView.setPadding(PADDING_LARGE, 0, PADDING_LARGE, 0);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(ITEM_TEXT_COLOR);
			// This later call replaces the padding set above, leaving 20dp on the sides and 12dp
			// top and bottom.
			textView.setPadding(ITEM_PADDING_HORIZONTAL, ITEM_PADDING_VERTICAL, ITEM_PADDING_HORIZONTAL, ITEM_PADDING_VERTICAL);
			return new TextViewHolder(textView);
		}

		@Override
		public void onBindViewHolder(TextViewHolder holder, int position) {
			holder.textView.setText(items[position]);
			// Forcing the width to MATCH_PARENT makes the whole row tappable and keeps
			// left-aligned text lined up across rows.
			ViewGroup.LayoutParams params = holder.textView.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			holder.textView.setLayoutParams(params);
			// A fresh listener per bind captures this position, so a recycled row reports the
			// index it now shows.
			holder.textView.setOnClickListener(ItemClickListener.create(this, position));
		}

		void onItemClick(int position, View view) {
			if (listener != null) {
				// Null is passed as the dialog argument; only the item index reaches the caller.
				listener.onClick(null, position);
			}
		}
		
		@Override
		public int getItemCount() {
			return items.length;
		}
	}
	
	private static final class TextViewHolder extends RecyclerView.ViewHolder {

		TextView textView;
		
		TextViewHolder(TextView itemView) {
			super(itemView);
			textView = itemView;
		}
	}

}

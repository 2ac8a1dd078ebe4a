/*
 * Shows a stored crash report as a searchable list of lines. onCreate picks the Java or native
 * backup report from the intent's type query parameter, splits it into LogEntry rows through
 * loadLog and binds them with setupAdapter, while the copy button puts the whole report on the
 * clipboard. The search button passes the lowercased query to updateSearch, which moves the shared
 * matchIndex and matchOffset state, and the adapter then repaints rows so the current hit is drawn
 * in red.
 */
package com.dianping.crashreport;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CrashReportActivity extends Activity {

	private ListView listView;

	/**
	 * One entry per report line; entryCount caches its size after loadLog and serves as the
	 * adapter's count.
	 */
	private List<LogEntry> entries = new ArrayList<LogEntry>();

	private int entryCount = 0;

	private String lastQuery = "";

	/**
	 * Row of the current search hit, or -1 when none; matchOffset is that hit's index in the row's
	 * matchOffsets list.
	 */
	int matchIndex = -1;

	int matchOffset = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_crash_report);

		final TextView contentView = (TextView) findViewById(R.id.crash_contentTv);
		listView = (ListView) findViewById(R.id.crash_contentLv);
		View view = findViewById(R.id.crash_actLl);
		final EditText et = (EditText) findViewById(R.id.crash_searchEt);
		TextView copyTv = (TextView) findViewById(R.id.crash_copyTv);
		TextView searchTv = (TextView) findViewById(R.id.crash_searchTv);

		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

		String type = "";
		try {
			Uri uri = getIntent().getData();
			if (uri != null) {
				type = uri.getQueryParameter("type");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final String content;
		// A missing or empty type, or "0", reads the Java crash backup (readReport 3); any other
		// value reads the native backup (readReport 4).
		if ("0".equals(type) || TextUtils.isEmpty(type)) {
			setTitle("jue crash报告");
			content = CrashReporter.readReport(3);
		} else {
			setTitle("jni crash报告");
			content = CrashReporter.readReport(4);
		}

		// Search and copy are wired only when a report was read; otherwise the text view shows a
		// not-found message.
		if (!TextUtils.isEmpty(content)) {
			loadLog(content);
			setupAdapter();
			copyTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					copyToClipboard(content);
					Toast.makeText(CrashReportActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
				}
			});

			searchTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String text;
					if (et.getText() != null) {
						text = et.getText().toString().toLowerCase();
					} else {
						text = "";
					}
					// Pressing search again with unchanged text steps to the next hit instead of
					// restarting from the first row.
					final boolean sameQuery = text.equals(lastQuery);
					lastQuery = text;
					updateSearch(sameQuery);
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			});
			listView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		} else {
			contentView.setText("没找到日志");
		}
	}

	/**
	 * A new query resets the state and selects the first hit of the first matching row. A repeated
	 * query advances matchOffset within the row, or, once that row's offsets are used up, looks
	 * through the following rows with wraparound.
	 */
	private void updateSearch(final boolean sameQuery) {
		if (sameQuery) {
			if (matchIndex == -1) {
				// no match yet
			} else if (entries.get(matchIndex).matchOffsets.size() <= matchOffset + 1) {
				// find next match entry index
				for (int i = 1; i < entryCount + 1; i++) {
					// i runs from 1 to entryCount, so every other row is tried and the current row
					// last: with 5 rows and matchIndex 3 the order is 4, 0, 1, 2, 3, letting a
					// lone matching row cycle back to its first hit.
					int entryIndex = matchIndex + i;
					if (entryIndex >= entryCount) {
						entryIndex -= entryCount;
					}
					final LogEntry entry = entries.get(entryIndex);
					if (entry.findMatches(lastQuery)) {
						matchIndex = entryIndex;
						matchOffset = 0;
						scrollToEntry(matchIndex);
						return;
					}
				}

			} else {
				// just the next offset
				matchOffset++;
			}
		} else {
			matchIndex = -1;
			matchOffset = -1;
			if (!"".equals(lastQuery)) {
				for (int i = 0; i < entries.size(); i++) {
					final LogEntry entry = entries.get(i);
					if (entry.findMatches(lastQuery)) {
						matchIndex = i;
						matchOffset = 0;
						scrollToEntry(matchIndex);
						return;
					}
				}
			}
		}

	}

	/**
	 * A row outside the visible range has no child view, so the list scrolls smoothly to put it 20
	 * pixels below the top over 100 ms.
	 */
	private void scrollToEntry(int index) {
		final int first = listView.getFirstVisiblePosition();
		final int last = listView.getLastVisiblePosition();

		View view = null;
		if ((index >= first) && (index <= last)) {
			view = listView.getChildAt(index - first);
		}
		if (view == null) {
			// We can't see it, just jump blindly
			listView.smoothScrollToPositionFromTop(index, 20, 100);
		} else {
			final Rect visibleRect = new Rect();
			view.getLocalVisibleRect(visibleRect);
			final Rect localVisibleRect = new Rect();
			view.getGlobalVisibleRect(localVisibleRect);
		}
	}

	private void setupAdapter() {
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return entryCount;
			}

			@Override
			public Object getItem(int position) {
				return entries.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) convertView;
				if (view == null) {
					view = new TextView(CrashReportActivity.this);
					view.setGravity(Gravity.CENTER);
				}
				final LogEntry entry = entries.get(position);
				// Only the row holding the current hit gets a real offset; the others pass -1 so
				// none of their matches is drawn red.
				final SpannableStringBuilder builder = entry.highlight(lastQuery, matchIndex == position ? matchOffset : -1);
				view.setText(builder);
				return view;
			}
		});
	}

	private void loadLog(String content) {
		// readReport ends every line with a newline; split drops the trailing empty piece, so no
		// blank last row is added.
		final String[] list = content.split("\n");
		for (String line : list) {
			entries.add(new LogEntry(line));
		}
		entryCount = entries.size();
	}

	private void copyToClipboard(String content) {
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(null, content);
		clipboardManager.setPrimaryClip(clip);
	}

	/**
	 * Caches one line's text and its lowercased copy, plus the match positions for the last query
	 * it was searched with.
	 */
	private static class LogEntry {

		String lastQuery;

		int queryLength;

		final int length;

		final String text;

		final String lowerText;

		List<Integer> matchOffsets = new ArrayList<Integer>();

		LogEntry(String text) {
			this.text = text;
			this.lowerText = text.toLowerCase();
			length = text.length();
		}

		/**
		 * Recomputes matchOffsets only when the lowercased query differs from the cached one, so
		 * the repeated calls from getView reuse it. Matches do not overlap because pos jumps past
		 * each hit: "aa" in "aaaa" gives offsets 0 and 2. An empty query yields no matches.
		 */
		boolean findMatches(String query) {
			query = query.toLowerCase();
			if (!query.equals(lastQuery)) {
				this.lastQuery = query;
				matchOffsets = new ArrayList<Integer>();
				queryLength = lastQuery.length();
				if (queryLength > 0) {
					final int qLen = lastQuery.length();
					int pos = 0;
					while (pos < length) {
						final int result = lowerText.indexOf(lastQuery, pos);
						if (result < 0) {
							pos = length;
						} else {
							pos = result + qLen;
							matchOffsets.add(result);
						}
					}
				}
			}
			return matchOffsets.size() > 0;
		}

		/**
		 * Paints every match yellow; the match at index matchOffset gets red text and the rest
		 * black, so -1 makes none red.
		 */
		public SpannableStringBuilder highlight(String query, int matchOffset) {
			findMatches(query);
			final SpannableStringBuilder builder = new SpannableStringBuilder(text);
			for (int i = 0, N = matchOffsets.size(); i < N; i++) {
				final int offset = matchOffsets.get(i);
				builder.setSpan(new BackgroundColorSpan(Color.parseColor("#FFFF00")), offset, offset + queryLength,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(Color.parseColor(i == matchOffset ? "#CD0000" : "#000000")), offset, offset + queryLength,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			return builder;
		}
	}


}

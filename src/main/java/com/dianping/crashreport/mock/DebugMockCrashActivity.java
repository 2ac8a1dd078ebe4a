/*
 * Debug screen that lists failure kinds and, when one is tapped, deliberately triggers it on the
 * UI thread so crash handling can be exercised. onCreate copies exceptionNames into items, wraps
 * them in StringListAdapter and shows them in a ListView built in code. onItemClick maps the
 * tapped row position to one of the trigger methods, and each throw method raises a new exception
 * or error with no message.
 */
package com.dianping.crashreport.mock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.crashreport.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugMockCrashActivity extends Activity implements OnItemClickListener{
	
	/**
	 * Row labels shown in the list, filled in onCreate from exceptionNames.
	 */
	List<String> items = new ArrayList<String>();
	/**
	 * Order matters because onItemClick dispatches by row position: index 0 must stay the null
	 * pointer case, 6 the hang and 7 the native call, so adding or reordering a name without
	 * changing the switch runs the wrong trigger.
	 */
	String[] exceptionNames = new String[]{
			"NullPointerException",
			"IndexOutOfBoundsException",
			"ClassCastException",
			"NoClassDefFoundError",
			"NoSuchFieldError",
			"NoSuchMethodError",
			"ANR Exception",
			"JNI Exception"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		items.addAll(Arrays.asList(exceptionNames));
		ListView listView = new ListView(this);
		// The adapter copies items into its own list, so later changes to items do not reach the
		// screen.
		listView.setAdapter(new StringListAdapter(items));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	public void throwNullPointer() {
		throw new NullPointerException();
	}
	
	public void throwIndexOutOfBounds() {
		throw new IndexOutOfBoundsException();
	}
	
	public void throwClassCast() {
		throw new ClassCastException();
	}
	
	public void throwNoClassDefFound() {
		throw new NoClassDefFoundError();
	}
	
	public void throwNoSuchField() {
		throw new NoSuchFieldError();
	}
	
	public void throwNoSuchMethod() {
		throw new NoSuchMethodError();
	}
	
	public void hangForever() {
		// Spins on the UI thread to provoke an ANR
		while (true) {
			
		}
	}
	
	public void showJniResult() {
		// Touching JNIExceptionUtil runs its static initializer, which loads the native library
		// first; the int returned by the native method is then printed and shown in a long toast.
		int intResult = JNIExceptionUtil.getInstance().getStringFromJNI();
		System.out.println("------>拿到的字符串是: " + intResult);
		Toast.makeText(getApplicationContext(), "------>拿到的字符串是: " + intResult, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 7 match exceptionNames and any other position does nothing; the breaks
		// after cases 0 to 6 are never reached, since those methods always throw or loop forever.
		switch (position) {
		case 0: throwNullPointer();
			break;
		case 1: throwIndexOutOfBounds();
			break;
		case 2: throwClassCast();
			break;
		case 3: throwNoClassDefFound();
			break;
		case 4: throwNoSuchField();
			break;
		case 5: throwNoSuchMethod();
			break;
		case 6: hangForever();
			break;
		case 7: showJniResult();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Inner (non-static) class so getView can reach the activity's getApplicationContext; it keeps
	 * its own copy of the strings given to its constructor.
	 */
	class StringListAdapter extends BaseAdapter {
		
		private List<String> items = new ArrayList<String>();
		
		public StringListAdapter(List<String> strings) {
			items.clear();
			items.addAll(strings);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Inflate only when no recycled row is offered; a recycled row keeps its layout and
			// only gets a new label.
			if (null == convertView)
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.crash_lib_version_item, parent, false);
			((TextView)convertView.findViewById(R.id.debug_lib_version_text)).setText(items.get(position));
			return convertView;
		}
	}
}

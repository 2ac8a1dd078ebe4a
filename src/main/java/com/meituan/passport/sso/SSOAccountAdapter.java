/*
 * Backs a list of SSO accounts: setItems replaces the contents and refreshes the list, and getView
 * shows each account's user name and mobile number. On Android O and newer it also shows the
 * source app's icon, cropped. New rows get their selection marker tinted with the primary color.
 */
package com.meituan.passport.sso;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.utils.Utils;

import java.util.ArrayList;
import java.util.List;

class SSOAccountAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created once in the constructor and never replaced; setItems only clears and refills it.
     */
    private List<SSOInfo> items;

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    SSOAccountAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public SSOInfo getInfo(int position) {
        // Out-of-range positions give null instead of throwing, which getItem passes on.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.passport_dialog_sso, parent, false);
            // The tint is set only when a row is inflated; a recycled row keeps the tint it
            // already had.
            ViewCompat.setBackgroundTintList(convertView.findViewById(R.id.passport_sso_selected), ColorStateList.valueOf(Utils.getPrimaryColor(context)));
        }
        String ssoUserName = items.get(position).getSSOUserName(context);
        Bitmap icon = null;
        // The app icon is looked up only on API 26 or newer; on older devices the icon view is
        // left as it is.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            icon = Utils.getAppIcon(context, items.get(position).packagename);
        }
        // When the user name is empty, the name, phone and icon views are all left unwritten.
        if (!TextUtils.isEmpty(ssoUserName)) {
            TextView tv = (TextView) convertView.findViewById(R.id.passport_sso_name);
            tv.setText(ssoUserName);

            tv = (TextView) convertView.findViewById(R.id.passport_sso_phonenumber);
            tv.setText(items.get(position).mobile);

            if (icon != null) {
                ImageView iv = (ImageView) convertView.findViewById(R.id.passport_sso_icon);
                // The crop takes a fifth of the icon width as its argument, so a 100-pixel icon
                // passes 20.
                iv.setImageBitmap(Utils.cropBitmap(icon, icon.getWidth() / 5, 0));
            }
        }

        return convertView;
    }

    public void setItems(List<SSOInfo> items) {
        // A null or empty argument leaves the list empty, and the view is notified in either case.
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}

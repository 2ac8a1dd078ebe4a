/*
 * Compound view that inflates a country-code label and a phone field and checks the typed digits
 * against a per-country formatter. The code defaults to "86" and is replaced whenever refresh
 * reads a Mobile from the data source; each change also fetches a new formatter. The phone field's
 * validator decides validity and pushes it to every controller added here, and getParam returns
 * the digits without spaces plus the current code.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.country.phonecontroler.PhoneFormatter;
import com.meituan.passport.module.EnableController;
import com.meituan.passport.pojo.Mobile;

/**
 * Phone number input with its country code; valid once the number has all its digits.
 */
public class InputMobileView extends LinearLayout {

    public interface DataSource {
        void setMobile(Mobile mobile);

        Mobile getMobile();
    }

    private final TextView countryCodeView;
    private final PassportEditText phoneView;
    private DataSource dataSource;
    private String countryCode = "86";
    private PhoneFormatter formatter;

    public InputMobileView(Context context) {
        this(context, null);
    }

    public InputMobileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.passport_input_mobile, this, true);
        countryCodeView = (TextView) findViewById(R.id.passport_country_code);
        phoneView = (PassportEditText) findViewById(R.id.passport_mobile_phone);
        // Must run before the validator is set, because the validator reads formatter and
        // setEnableControler evaluates it at once.
        applyCountryCode("86");
        // Valid when the digits exactly fill the formatter's max length, or, for any code other
        // than 86, as soon as one digit is typed; e.g. 5 digits under code 1 are valid whatever
        // the max length.
        phoneView.setEnableControler(editable -> getDigits().length() == formatter.getMaxLength()
                || (!"86".equals(countryCode) && getDigits().length() > 0));
    }

    private void applyCountryCode(String code) {
        // An empty or null code falls back to "86"; a code that does not parse as a number keeps
        // its label text but looks up the formatter for 86.
        countryCode = TextUtils.isEmpty(code) ? "86" : code;
        countryCodeView.setText("+" + countryCode);
        int number = 86;
        try {
            number = Integer.parseInt(countryCode);
        } catch (NumberFormatException ignored) {
        }
        formatter = ServiceManager.getInstance().getMobileFormatter(number);
    }

    private String getDigits() {
        // Spaces are stripped so a formatted number such as "138 0013 8000" counts as 11 digits.
        return phoneView.getParam().replace(" ", "");
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        refresh();
    }

    /**
     * Shows the number the data source holds, if any.
     */
    public void refresh() {
        Mobile mobile = dataSource == null ? null : dataSource.getMobile();
        if (mobile != null) {
            applyCountryCode(mobile.countryCode);
            phoneView.setText(mobile.number);
        }
    }

    public Mobile getParam() {
        return new Mobile(getDigits(), countryCode);
    }

    public void addEnableController(EnableController controller) {
        phoneView.addEnableController(controller);
    }
}

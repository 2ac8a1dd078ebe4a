package com.meituan.android.common.locate;

/** The address a location lies at: its city, district and the rest of it. */
public class AddressResult {
    private final String city;
    private final String district;
    private final String detail;

    public AddressResult(String city, String district, String detail) {
        this.city = city;
        this.district = district;
        this.detail = detail;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getDetail() {
        return detail;
    }
}

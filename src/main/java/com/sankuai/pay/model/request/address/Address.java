/*
 * There are no setters: the constructor sets all nine fields and only getters follow, so an edited
 * address means building a new Address.
 */
package com.sankuai.pay.model.request.address;

import com.sankuai.model.JsonBean;

import java.io.Serializable;

/** A delivery address; an id of 0 is one not saved yet. */
@JsonBean
public class Address implements Serializable {
    private long id;
    private String name;
    private String phoneNumber;
    private String province;
    private String city;
    private String district;
    private String address;
    private String zipcode;
    private boolean defaultChecked;

    /**
     * Each argument is stored as given, with no checks, so nulls and empty strings reach the
     * getters unchanged. Seven adjacent String parameters can be swapped without a compiler error,
     * e.g. city and district, so keep the order.
     */
    public Address(long id, String name, String phoneNumber, String province, String city, String district,
            String address, String zipcode, boolean defaultChecked) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
        this.zipcode = zipcode;
        this.defaultChecked = defaultChecked;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public boolean isDefaultChecked() {
        return defaultChecked;
    }
}

/*
 * Holds the data for statistics reporting: plain id fields with getters and setters, plus two
 * nested beans, one of business values and one of ad data. Only the nested beans implement
 * Parcelable; each writes its fields in a fixed order that its Parcel constructor must read back
 * in that same order.
 */
package com.dianping.picassobox.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class StatisticsModel {
    /**
     * Public, and also reachable through getters; getVallab and setVallab read and write val_lab
     * despite the different spelling.
     */
    public ValLabBean val_lab;
    public ADLabBean ad_lab;

    private String cid;// 渠道
    private String tap_bid;// 点击事件id
    private String view_bid;// 曝光事件id
    private boolean isPresent;//true:appear false:disappear

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTap_bid() {
        return tap_bid;
    }

    public void setTap_bid(String tap_bid) {
        this.tap_bid = tap_bid;
    }

    public ValLabBean getVallab() {
        return val_lab;
    }

    public void setVallab(ValLabBean vallab) {
        this.val_lab = vallab;
    }

    public String getView_bid() {
        return view_bid;
    }

    public void setView_bid(String view_bid) {
        this.view_bid = view_bid;
    }

    /**
     * Reads the outer isPresent, which is separate from ValLabBean's own isPresent field.
     */
    public boolean isIsPresent() {
        return isPresent;
    }

    public ADLabBean getAd_lab() {
        return ad_lab;
    }

    public void setAd_lab(ADLabBean ad_lab) {
        this.ad_lab = ad_lab;
    }

    public void setIsPresent(boolean isPresent) {
        this.isPresent = isPresent;
    }

    /**
     * Business values for one event; every field is a plain string except the three maps and the
     * isPresent flag.
     */
    @Keep
    public static class ValLabBean implements Parcelable {
        /**
         * The three maps are not in the parcel form below, so a bean rebuilt from a Parcel has
         * them null.
         */
        public HashMap<String, String> custom;// 自定义内容
        public HashMap<String, String> val_custom;// 自定义内容
        public HashMap<String, String> abtest;
        public String shopuuid;
        public String channel;
        public String category;

        public String activity_id;
        public String ad_id;
        public String biz_id;
        public String book_id;
        public String book_status;
        public String bu_id;
        public String cat_id;
        public String checkin_id;
        public String cinema_id;
        public String coupon_id;
        public String ctpoi;
        public String deal_id;
        public String dealgroup_id;
        public String duration;
        public String expert_id;
        public String feed_id;
        public String goods_id;
        public String index;
        public String keyword;
        public String maiton_id;
        public String member_card_id;
        public String movie_id;
        public String order_id;
        public String poi_id;
        public String prepay_info;
        public String query_id;
        public String region_id;
        public String review_id;
        public String search_id;
        public String section_index;
        public String select_id;
        public String service_id;
        public String sort_id;
        public String stid;
        public String target_user_id;
        public String title;
        public String topic_id;
        public String trace_id;
        public boolean isPresent;
        public String spu_id;

        /**
         * Empty constructor for callers that fill the public fields directly.
         */
        public ValLabBean() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: 38 strings, the isPresent byte, then
         * four more strings; a new field must go at the same position in both methods or every
         * later value shifts.
         */
        protected ValLabBean(Parcel in) {
            activity_id = in.readString();
            ad_id = in.readString();
            biz_id = in.readString();
            book_id = in.readString();
            book_status = in.readString();
            bu_id = in.readString();
            cat_id = in.readString();
            checkin_id = in.readString();
            cinema_id = in.readString();
            coupon_id = in.readString();
            ctpoi = in.readString();
            deal_id = in.readString();
            dealgroup_id = in.readString();
            duration = in.readString();
            expert_id = in.readString();
            feed_id = in.readString();
            goods_id = in.readString();
            index = in.readString();
            keyword = in.readString();
            maiton_id = in.readString();
            member_card_id = in.readString();
            movie_id = in.readString();
            order_id = in.readString();
            poi_id = in.readString();
            prepay_info = in.readString();
            query_id = in.readString();
            region_id = in.readString();
            review_id = in.readString();
            search_id = in.readString();
            section_index = in.readString();
            select_id = in.readString();
            service_id = in.readString();
            sort_id = in.readString();
            stid = in.readString();
            target_user_id = in.readString();
            title = in.readString();
            topic_id = in.readString();
            trace_id = in.readString();
            // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
            isPresent = in.readByte() != 0;
            shopuuid = in.readString();
            spu_id = in.readString();
            channel = in.readString();
            category = in.readString();
        }

        /**
         * CREATOR is the static field Android's Parcel looks up to rebuild instances of this
         * class.
         */
        public static final Creator<ValLabBean> CREATOR = new Creator<ValLabBean>() {
            @Override
            public ValLabBean createFromParcel(Parcel in) {
                return new ValLabBean(in);
            }

            @Override
            public ValLabBean[] newArray(int size) {
                // Returns an array of nulls of the requested size for Parcel to fill.
                return new ValLabBean[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel writes a null string and reads it back as null, so unset fields survive the
            // round trip.
            dest.writeString(activity_id);
            dest.writeString(ad_id);
            dest.writeString(biz_id);
            dest.writeString(book_id);
            dest.writeString(book_status);
            dest.writeString(bu_id);
            dest.writeString(cat_id);
            dest.writeString(checkin_id);
            dest.writeString(cinema_id);
            dest.writeString(coupon_id);
            dest.writeString(ctpoi);
            dest.writeString(deal_id);
            dest.writeString(dealgroup_id);
            dest.writeString(duration);
            dest.writeString(expert_id);
            dest.writeString(feed_id);
            dest.writeString(goods_id);
            dest.writeString(index);
            dest.writeString(keyword);
            dest.writeString(maiton_id);
            dest.writeString(member_card_id);
            dest.writeString(movie_id);
            dest.writeString(order_id);
            dest.writeString(poi_id);
            dest.writeString(prepay_info);
            dest.writeString(query_id);
            dest.writeString(region_id);
            dest.writeString(review_id);
            dest.writeString(search_id);
            dest.writeString(section_index);
            dest.writeString(select_id);
            dest.writeString(service_id);
            dest.writeString(sort_id);
            dest.writeString(stid);
            dest.writeString(target_user_id);
            dest.writeString(title);
            dest.writeString(topic_id);
            dest.writeString(trace_id);
            // A boolean goes in as one byte, 1 for true and 0 for false.
            dest.writeByte((byte) (isPresent ? 1 : 0));
            // These four follow the flag; their order must match the constructor's final four
            // reads.
            dest.writeString(shopuuid);
            dest.writeString(spu_id);
            dest.writeString(channel);
            dest.writeString(category);
        }
    }

    /**
     * Ad data for an event: feedback text, extra values, and view and click URL lists whose
     * element type is unchecked.
     */
    @Keep
    public static class ADLabBean implements Parcelable {
        public String feedback;
        public HashMap<String, String> extra;
        public ArrayList adviewurl;
        public ArrayList adclickurl;

        public static final Creator<ADLabBean> CREATOR = new Creator<ADLabBean>() {
            @Override
            public ADLabBean createFromParcel(Parcel in) {
                return new ADLabBean(in);
            }

            @Override
            public ADLabBean[] newArray(int size) {
                return new ADLabBean[size];
            }
        };

        public ADLabBean() {
        }

        /**
         * Only feedback is in the parcel form; extra, adviewurl and adclickurl are null on a bean
         * rebuilt from a Parcel.
         */
        protected ADLabBean(Parcel in) {
            feedback = in.readString();

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the single string the Parcel constructor reads.
            dest.writeString(feedback);
        }
    }
}

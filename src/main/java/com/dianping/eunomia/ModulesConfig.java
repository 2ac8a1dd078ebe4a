/*
 * Holds the module configs as KV pairs, plus a config string and a presence flag. It is decoded
 * from a DPObject archive through ARCHIVE_CREATOR and decodeFields, and written to and read from a
 * Parcel for CacheManager storage. Both formats are sequences of tagged fields, and the same
 * numeric tags are used in both.
 */
package com.dianping.eunomia;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decodable;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.KV;
import com.google.gson.annotations.SerializedName;

public class ModulesConfig implements Parcelable, Decodable {
    public static final DecodingFactory<ModulesConfig> ARCHIVE_CREATOR = new DecodingFactory<ModulesConfig>() {
        @Override
        public ModulesConfig[] createArray(int size) {
            return new ModulesConfig[size];
        }

        @Override
        public ModulesConfig create(int type) {
            // A type matching the expected one gives present=true; any other type gives an empty
            // instance with present=false.
            return type == 25237 ? new ModulesConfig() : new ModulesConfig(false);
        }
    };
    public static final Creator<ModulesConfig> CREATOR = new Creator<ModulesConfig>() {
        @Override
        public ModulesConfig[] newArray(int size) {
            return new ModulesConfig[size];
        }

        @Override
        public ModulesConfig createFromParcel(Parcel source) {
            return new ModulesConfig(source);
        }
    };

    @SerializedName("configs")
    public KV[] configs;

    @SerializedName("config")
    public String config;

    @SerializedName("isPresent")
    public boolean present;

    public ModulesConfig() {
        this.present = true;
        this.config = "";
        this.configs = new KV[0];
    }

    @Override
    public void decodeFields(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.nextField();
            if (i > 0) {
                switch (i) {
                    case 2633:
                        this.present = decoder.readBoolean();
                        break;
                    case 6086:
                        this.config = decoder.readString();
                        break;
                    case 59064:
                        this.configs = decoder.readArray(KV.ARCHIVE_CREATOR);
                        break;
                    default:
                        decoder.skipAny();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.present ? 1 : 0);
        parcel.writeInt(6086);
        parcel.writeString(this.config);
        parcel.writeInt(59064);
        parcel.writeTypedArray(this.configs, i);
        parcel.writeInt(-1);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Reads tag and value pairs until -1. This constructor sets no defaults, so a field missing
     * from the parcel stays null or false.
     */
    private ModulesConfig(Parcel in) {
        while (true) {
            int flag = in.readInt();
            if (flag != -1) {
                switch (flag) {
                    case 2633:
                        this.present = in.readInt() == 1;
                        break;
                    case 6086:
                        this.config = in.readString();
                        break;
                    case 59064:
                        this.configs = in.createTypedArray(KV.CREATOR);
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Used by ARCHIVE_CREATOR for unexpected types; the defaults match the public constructor
     * except for present.
     */
    public ModulesConfig(boolean isPresent) {
        this.config = "";
        this.configs = new KV[0];
        this.present = isPresent;
    }
}

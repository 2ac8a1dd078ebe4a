/*
 * Holds one update-check result and converts it between three forms: Gson by the @SerializedName
 * keys, the archive decoder through decodeFields, and Android parcels through writeToParcel and
 * CREATOR. Both binary forms tag every field with the same integer key, for example 15342 for
 * versionCode, so decodeFields, writeToParcel and createFromParcel must share one table, and
 * changing a key in one place alone breaks the round trip. Both constructors fill strings with
 * empty text and numbers and flags with zero or false, so a field the input never sets keeps that
 * default rather than null.
 */
package com.calmeren.mtzp.service.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class UpdateApkInfo extends BasicModel {

  @SerializedName("osLowestVersion")
  public String osLowestVersion;
  @SerializedName("huiduInvite")
  public boolean huiduInvite;
  @SerializedName("versionCode")
  public int versionCode;
  @SerializedName("versionName")
  public String versionName;
  @SerializedName("versionTitle")
  public String versionTitle;
  @SerializedName("versionSuggestion")
  public String versionSuggestion;
  @SerializedName("versionNote")
  public String versionNote;
  @SerializedName("versionImg")
  public String versionImg;
  @SerializedName("url")
  public String url;
  @SerializedName("downloadFileSha1")
  public String downloadFileSha1;
  @SerializedName("updatePopButtonName")
  public String updatePopButtonName;
  @SerializedName("updateDialogShowTime")
  public int updateDialogShowTime;
  // 强制更新
  @SerializedName("forceUpdate")
  public boolean forceUpdate;
  @SerializedName("forceUpdateDesc")
  public String forceUpdateDesc;
  @SerializedName("expiredVersionCode")
  public int expiredVersionCode;

  /**
   * Factory handed to the request in CheckUpdateRequest.a(); createArray and create only delegate
   * to c and d, which hold the logic.
   */
  public static final DecodingFactory<UpdateApkInfo> ARCHIVE_CREATOR = new DecodingFactory<UpdateApkInfo>() {
    @Override
    public UpdateApkInfo[] createArray(int i) {
      return c(i);
    }

    public UpdateApkInfo[] c(int i) {
      return new UpdateApkInfo[i];
    }

    @Override
    public UpdateApkInfo create(int i) {
      return d(i);
    }

    public UpdateApkInfo d(int i) {
      // Only the argument 2327 gives an instance from the no-argument constructor, with a set to
      // true; any other value, say 0, gives new UpdateApkInfo(false), so a starts false.
      return i == 2327 ? new UpdateApkInfo() : new UpdateApkInfo(false);
    }
  };

  /**
   * Rebuilds an instance from a parcel written by writeToParcel, starting from the no-argument
   * defaults so fields the parcel lacks stay empty or zero.
   */
  public static final Parcelable.Creator<UpdateApkInfo> CREATOR = new Parcelable.Creator<UpdateApkInfo>() {
    @Override
    public UpdateApkInfo[] newArray(int size) {
      return new UpdateApkInfo[size];
    }

    @Override
    public UpdateApkInfo createFromParcel(Parcel source) {
      UpdateApkInfo obj = new UpdateApkInfo();
      for (;;) {
        // Each pass reads one key and then the value whose type that key implies; these keys must
        // match the ones writeToParcel writes.
        int i = source.readInt();
        // -1 is the end marker that writeToParcel writes last, and it is the only exit from this
        // loop.
        if (i == -1) {
          break;
        } else {
          switch (i) {
            default:
              // An unlisted key reads no value and moves straight on to the next int.
              continue;

            case 2633:
              // Booleans travel as ints, and only the value 1 reads back as true; 0 or any other
              // number gives false.
              obj.a = source.readInt() == 1;
              continue;

            case 43695:
              obj.osLowestVersion = source.readString();
              continue;

            case 47462:
              obj.huiduInvite = source.readInt() == 1;
              continue;

            case 15342:
              obj.versionCode = source.readInt();
              continue;

            case 63116:
              obj.versionName = source.readString();
              continue;

            case 42276:
              obj.versionTitle = source.readString();
              continue;

            case 7570:
              obj.versionSuggestion = source.readString();
              continue;

            case 15866:
              obj.versionNote = source.readString();
              continue;

            case 27587:
              obj.versionImg = source.readString();
              continue;

            case 50542:
              obj.url = source.readString();
              continue;

            case 59257:
              obj.downloadFileSha1 = source.readString();
              continue;

            case 21430:
              obj.updatePopButtonName = source.readString();
              continue;

            case 3844:
              obj.updateDialogShowTime = source.readInt();
              continue;

            case 29739:
              obj.forceUpdate = source.readInt() == 1;
              continue;

            case 3137:
              obj.forceUpdateDesc = source.readString();
              continue;

            case 48844:
              obj.expiredVersionCode = source.readInt();
              continue;
          }
        }
      }
      return obj;
    }
  };

  /**
   * Sets a to true and every field to empty text, zero or false; the parcel and Gson paths both
   * start from this state.
   */
  public UpdateApkInfo() {
    this.a = true;
    this.osLowestVersion = "";
    this.huiduInvite = false;
    this.versionCode = 0;
    this.versionName = "";
    this.versionTitle = "";
    this.versionSuggestion = "";
    this.versionNote = "";
    this.versionImg = "";
    this.url = "";
    this.downloadFileSha1 = "";
    this.updatePopButtonName = "";
    this.updateDialogShowTime = 0;
    this.forceUpdate = false;
    this.forceUpdateDesc = "";
    this.expiredVersionCode = 0;
  }

  /**
   * Same defaults as the no-argument constructor, except that a takes the given value.
   */
  public UpdateApkInfo(boolean isSuccess) {
    this.a = isSuccess;
    this.osLowestVersion = "";
    this.huiduInvite = false;
    this.versionCode = 0;
    this.versionName = "";
    this.versionTitle = "";
    this.versionSuggestion = "";
    this.versionNote = "";
    this.versionImg = "";
    this.url = "";
    this.downloadFileSha1 = "";
    this.updatePopButtonName = "";
    this.updateDialogShowTime = 0;
    this.forceUpdate = false;
    this.forceUpdateDesc = "";
    this.expiredVersionCode = 0;
  }

  /**
   * Reads key and value pairs until nextField() returns 0 or less. Keys not listed are passed to skipAny() and
   * leave the fields unchanged.
   */
  @Override
  public void decodeFields(Unarchiver unarchiver) throws ArchiveException {
    for (;;) {
      int i = unarchiver.nextField();
      if (i > 0) {
        switch (i) {
          default:
            unarchiver.skipAny();
            break;
          case 2633:
            // A key of 2633 overwrites a, whatever value the constructor gave it.
            this.a = unarchiver.readBoolean();
            break;
          case 43695:
            this.osLowestVersion = unarchiver.readString();
            break;
          case 47462:
            this.huiduInvite = unarchiver.readBoolean();
            break;
          case 15342:
            // If the input has no versionCode key, it stays 0, which cacheUpdateInfo in
            // UpdateManager never treats as newer than the stored version.
            this.versionCode = unarchiver.readInt();
            break;
          case 63116:
            this.versionName = unarchiver.readString();
            break;
          case 42276:
            this.versionTitle = unarchiver.readString();
            break;
          case 7570:
            this.versionSuggestion = unarchiver.readString();
            break;
          case 15866:
            this.versionNote = unarchiver.readString();
            break;
          case 27587:
            this.versionImg = unarchiver.readString();
            break;
          case 50542:
            this.url = unarchiver.readString();
            break;
          case 59257:
            this.downloadFileSha1 = unarchiver.readString();
            break;
          case 21430:
            this.updatePopButtonName = unarchiver.readString();
            break;
          case 3844:
            this.updateDialogShowTime = unarchiver.readInt();
            break;
          case 29739:
            this.forceUpdate = unarchiver.readBoolean();
            break;
          case 3137:
            this.forceUpdateDesc = unarchiver.readString();
            break;
          case 48844:
            this.expiredVersionCode = unarchiver.readInt();
            break;
        }
      } else {
        return;
      }
    }
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Writes each field as its key followed by its value, in a fixed order, and ends with -1;
    // createFromParcel accepts the keys in any order but needs that -1 to stop.
    parcel.writeInt(2633);
    byte b = 1;
    // Booleans are written as 1 or 0 so that createFromParcel can test them with == 1.
    parcel.writeInt(this.a ? 1 : 0);
    parcel.writeInt(43695);
    parcel.writeString(this.osLowestVersion);
    parcel.writeInt(47462);
    parcel.writeInt(this.huiduInvite ? 1 : 0);
    parcel.writeInt(15342);
    parcel.writeInt(this.versionCode);
    parcel.writeInt(63116);
    parcel.writeString(this.versionName);
    parcel.writeInt(42276);
    parcel.writeString(this.versionTitle);
    parcel.writeInt(7570);
    parcel.writeString(this.versionSuggestion);
    parcel.writeInt(15866);
    parcel.writeString(this.versionNote);
    parcel.writeInt(27587);
    parcel.writeString(this.versionImg);
    parcel.writeInt(50542);
    parcel.writeString(this.url);
    parcel.writeInt(59257);
    parcel.writeString(this.downloadFileSha1);
    parcel.writeInt(21430);
    parcel.writeString(this.updatePopButtonName);
    parcel.writeInt(3844);
    parcel.writeInt(this.updateDialogShowTime);
    parcel.writeInt(29739);
    // b holds 1, so this writes 1 for true and 0 for false, like the other flags.
    parcel.writeInt(!this.forceUpdate ? 0 : b);
    parcel.writeInt(3137);
    parcel.writeString(this.forceUpdateDesc);
    parcel.writeInt(48844);
    parcel.writeInt(this.expiredVersionCode);
    // createFromParcel stops only on this -1, so it must stay the last value written.
    parcel.writeInt(-1);
  }
}

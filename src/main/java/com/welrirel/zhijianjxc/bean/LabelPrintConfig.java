/*
 * Holds the settings for printing a label: three int values, a rotation, an optional picture,
 * seven boolean flags, a barcode string and five lists of text entries. Instances move between
 * Android components as a Parcelable, where writeToParcel and the Parcel constructor must keep the
 * same field order. Instances are copied with clone, which gives the copy its own lists. The
 * rotation is a constant of the gprinter LabelCommand.ROTATION enum and crosses the parcel as its
 * name.
 */
package com.welrirel.zhijianjxc.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.gprinter.command.LabelCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签打印设置
 */


public class LabelPrintConfig implements Parcelable {

    public int width = 60;
    public int height = 40;
    public int itemDNESITY = 3;

    public Bitmap pic; // 标签上的图片
    /**
     * Starts at ROTATION_0; writeToParcel calls name() on it, so it must be non-null whenever the
     * config is parceled.
     */
    public LabelCommand.ROTATION textDirection = LabelCommand.ROTATION.ROTATION_0;

    public boolean isShowName = false;
    public boolean isShowModel = true;
    public boolean isShowColor = true;
    public boolean isShowSize = true;
    public boolean isShowMaterial = true;
    public boolean isShowPriceA=false;
    public boolean isShowPriceB=false;
    public String barcode;

    public List<String> printMessage = new ArrayList<>(); // 标签指定打印的数据
    public List<String> showAdditionalInfoList = new ArrayList<>();
    public List<String> checkedAdditionalInfoList = new ArrayList<>();
    public List<String> showCustomAdditionInfoList = new ArrayList<>();
    public List<String> checkedCustomAdditionInfoList = new ArrayList<>();
    /**
     * Leaves every field at its declared default; clone starts from this, so the copy's lists
     * begin empty before the copy loops fill them.
     */
    public LabelPrintConfig() {

    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Parcel reads are positional, so each read must line up with the write at the same position
     * in writeToParcel. The order is three ints, seven flag bytes, the barcode, then five lists,
     * with the checked custom list before the shown one, then textDirection by name. pic is not
     * in the parcel, so a restored copy has pic null.
     */
    protected LabelPrintConfig(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        itemDNESITY = in.readInt();
        isShowName = in.readByte() != 0;
        isShowModel = in.readByte() != 0;
        isShowColor = in.readByte() != 0;
        isShowSize = in.readByte() != 0;
        isShowMaterial = in.readByte() != 0;
        isShowPriceA = in.readByte() != 0;
        isShowPriceB = in.readByte() != 0;
        barcode = in.readString();
        printMessage = in.createStringArrayList();
        showAdditionalInfoList = in.createStringArrayList();
        checkedAdditionalInfoList = in.createStringArrayList();
        checkedCustomAdditionInfoList = in.createStringArrayList();
        showCustomAdditionInfoList = in.createStringArrayList();
        // Enum.valueOf throws IllegalArgumentException if the stored name matches no ROTATION
        // constant, and NullPointerException if the string read is null.
        textDirection = LabelCommand.ROTATION.valueOf(in.readString());
    }

    /**
     * Writes in the order the Parcel constructor reads. A null list is written as a null marker
     * and comes back from createStringArrayList as null rather than empty, which clone's loops
     * would then fail on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(itemDNESITY);
        dest.writeByte((byte) (isShowName ? 1 : 0));
        dest.writeByte((byte) (isShowModel ? 1 : 0));
        dest.writeByte((byte) (isShowColor ? 1 : 0));
        dest.writeByte((byte) (isShowSize ? 1 : 0));
        dest.writeByte((byte) (isShowMaterial ? 1 : 0));
        dest.writeByte((byte) (isShowPriceA ? 1 : 0));
        dest.writeByte((byte) (isShowPriceB ? 1 : 0));
        dest.writeString(barcode);
        dest.writeStringList(printMessage);
        dest.writeStringList(showAdditionalInfoList);
        dest.writeStringList(checkedAdditionalInfoList);
        dest.writeStringList(checkedCustomAdditionInfoList);
        dest.writeStringList(showCustomAdditionInfoList);
        dest.writeString(textDirection.name());
    }


    /**
     * Android looks up this static field by the name CREATOR to rebuild instances;
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<LabelPrintConfig> CREATOR = new Creator<LabelPrintConfig>() {
        @Override
        public LabelPrintConfig createFromParcel(Parcel in) {
            return new LabelPrintConfig(in);
        }

        @Override
        public LabelPrintConfig[] newArray(int size) {
            return new LabelPrintConfig[size];
        }
    };

    /**
     * Builds the copy through the no-arg constructor instead of Object.clone, copying ints, flags,
     * rotation and the barcode reference directly. Each list is copied element by element into the
     * copy's own ArrayList, so adding to or removing from one config's lists leaves the other's
     * unchanged.
     */
    public LabelPrintConfig clone() {
        LabelPrintConfig conf = new LabelPrintConfig();
        conf.width = this.width;
        conf.height = this.height;
        conf.textDirection = this.textDirection;
        conf.isShowName = this.isShowName;
        conf.isShowModel = this.isShowModel;
        conf.isShowColor = this.isShowColor;
        conf.isShowSize = this.isShowSize;
        conf.isShowMaterial = this.isShowMaterial;
        conf.isShowPriceA = this.isShowPriceA;
        conf.isShowPriceB = this.isShowPriceB;
        conf.barcode = this.barcode;
        conf.itemDNESITY = this.itemDNESITY;
        for (String data : printMessage) {
            conf.printMessage.add(data);
        }
        for (String info : showAdditionalInfoList) {
            conf.showAdditionalInfoList.add(info);
        }
        for (String info : checkedAdditionalInfoList) {
            conf.checkedAdditionalInfoList.add(info);
        }
        for (String info : showCustomAdditionInfoList) {
            conf.showCustomAdditionInfoList.add(info);
        }
        for (String info : checkedCustomAdditionInfoList) {
            conf.checkedCustomAdditionInfoList.add(info);
        }
        // The copy's pic comes from Bitmap.createBitmap over the whole source area with a 1:1
        // scale matrix and filtering on; when pic is null the copy keeps pic null.
        Matrix matrix = new Matrix();
        matrix.setScale(1, 1);
        if (pic != null)
            conf.pic = Bitmap.createBitmap(this.pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix, true);
        return conf;
    }
}

/*
 * Holds receipt printing settings: two int values, ten strings, 45 boolean flags and two lists of
 * custom addition entries. The public constructors start from the field initializers and override
 * a few flags from caller arguments. The Parcel constructor instead replaces every field from a
 * parcel written by writeToParcel. Both parcel methods must keep one shared sequence, which
 * differs from field declaration order, so any new field needs a matching write and read at the
 * same position.
 */
package com.welrirel.zhijianjxc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 小票打印设置类
 */

public class ReceiptPrintConfig implements Parcelable {
    /**
     * These declared defaults apply to instances made by the public constructors, except where
     * their arguments override a flag; the Parcel constructor overwrites all of them.
     */
    public int size = 58;
    public int num = 1;
    /**
     * ticketName and orderTitleName default to null while the other strings default to empty;
     * Parcel carries null and empty strings through unchanged, so the distinction survives a round
     * trip.
     */
    public String ticketName = null;
    public String orderTitleName = null;
    public boolean isShowCompanyName = true;
    public boolean isShowProductName = true;
    public boolean isShowProductModel = true;
    public boolean isShowProductColor = true;
    public boolean isShowProductSize = true;
    public boolean isShowProductPrice = true;
    public boolean isShowProductType = true;
    public boolean isShowNumber = true;
    public boolean isShowTruePay = true;
    public boolean isShowDebtAmt = true;
    public boolean isShowTotalDebtAmt = false;
    public boolean isShowSendType = false;
    public boolean isShowDate = true;
    public boolean isShowDepot = true;
    public boolean isShowCustomer = true;
    public boolean isShowCustomerPhone = true;
    public boolean isShowRealName = true;
    public boolean isCheckedErweima1 = false;
    public boolean isCheckedErweima2 = false;
    public boolean isCheckedErweima3 = false;
    public boolean isShowInteral = false;
    public boolean isShowTotalInteral = false;
    public boolean isShowUnit = true;
    public boolean isShowCheckDefaultPrint = true;
    public boolean isShowCheckWChatSharePrint = false;
    public boolean isShowRemark = false;
    public boolean isShowPrintBarcode = false;
    public boolean isShowOrderSn = false;
    public boolean isShowSerialNumber = false;
    public boolean isShowLogisticsNumber = false;
    public boolean isShowDiscount = true;
    public boolean isShowDeductionAmt = true;
    public boolean isShowRebate = true;
    public boolean isShowXiaoji = true;
    public boolean isShowTotalAmount = true;
    public boolean isShowOrderMaker = false;
    public boolean isShowCustomerAddre = false;
    public boolean isShowProductRemark = false;

    public boolean isShowOtherAmt = false;
    public boolean isShowOrderAmt = true;
    public boolean isShowSettlementAccount = false;
    public boolean isShowPicker = false;
    public boolean isShowReviewer = false;
    public boolean isShowDeliveryPerson = false;
    public boolean isShowReceiver = false;
    /**
     * The Parcel constructor replaces these lists with new ones from createStringArrayList, which
     * returns null if a null list was written.
     */
    public List<String> showCustomAdditionInfoList = new ArrayList<>();
    public List<String> checkedCustomAdditionInfoList = new ArrayList<>();
    public String headerString = "";
    public String footerString = "";
    public String ewmname1Str = "";
    public String ewmname2Str = "";
    public String erweimafile1 = "";
    public String erweimafile2 = "";
    public String ewmname3Str = "";
    public String erweimafile3 = "";

    /**
     * The Boolean argument is unboxed by the if, so passing null throws NullPointerException. True
     * sets the flag; false leaves its default of false, so the flag ends equal to the argument.
     */
    public ReceiptPrintConfig(Boolean isShowCheckWChatSharePrint) {

        if(isShowCheckWChatSharePrint){
            this.isShowCheckWChatSharePrint=true;
        }
    }

    /**
     * Each of the three String arguments is compared with "1": exactly "1" turns the matching flag
     * on and any other value, including "0" or "", turns it off. For example ("1", "0", "1") gives
     * color on, size off, unit on. Because equals is called on the argument, a null string throws
     * NullPointerException; all other flags keep their declared defaults.
     */
    public ReceiptPrintConfig(Boolean isShowCheckWChatSharePrint,String isShowProductColor,String isShowProductSize,String isShowUnit) {

        if(isShowCheckWChatSharePrint){
            this.isShowCheckWChatSharePrint=true;
        }
        if(isShowProductColor.equals("1")){
            this.isShowProductColor=true;
        }else {
            this.isShowProductColor=false;
        }

        if(isShowProductSize.equals("1")){
            this.isShowProductSize=true;
        }else {
            this.isShowProductSize=false;
        }

        if(isShowUnit.equals("1")){
            this.isShowUnit=true;
        }else {
            this.isShowUnit=false;
        }
    }


    /**
     * Reads values in exactly the order writeToParcel writes them; a mismatch need not fail
     * outright and can instead assign later values to the wrong fields.
     */
    protected ReceiptPrintConfig(Parcel in) {
        size = in.readInt();
        num = in.readInt();
        ticketName = in.readString();
        orderTitleName = in.readString();
        headerString = in.readString();
        footerString = in.readString();
        ewmname1Str = in.readString();
        ewmname2Str = in.readString();
        ewmname3Str = in.readString();
        erweimafile1 = in.readString();
        erweimafile2 = in.readString();
        erweimafile3 = in.readString();
        // Flag bytes start after the ten strings; any nonzero byte reads as true, matching the 1
        // or 0 written for each boolean.
        isShowCompanyName = in.readByte() != 0;
        isShowProductName = in.readByte() != 0;
        isShowProductModel = in.readByte() != 0;
        isShowProductColor = in.readByte() != 0;
        isShowProductSize = in.readByte() != 0;
        isShowProductPrice = in.readByte() != 0;
        isShowProductType = in.readByte() != 0;
        isShowNumber = in.readByte() != 0;
        isShowTruePay = in.readByte() != 0;
        isShowDebtAmt = in.readByte() != 0;
        isShowTotalDebtAmt = in.readByte() != 0;
        isShowSendType = in.readByte() != 0;
        // The three isCheckedErweima flags and isShowCheckWChatSharePrint sit between
        // isShowSendType and isShowDate here, unlike their declaration order, so the reads must
        // follow writeToParcel.
        isCheckedErweima1 = in.readByte() != 0;
        isCheckedErweima2 = in.readByte() != 0;
        isCheckedErweima3 = in.readByte() != 0;
        // The parcel value is used as is; none of the public constructors' argument handling runs
        // on this path.
        isShowCheckWChatSharePrint = in.readByte() != 0;
        isShowDate = in.readByte() != 0;
        isShowDepot = in.readByte() != 0;
        isShowCustomer = in.readByte() != 0;
        isShowCustomerPhone = in.readByte() != 0;
        isShowRealName = in.readByte() != 0;
        isShowInteral = in.readByte() != 0;
        isShowTotalInteral = in.readByte() != 0;
        isShowUnit = in.readByte() != 0;
        isShowCheckDefaultPrint = in.readByte() != 0;
        isShowRemark = in.readByte() != 0;
        isShowPrintBarcode = in.readByte() != 0;
        isShowOrderSn = in.readByte() != 0;
        isShowSerialNumber = in.readByte() != 0;
        isShowLogisticsNumber = in.readByte() != 0;
        // isShowRebate is read before isShowDiscount to mirror the write order, although the
        // fields are declared the other way round.
        isShowRebate = in.readByte() != 0;
        isShowDiscount = in.readByte() != 0;
        isShowDeductionAmt = in.readByte() != 0;
        isShowXiaoji = in.readByte() != 0;
        isShowTotalAmount = in.readByte() != 0;
        isShowOrderMaker = in.readByte() != 0;
        isShowCustomerAddre = in.readByte() != 0;
        isShowProductRemark = in.readByte() != 0;
        isShowOtherAmt = in.readByte() != 0;
        isShowOrderAmt = in.readByte() != 0;
        isShowSettlementAccount = in.readByte() != 0;
        isShowPicker = in.readByte() != 0;
        isShowReviewer = in.readByte() != 0;
        isShowDeliveryPerson = in.readByte() != 0;
        isShowReceiver = in.readByte() != 0;
        // The two lists come last, shown list first and then checked list.
        showCustomAdditionInfoList = in.createStringArrayList();
        checkedCustomAdditionInfoList = in.createStringArrayList();
    }

    /**
     * The write order defines the parcel layout: two ints, ten strings, 45 flag bytes, then the
     * two custom addition lists. Adding, removing or moving a write shifts every value after it,
     * so the constructor that reads the parcel has to change in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size);
        dest.writeInt(num);
        dest.writeString(ticketName);
        dest.writeString(orderTitleName);
        dest.writeString(headerString);
        dest.writeString(footerString);
        dest.writeString(ewmname1Str);
        dest.writeString(ewmname2Str);
        dest.writeString(ewmname3Str);
        dest.writeString(erweimafile1);
        dest.writeString(erweimafile2);
        dest.writeString(erweimafile3);
        dest.writeByte((byte) (isShowCompanyName ? 1 : 0));
        dest.writeByte((byte) (isShowProductName ? 1 : 0));
        dest.writeByte((byte) (isShowProductModel ? 1 : 0));
        dest.writeByte((byte) (isShowProductColor ? 1 : 0));
        dest.writeByte((byte) (isShowProductSize ? 1 : 0));
        dest.writeByte((byte) (isShowProductPrice ? 1 : 0));
        dest.writeByte((byte) (isShowProductType ? 1 : 0));
        dest.writeByte((byte) (isShowNumber ? 1 : 0));
        dest.writeByte((byte) (isShowTruePay ? 1 : 0));
        dest.writeByte((byte) (isShowDebtAmt ? 1 : 0));
        dest.writeByte((byte) (isShowTotalDebtAmt ? 1 : 0));
        dest.writeByte((byte) (isShowSendType ? 1 : 0));
        dest.writeByte((byte) (isCheckedErweima1 ? 1 : 0));
        dest.writeByte((byte) (isCheckedErweima2 ? 1 : 0));
        dest.writeByte((byte) (isCheckedErweima3 ? 1 : 0));
        // This is flag byte 16 of the 45, right after the three isCheckedErweima flags; its read
        // must sit at the same position.
        dest.writeByte((byte) (isShowCheckWChatSharePrint ? 1 : 0));
        dest.writeByte((byte) (isShowDate ? 1 : 0));
        dest.writeByte((byte) (isShowDepot ? 1 : 0));
        dest.writeByte((byte) (isShowCustomer ? 1 : 0));
        dest.writeByte((byte) (isShowCustomerPhone ? 1 : 0));
        dest.writeByte((byte) (isShowRealName ? 1 : 0));
        dest.writeByte((byte) (isShowInteral ? 1 : 0));
        dest.writeByte((byte) (isShowTotalInteral ? 1 : 0));
        dest.writeByte((byte) (isShowUnit ? 1 : 0));
        dest.writeByte((byte) (isShowCheckDefaultPrint ? 1 : 0));
        dest.writeByte((byte) (isShowRemark ? 1 : 0));
        dest.writeByte((byte) (isShowPrintBarcode ? 1 : 0));
        dest.writeByte((byte) (isShowOrderSn ? 1 : 0));
        dest.writeByte((byte) (isShowSerialNumber ? 1 : 0));
        dest.writeByte((byte) (isShowLogisticsNumber ? 1 : 0));
        dest.writeByte((byte) (isShowRebate ? 1 : 0));
        dest.writeByte((byte) (isShowDiscount ? 1 : 0));
        dest.writeByte((byte) (isShowDeductionAmt ? 1 : 0));
        dest.writeByte((byte) (isShowXiaoji ? 1 : 0));
        dest.writeByte((byte) (isShowTotalAmount ? 1 : 0));
        dest.writeByte((byte) (isShowOrderMaker ? 1 : 0));
        dest.writeByte((byte) (isShowCustomerAddre ? 1 : 0));
        dest.writeByte((byte) (isShowProductRemark ? 1 : 0));
        dest.writeByte((byte) (isShowOtherAmt ? 1 : 0));
        dest.writeByte((byte) (isShowOrderAmt ? 1 : 0));
        dest.writeByte((byte) (isShowSettlementAccount ? 1 : 0));
        dest.writeByte((byte) (isShowPicker ? 1 : 0));
        dest.writeByte((byte) (isShowReviewer ? 1 : 0));
        dest.writeByte((byte) (isShowDeliveryPerson ? 1 : 0));
        // isShowReceiver is the 45th and last flag byte; the lists written next are read back with
        // createStringArrayList, so each must be written with writeStringList to match.
        dest.writeByte((byte) (isShowReceiver ? 1 : 0));
        dest.writeStringList(showCustomAdditionInfoList);
        dest.writeStringList(checkedCustomAdditionInfoList);
    }

    /**
     * Returns 0 because nothing in the parcel is a file descriptor, the only special content
     * Parcelable flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this static CREATOR field; createFromParcel delegates to
     * the protected Parcel constructor and newArray only allocates an array of the given length
     * with null entries.
     */
    public static final Creator<ReceiptPrintConfig> CREATOR = new Creator<ReceiptPrintConfig>() {
        @Override
        public ReceiptPrintConfig createFromParcel(Parcel in) {
            return new ReceiptPrintConfig(in);
        }

        @Override
        public ReceiptPrintConfig[] newArray(int size) {
            return new ReceiptPrintConfig[size];
        }
    };
}

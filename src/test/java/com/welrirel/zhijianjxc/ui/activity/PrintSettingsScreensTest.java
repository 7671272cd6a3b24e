/*
 * Runs the receipt and label print settings screens under Robolectric. Each screen opens with job
 * JSON in intent_data and a print type in intent_print_type. Tests change its spinners and
 * checkboxes, then read what a save tap stored back through PrintConfigUtil. A screen that a tap
 * starts is opened by taking the recorded start intent, passing it through a Parcel and building
 * that activity, so its extras must survive parcelling. Other tests check ReceiptPrintConfig's
 * Parcel round trip, the gallery-then-crop path for a picture slot, and the rules that undo
 * conflicting options.
 */
package com.welrirel.zhijianjxc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gprinter.command.LabelCommand;
import com.welrirel.zhijianjxc.PrintJobs;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.util.factory.LabelPrintContext;
import com.welrirel.zhijianjxc.util.factory.LabelPrintFactory50x80;
import com.welrirel.zhijianjxc.util.print.PrintConfigUtil;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/**
 * The label and receipt print settings screens, opened as MainActivity and the pairing screen
 * open them.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsScreensTest {

    @Before
    public void setUp() throws InterruptedException {
        // Preview and save ignore a click within 500 ms of the last one.
        Thread.sleep(600);
    }

    private static <T extends Activity> T open(Class<T> screen, String data, int printType) {
        Intent intent = new Intent().putExtra("intent_data", data).putExtra("intent_print_type", printType);
        // setup() brings the screen to resumed, so its views and listeners are ready for taps.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the screen that the activity started, with the intent it started it with, written to
     * a Parcel and read back as a device hands it over.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails early if the tap opened a different screen than expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Parcelable extras of app classes need the app's class loader to be read back.
        received.setExtrasClassLoader(screen.getClassLoader());
        parcel.recycle();
        return Robolectric.buildActivity(screen, received).setup().get();
    }

    /** Taps 预览 and returns the left text of the receipt preview that it opens. */
    private static String previewText(Activity screen) {
        screen.findViewById(R.id.textViewPreview).performClick();
        ReceiptPreviewPrintActivity preview = follow(screen, ReceiptPreviewPrintActivity.class);
        return ((TextView) preview.findViewById(R.id.leftTextView)).getText().toString();
    }

    private static void select(Activity activity, int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        // The selection listener runs on the main looper, so the looper is idled before the next
        // step reads or saves anything.
        spinner.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static CheckBox box(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void receiptSettingsAreSaved() {
        PrintReceiptMessageSetActivity screen = open(PrintReceiptMessageSetActivity.class, PrintJobs.RECEIPT, 2);
        // As asserted below, size position 1 is saved as 80 and count position 2 is saved as a num
        // of 3.
        select(screen, R.id.spinnerPrintSize, 1);
        select(screen, R.id.spinnerPrintNumber, 2);
        box(screen, R.id.checkBoxDate).setChecked(false);
        box(screen, R.id.checkOrderSn).setChecked(true);
        screen.findViewById(R.id.textViewSave).performClick();

        ReceiptPrintConfig saved = PrintConfigUtil.getReceiptConfig();
        assertEquals(80, saved.size);
        assertEquals(3, saved.num);
        assertFalse(saved.isShowDate);
        assertTrue(saved.isShowOrderSn);
        // A save tap stores the config and also finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void receiptPreviewIsFormattedForTheSize() {
        PrintReceiptMessageSetActivity screen = open(PrintReceiptMessageSetActivity.class, PrintJobs.RECEIPT, 2);
        select(screen, R.id.spinnerPrintSize, 1);
        String text = previewText(screen);
        assertTrue(text.contains("纯棉T恤"));
        // At the 80 size the preview rule is exactly 47 dashes, with a line break on each side and
        // no run of 48.
        assertTrue(text.contains("\n" + "-".repeat(47) + "\n"));
        assertFalse(text.contains("-".repeat(48)));
    }

    @Test
    public void receiptPreviewShowsTheOrderAt58mm() {
        PrintReceiptMessageSetActivity screen = open(PrintReceiptMessageSetActivity.class, PrintJobs.RECEIPT, 2);
        String text = previewText(screen);
        assertTrue(text.contains("纯棉T恤"));
        // At the default size the total appears; 118 is two items at 59.
        assertTrue(text.contains("实收:￥118"));
    }

    @Test
    public void receiptPreviewOpensAtEverySize() throws InterruptedException {
        // A price with cents: the total of 2 at 1.25 is 2.5.
        PrintReceiptMessageSetActivity screen = open(PrintReceiptMessageSetActivity.class,
                PrintJobs.RECEIPT.replace("\"amt\":59", "\"amt\":1.25"), 2);
        // 58mm, the default, has its own test above.
        for (int position = 1; position < 8; position++) {
            select(screen, R.id.spinnerPrintSize, position);
            // Each preview tap must come more than 500 ms after the last one, or it is ignored.
            Thread.sleep(600);
            String text = previewText(screen);
            // The needle and A4 layouts build no text preview.
            assertEquals("size " + position, position < 5, text.contains("T-101"));
            assertEquals("size " + position, position < 5, text.contains("￥2.5"));
        }
    }

    @Test
    public void receiptConfigComesBackFromAParcelFlagByFlag() throws Exception {
        // Every public boolean is flipped and every public String is set to its own field name, so
        // each field differs from the others and from its default. A field written or read out of
        // order then shows up as a difference between the two JSON forms.
        ReceiptPrintConfig written = new ReceiptPrintConfig(false);
        for (Field field : ReceiptPrintConfig.class.getFields()) {
            if (field.getType() == boolean.class) {
                field.setBoolean(written, !field.getBoolean(written));
            } else if (field.getType() == String.class) {
                field.set(written, field.getName());
            }
        }
        Parcel parcel = Parcel.obtain();
        written.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ReceiptPrintConfig read = ReceiptPrintConfig.CREATOR.createFromParcel(parcel);
        assertEquals(new Gson().toJson(written), new Gson().toJson(read));
    }

    @Test
    public void pickedPictureIsCroppedIntoItsSlot() throws Exception {
        PrintReceiptMessageSetActivity screen = open(PrintReceiptMessageSetActivity.class, PrintJobs.RECEIPT, 2);
        File picked = new File(screen.getCacheDir(), "picked.png");
        // A 900 by 600 PNG is written on the JVM side with ImageIO for the gallery to hand back.
        ImageIO.write(new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB), "png", picked);
        ShadowActivity shadow = shadowOf(screen);
        // Tapping the first picture slot opens the gallery for a result, and the picked file then
        // goes to the crop screen.
        screen.findViewById(R.id.iv_pic1).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with the picture.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        ActivityController<UCropActivity> cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup();
        ShadowActivity cropped = shadowOf(cropper.get());
        // The crop screen's result code and intent are handed back as if it had finished.
        shadow.receiveResult(crop, cropped.getResultCode(), cropped.getResultIntent());

        File slot = new File(screen.getFilesDir(), "erweima1pic");
        Bitmap stored = BitmapFactory.decodeFile(slot.getPath());
        // The 900 by 600 pick ends up stored as a 480 by 480 square in the slot file, and the
        // slot's checkbox turns on.
        assertEquals(480, stored.getWidth());
        assertEquals(480, stored.getHeight());
        assertTrue(box(screen, R.id.checkBoxPic1).isChecked());
        screen.findViewById(R.id.textViewSave).performClick();
        ReceiptPrintConfig saved = PrintConfigUtil.getReceiptConfig();
        assertEquals(slot.getPath(), saved.erweimafile1);
        assertTrue(saved.isCheckedErweima1);
    }

    @Test
    public void receiptRulesKeepTheOptionsConsistent() {
        PrintReceiptMessageSetActivity screen = open(PrintReceiptMessageSetActivity.class, PrintJobs.RECEIPT, 2);
        CheckBox name = box(screen, R.id.checkBoxProductName);
        CheckBox model = box(screen, R.id.checkBoxProductModel);
        // Turning off both name and model is undone on the second, so at least one of them stays
        // on.
        name.setChecked(false);
        model.setChecked(false);
        assertTrue(model.isChecked());

        CheckBox customer = box(screen, R.id.checkBoxCustomer);
        CheckBox totalDebt = box(screen, R.id.checkBoxTotalDebtAmt);
        totalDebt.setChecked(true);
        // With the customer option off, the total-debt option is cleared, and checking it again is
        // undone.
        customer.setChecked(false);
        assertFalse(totalDebt.isChecked());
        totalDebt.setChecked(true);
        assertFalse(totalDebt.isChecked());

        CheckBox share = box(screen, R.id.checkWChatSharePrint);
        share.setChecked(true);
        // Choosing size position 5 turns the share option off, and the save stores a size of 240.
        select(screen, R.id.spinnerPrintSize, 5);
        assertFalse(share.isChecked());
        screen.findViewById(R.id.textViewSave).performClick();
        assertEquals(240, PrintConfigUtil.getReceiptConfig().size);
        assertFalse(PrintConfigUtil.getReceiptConfig().isShowCheckWChatSharePrint);
    }

    @Test
    public void labelSettingsAreSavedAndPickTheLayout() {
        PrintLabelMessageSetActivity screen = open(PrintLabelMessageSetActivity.class, PrintJobs.LABELS, 1);
        // Label size position 1 is saved as 50 wide, 80 high with text rotated 90, and density
        // position 6 as 6.
        select(screen, R.id.spinnerLabelSize, 1);
        select(screen, R.id.spinnerDensity, 6);
        box(screen, R.id.checkBoxProductColor).setChecked(false);
        box(screen, R.id.checkBoxProductName).setChecked(true);
        LinearLayout attributes = screen.findViewById(R.id.layoutAttributes);
        // The first extra attribute checkbox reads as asserted, and once checked it is saved as
        // the first entry of the checked list.
        assertEquals("产地", ((CheckBox) attributes.getChildAt(0)).getText().toString());
        ((CheckBox) attributes.getChildAt(0)).setChecked(true);
        screen.findViewById(R.id.textViewSave).performClick();

        LabelPrintConfig saved = PrintConfigUtil.getLabelConfig();
        assertEquals(50, saved.width);
        assertEquals(80, saved.height);
        assertEquals(LabelCommand.ROTATION.ROTATION_90, saved.textDirection);
        assertEquals(6, saved.itemDNESITY);
        assertFalse(saved.isShowColor);
        assertTrue(saved.isShowName);
        assertEquals("产地", saved.checkedAdditionalInfoList.get(0));
        // buildPrint chooses the layout factory from the saved size, giving the 50x80 factory for
        // this config.
        assertEquals(LabelPrintFactory50x80.class, new LabelPrintContext().buildPrint(screen, saved).getClass());
    }

    @Test
    public void labelPreviewIsABitmapOfTheLabelSize() {
        PrintLabelMessageSetActivity screen = open(PrintLabelMessageSetActivity.class, PrintJobs.LABELS, 1);
        select(screen, R.id.spinnerLabelSize, 9);
        screen.findViewById(R.id.textViewPreview).performClick();

        PreviewPrintActivity preview = follow(screen, PreviewPrintActivity.class);
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.imageView)).getDrawable();
        assertNotNull(drawable);
        // The preview bitmap is 8 pixels per millimetre on each side: size position 9 gives 81 by
        // 50, or 648 by 400 pixels.
        assertEquals(81 * 8, drawable.getBitmap().getWidth());
        assertEquals(50 * 8, drawable.getBitmap().getHeight());
    }

    @Test
    public void labelNameAndModelCannotBothBeOff() {
        PrintLabelMessageSetActivity screen = open(PrintLabelMessageSetActivity.class, PrintJobs.LABELS, 1);
        CheckBox model = box(screen, R.id.checkBoxProductModel);
        // Name starts unchecked, so turning model off is undone to keep one of the two on.
        assertFalse(box(screen, R.id.checkBoxProductName).isChecked());
        model.setChecked(false);
        assertTrue(model.isChecked());
    }
}

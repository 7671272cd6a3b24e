/*
 * Shows a non-cancelable agreement dialog whose body text gets bold, tappable links on the
 * user-agreement and privacy-policy terms. The caller passes a title and content to the
 * constructor and may chain setBtnName and setOnClickListener before showing it. onCreate then
 * inflates the layout and runs initView, which reads those fields, styles the text and wires the
 * buttons. Both buttons dismiss the dialog first and then hand the tapped button view to the one
 * shared listener.
 */
package com.welrirel.zhijianjxc.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welrirel.zhijianjxc.R;

public class AgreementDialog extends Dialog {

    private TextView tv_content;
    private TextView tv_title;
    private TextView tv_dialog_no;
    private TextView tv_dialog_ok;
    private String btn_ok = null;
    private String btn_no = null;
    private View.OnClickListener onClickListener;
    /**
     * Built once from content in the constructor; initView adds its spans to this same builder in
     * place.
     */
    private SpannableStringBuilder strContent;
    private Context context;
    private String title;
    private String content;

    /**
     * A dialog with an empty title and text, which initView can still read.
     */
    public AgreementDialog(Context context){
        this(context, "", "");
    }

    public AgreementDialog(Context context, String title, String content) {
        // The R.style.AgreementDialog theme is applied here, so window styling comes from
        // resources rather than code.
        super(context, R.style.AgreementDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        strContent = new SpannableStringBuilder(content);
    }

    public AgreementDialog setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
    /**
     * Values are read only in initView, so set them before the dialog is first shown; a null or
     * empty name leaves that button's text from the layout.
     */
    public AgreementDialog setBtnName(String btn_ok, String btn_no){
        this.btn_ok = btn_ok;
        this.btn_no = btn_no;
        return this;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agreement_dialog);
        initView();
    }

    private void initView() {
        tv_dialog_ok = findViewById(R.id.tv_dialog_ok);
        tv_dialog_no = findViewById(R.id.tv_dialog_no);
        tv_title = findViewById(R.id.tv_sprint_title);
        tv_content = findViewById(R.id.tv_sprint_content);
        // Without LinkMovementMethod the URLSpans added below would show as links but not react to
        // taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        if (!TextUtils.isEmpty(btn_ok)) {
            tv_dialog_ok.setText(btn_ok);
        }
        if (!TextUtils.isEmpty(btn_no)) {
            tv_dialog_no.setText(btn_no);
        }
        // With both turned off, neither an outside tap nor the back key closes the dialog, so the
        // user leaves it through the buttons' dismiss calls.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before the callback, and the listener gets tv_dialog_ok itself, so
                // one listener can tell the two buttons apart by view or id.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(tv_dialog_ok);
                }
            }
        });
        tv_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(tv_dialog_no);
                }
            }
        });
        // Both link targets come from string resources; tapping a span's text opens its URL.
        URLSpan urlSpan_agreement =  new URLSpan(context.getString(R.string.user_agreement_url));
        URLSpan urlSpan_private = new URLSpan(context.getString(R.string.user_privacy_policy_url));

        // 用户协议
        String userAgreement = context.getString(R.string.user_agreement);
        // Only the last occurrence is linked: at index 10 with length 4, the span covers [10, 14).
        // Content without it (as from the one-argument constructor) gets no link.
        int indexStart = content.lastIndexOf(userAgreement);
        int startLength = userAgreement.length();
        int indexEnd = indexStart+startLength;
        StyleSpan styleSpanAgreement = new StyleSpan(Typeface.BOLD);
        // lastIndexOf gives -1 when the term is missing, and this check keeps setSpan from
        // receiving a negative start.
        if (indexStart >= 0) {
            strContent.setSpan(styleSpanAgreement,indexStart,indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            strContent.setSpan(urlSpan_agreement,indexStart,indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 隐私政策
        String userPrivacy = context.getString(R.string.user_privacy_policy);
        // Same rule as above: only the last occurrence of the privacy policy term gets the span.
        int privateStart = content.lastIndexOf(userPrivacy);
        int privateLength = userPrivacy.length();
        int privateEnd  = privateStart+privateLength;
        StyleSpan styleSpanPrivate = new StyleSpan(Typeface.BOLD);
        if (privateStart >= 0) {
            strContent.setSpan(styleSpanPrivate,privateStart,privateEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            strContent.setSpan(urlSpan_private,privateStart,privateEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // For empty content the text in the layout is left unchanged.
        if (!TextUtils.isEmpty(strContent)) {
            tv_content.setText(strContent);
        }
        // The title is set even when empty, which replaces any title text from the layout.
        tv_title.setText(title);

    }
}

/*
 * Shows a privacy notice dialog whose message contains a tappable policy link, and reports the
 * user's choice through a two-method listener. Touching outside the dialog does not cancel it.
 * getContentId names the layout, and initView wires the two buttons and builds the message text.
 * Each button dismisses the dialog first and then forwards to the listener set by
 * setOnCancelClickListener.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.main.WebViewActivity;

public class PrivacyDialog extends BaseDialog {

    private TextView tv_msg;
    private String msg;
    /**
     * Receives both the cancel and the confirm callback. While it is null, the buttons only
     * dismiss the dialog.
     */
    protected PrivacyDialog.OnClickListener onClickListener;
    private TextView tv_cancel;
    private TextView tv_sure;

    public PrivacyDialog(Context context) {
        super(context);
    }

    public PrivacyDialog(Context context, String msg) {
        super(context);
        this.msg = msg;

    }

    public PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView() {
        setCanceledOnTouchOutside(false);
        tv_msg = findViewById(R.id.tv_msg);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_sure = findViewById(R.id.tv_sure);
        tv_msg.setText(msg);
        // Hides the base dialog's iv_cloce view, so the choice goes through the two buttons.
        iv_cloce.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss runs before the callback, so the listener sees the dialog already
                // closed.
                dismiss();

                if (onClickListener != null) {
                    onClickListener.onCancelClick();
                }
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if (onClickListener != null) {
                    onClickListener.onSureClick();
                }
            }
        });


        SpannableString string = new SpannableString("《FreeMeso隐私权政策》");
        // The span covers the whole bracketed title, from 0 to its length. EXCLUSIVE_EXCLUSIVE
        // stops the text appended right after it from becoming part of the link.
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens WebViewActivity with the policy page address and a page title, passed as
                // the "url" and "title" extras.
                Intent intent = new Intent(mContext.get(), WebViewActivity.class);
                intent.putExtra("url", "https://app.example/agreement/privacy_app.html");
                intent.putExtra("title", "用户隐私协议");
                mContext.get().startActivity(intent);
            }
        }, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the TextView route taps to the ClickableSpan. Without it,
        // tapping the link text would do nothing.
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
        // The message is built as plain text, then the linked title, then the remaining terms.
        // This replaces whatever setText(msg) put there earlier.
        tv_msg.setText("感谢您选择使用FreeMeso APP！我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在您使用我们的产品前，请您务必审慎阅读");
        tv_msg.append(string);
        tv_msg.append("内的所有条款。\n" + "自启动和关联启动说明" + "\n"
                + "1、为确保本应用处于关闭或后台运行状态下可正常接收到客户端推送及后台采集轨迹等的信息，本应用须使用个推SDK服务（com.igexin.sdk）自启动能力，将存在一定频率通过系统发送广播唤醒本应用自启动或关联启动行为,是因实现功能及服务所必要的。" + "\n" + "2、为了保证您在数据采集过程中，app在后台运行时正常采集轨迹等数据，本应用需要使用自启动能力，否则数据采集会出现可能丢失的情况。"
                + "\n" + "尤其是我们对您的个人信息的收集、抱回、使用等规则条款，以及您等用的用户权利等条款啦、约定我们等限制责任、免责条款。如果您对以上协议有任何疑问，您可以通过发送邮件至support@app.example与我们联系。您点击同意并继续对行为便是您已经阅读并同意以上协议对全部内容。如果您同意以上协议内容，请点击'同意并继续'，开始使用我们对产品和服务！");
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());


    }

    public interface OnClickListener {

        void onCancelClick();

        void onSureClick();
    }

    /**
     * Registers the one listener used by both buttons.
     */
    public void setOnCancelClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_privacy;
    }


}

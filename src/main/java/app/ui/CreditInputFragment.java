/*
 * First step of the credit check flow: collects a name, an ID card number and a phone number,
 * checks them locally, then sends them to createCreditQuery. The host must be a
 * CreditDetectActivity, held from onAttach to onDetach. It shows and dismisses the loading dialog,
 * and on a usable response it receives showTwoFragment with the returned order id and money. Input
 * problems and server errors are reported only through toasts.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.util.ToastUtil;

import com.quatatec.credit.activity.CreditDetectActivity;
import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseFragment;
import com.quatatec.credit.info.CreateCreditQueryInfo;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.location.R;

public class CreditInputFragment extends BaseFragment {

    private EditText nameInput;
    private EditText idCardInput;
    private EditText phoneInput;
    private Button nextButton;

    /**
     * Host activity, set in onAttach and cleared in onDetach; used for the loading dialog and for
     * moving to the next step.
     */
    private CreditDetectActivity detectActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if this fragment is attached to any other activity.
        detectActivity = (CreditDetectActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(R.layout.fragment_credit_detect_one,inflater,container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        nameInput = findView(R.id.etName);
        idCardInput = findView(R.id.etIdCard);
        phoneInput = findView(R.id.etPhone);
        nextButton = findView(R.id.btnNext);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = readText(nameInput);
                String idCard = readText(idCardInput);
                String phone = readText(phoneInput);
                // Checks run in this order, and the first failure shows its toast and returns. For
                // example, a valid name with an empty phone shows only the empty-field message.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard) || TextUtils.isEmpty(phone)) {
                    ToastUtil.show("姓名／身份证／手机号不能为空");
                    return;
                } else if (!containsChinese(name)) {
                    ToastUtil.show("请输入正确的姓名");
                    return;
                } else if (idCard.length() != 15 && idCard.length() != 18) {
                    ToastUtil.show("请输入正确的身份证号");
                    return;
                }else if (phone.length() != 11) {
                    ToastUtil.show("请输入正确的手机号");
                    return;
                }

                submitQuery(name, idCard, phone);
            }
        });
    }


    public void submitQuery(final String name,String idCard,String phone) {
        detectActivity.showNonCancelableLoadingDialog();
        // The stored user id preference is sent as the token argument.
        String token = App.getDataStore().getUserIdPref().get();
        ApiClient.getInstance().createCreditQuery(token, name, idCard, phone).execute(detectActivity, new ResponseCallback<CreateCreditQueryInfo>() {


            @Override
            public void onSuccess(CreateCreditQueryInfo data) {
                detectActivity.dismissPopupDialog();
                // A response is rejected if it is null, has no order id, or has money of zero or
                // less. For example, money 0 shows the server-error toast and keeps the user on
                // this step.
                if (data == null || TextUtils.isEmpty(data.orderId) || data.money <= 0) {
                    ToastUtil.show("服务器异常，请稍后再试");
                    return;
                }

                detectActivity.showTwoFragment(data.orderId, data.money);
            }

            @Override
            public void onFailure(BaseResponse response) {
                detectActivity.dismissPopupDialog();
                ToastUtil.show(response.msg);
            }
        });
    }

    /**
     * Text is returned untrimmed, so a field holding only spaces is not empty and passes the empty
     * check.
     */
    private String readText(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Returns true as soon as one character falls in an accepted block. "Tom李" passes, while "Tom"
     * and the empty string return false.
     */
    public boolean containsChinese(String s) {
        boolean isChinese = false;
        char[] c = s.toCharArray();

        for (int i = 0; i < c.length; i++) {
            if (isChineseChar(c[i])) {
                isChinese = true;
                break;
            }
        }
        return isChinese;
    }

    private boolean isChineseChar(char charCode){
        Character.UnicodeBlock block = Character.UnicodeBlock.of(charCode);
        // Any character in these six blocks counts, including general punctuation, so a single
        // such mark makes containsChinese true.
        return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS  //简体/繁体
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION //一般标点符号(较常用)
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION //中文标点符号(全角)
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS); //半角/全角形态
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detectActivity = null;
    }
}

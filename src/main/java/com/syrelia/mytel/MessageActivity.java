/*
 * Runs an SMS verification screen: the send button creates a random six-digit code, texts it to
 * the entered number and remembers both, and the verify button checks the typed number and code
 * against them. The two click handlers share the sentPhoneNumber and sentCode fields, so
 * verification can succeed only after a send in the same activity instance. On a match the
 * activity returns the phone number to its caller and finishes; otherwise it stays open with a
 * failure result set.
 */
package com.syrelia.mytel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Locale;

public class MessageActivity extends Activity {
    private static final String TAG = "MessageActivity";

    private EditText etPhoneNumber;
    private EditText etVerifyCode;
    private Button btnSendCode;
    private Button btnVerify;
    private TextView tvHint;
    /**
     * Both stay null until a send succeeds, so a verify before that always fails because
     * equals(null) is false.
     */
    private String sentPhoneNumber;
    private String sentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Views must be bound first, since setupListeners dereferences the button fields.
        initViews();
        setupListeners();
    }

    private void initViews() {
        etPhoneNumber = findViewById(R.id.et_phone_number);
        etVerifyCode = findViewById(R.id.et_verify_code);
        btnSendCode = findViewById(R.id.btn_send_code);
        btnVerify = findViewById(R.id.btn_verify);
        tvHint = findViewById(R.id.tv_hint);

        tvHint.setText("请输入手机号码进行短信验证");
    }

    private void setupListeners() {
        // 发送验证码按钮点击事件
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = etPhoneNumber.getText().toString().trim();
                if (phoneNumber.isEmpty()) {
                    Toast.makeText(MessageActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 发送验证码
                sendVerifyCode(phoneNumber);
            }
        });

        // 验证按钮点击事件
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = etPhoneNumber.getText().toString().trim();
                String verifyCode = etVerifyCode.getText().toString().trim();

                if (phoneNumber.isEmpty() || verifyCode.isEmpty()) {
                    Toast.makeText(MessageActivity.this, "请输入完整信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 验证逻辑
                verifyCode(phoneNumber, verifyCode);
            }
        });
    }

    private void sendVerifyCode(String phoneNumber) {
        Log.d(TAG, "发送验证码到: " + phoneNumber);
        // 发送短信需要SEND_SMS权限：未授权时先申请，授权后再点发送
        if (checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission this asks for it with request code 1 and returns without
            // sending; a code is generated and sent only on a later tap once the permission is
            // granted.
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 1);
            return;
        }
        // 随机生成6位验证码，以短信发送到该号码，验证时与之比对
        sentCode = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));
        // The code above comes from nextInt(1000000), giving 0 to 999999, padded by %06d, so 4271
        // becomes "004271"; Locale.ROOT keeps the digits ASCII.
        sentPhoneNumber = phoneNumber;
        SmsManager.getDefault().sendTextMessage(phoneNumber, null, "验证码：" + sentCode, null, null);
        Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();

        // 禁用发送按钮，防止重复发送
        btnSendCode.setEnabled(false);
        btnSendCode.setText("已发送");
    }

    private void verifyCode(String phoneNumber, String verifyCode) {
        Log.d(TAG, "验证手机号: " + phoneNumber + ", 验证码: " + verifyCode);

        // 验证码须与发送到该号码的验证码一致
        if (verifyCode.equals(sentCode) && phoneNumber.equals(sentPhoneNumber)) {
            // Reached only when both the code and the number match, so a code sent to one number
            // cannot verify a different number typed afterwards.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", phoneNumber);
            // 1 is the same value as Activity.RESULT_FIRST_USER, so callers must test for 1 and 2
            // rather than RESULT_OK.
            setResult(1, resultIntent); // 成功返回码为1
            Toast.makeText(this, "验证成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setResult(2); // 失败返回码为2
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
        }
    }
}

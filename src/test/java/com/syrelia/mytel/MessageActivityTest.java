/*
 * Drives the SMS code screen through one session. An empty number is refused. A wrong code sets
 * result 2 and keeps the screen open. Sending waits for the SEND_SMS permission. The code taken
 * from the sent SMS then passes only with the number it went to, which sets result 1 with that
 * number and closes the screen.
 */
package com.syrelia.mytel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void smsCodeScreenSendsAndVerifies() {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        EditText phone = screen.findViewById(R.id.et_phone_number);
        EditText code = screen.findViewById(R.id.et_verify_code);
        Button send = screen.findViewById(R.id.btn_send_code);

        send.performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Nothing was sent, so the button stays pressable.
        assertTrue(send.isEnabled());

        phone.setText("13800000000");
        code.setText("123456");
        screen.findViewById(R.id.btn_verify).performClick();
        // Result code 2 marks a failed check while the screen stays open for another try.
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        send.performClick();
        // Without SEND_SMS granted, the click neither sends nor disables the button.
        assertTrue(send.isEnabled());
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        send.performClick();
        assertFalse(send.isEnabled());
        assertEquals("已发送", send.getText().toString());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13800000000", sms.getDestinationAddress());
        // Removing every non-digit recovers the code from the message, whatever wording surrounds
        // it.
        String sent = sms.getText().replaceAll("\\D", "");

        // A code with an extra leading digit fails, so the whole entry must match, not just
        // contain the code.
        code.setText("1" + sent);
        screen.findViewById(R.id.btn_verify).performClick();
        assertEquals(2, shadowOf(screen).getResultCode());
        // The right code with another number also fails: the code is tied to the number it was
        // sent to.
        phone.setText("13900000000");
        code.setText(sent);
        screen.findViewById(R.id.btn_verify).performClick();
        assertEquals(2, shadowOf(screen).getResultCode());

        phone.setText("13800000000");
        screen.findViewById(R.id.btn_verify).performClick();
        // Result code 1 is success; the verified number comes back under "result".
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("13800000000", shadowOf(screen).getResultIntent().getStringExtra("result"));
        assertTrue(screen.isFinishing());
    }
}

package com.soldanix.zapbuddy.Verification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.soldanix.zapbuddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerificationCodeActivityTest {

    @Test
    public void aMistypedFourDigitCodeIsReportedAsWrongNotAsUnsent() {
        // A Pakistani number, as PhoneNumberActivity hands it on: the four-digit code goes by SMS.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class)
                .putExtra("PhoneNumber", "3001234567").putExtra("PhoneCode", "92");
        VerificationCodeActivity screen = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("<#> Your OTP is: "));

        for (int id : new int[]{R.id.etDigit1, R.id.etDigit2, R.id.etDigit3, R.id.etDigit4}) {
            ((EditText) screen.findViewById(id)).setText("x");
        }
        screen.findViewById(R.id.btnContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.showedToast("Wrong code"));
        assertFalse(ShadowToast.showedToast(screen.getString(R.string.sms_verification_fire_base_quota_full)));
    }
}

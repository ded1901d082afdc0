package stubfingerprint

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * STAND-IN for the phone's fingerprint sensor, used only by tests: a Robolectric shadow of the
 * framework BiometricPrompt (the one androidx.biometric shows on API 28+). It keeps the prompt the
 * app opened, and touch() answers it as the system does for a recognised finger: success carrying
 * the same CryptoObject the app passed in. (Robolectric's own ShadowBiometricPrompt answers with
 * no CryptoObject, so the confirmed cipher would be lost.) Tests name it in @Config(shadows = …)
 * and make a sensor present with ShadowBiometricManager.setCanAuthenticate(true).
 */
@Implements(BiometricPrompt::class, minSdk = 28)
class FingerSensor {

    @Implementation
    protected fun authenticate(
        crypto: BiometricPrompt.CryptoObject,
        cancel: CancellationSignal,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) {
        shown = Shown(crypto, executor, callback)
        cancel.setOnCancelListener { shown = null }
    }

    private class Shown(
        val crypto: BiometricPrompt.CryptoObject,
        val executor: Executor,
        val callback: BiometricPrompt.AuthenticationCallback,
    )

    companion object {
        @Volatile private var shown: Shown? = null

        /** A prompt is waiting for a finger. */
        fun waiting() = shown != null

        /** A recognised finger: the open prompt succeeds with its CryptoObject. */
        fun touch() {
            val s = checkNotNull(shown) { "no fingerprint prompt is shown" }
            shown = null
            s.executor.execute {
                s.callback.onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult(s.crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
                )
            }
        }
    }
}

package kz.evberel.shop.ui.common

import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import javax.crypto.Cipher
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Ответ биометрии: подтверждённый cipher, отмена пользователем или ошибка с текстом. */
sealed class Biometry {
    data class Ok(val cipher: Cipher?) : Biometry()
    data object Cancelled : Biometry()
    data class Failed(val message: String) : Biometry()
}

/** Спросить отпечаток; cipher открывается только подтверждением (CryptoObject). */
suspend fun askBiometry(activity: FragmentActivity, title: String, subtitle: String, cipher: Cipher): Biometry =
    suspendCancellableCoroutine { cont ->
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    cont.resume(Biometry.Ok(result.cryptoObject?.cipher))
                }

                // A finger that was not recognised keeps the prompt open; only its end answers.
                override fun onAuthenticationError(code: Int, message: CharSequence) {
                    cont.resume(
                        if (code == BiometricPrompt.ERROR_USER_CANCELED || code == BiometricPrompt.ERROR_NEGATIVE_BUTTON ||
                            code == BiometricPrompt.ERROR_CANCELED) Biometry.Cancelled
                        else Biometry.Failed(message.toString())
                    )
                }
            })
        cont.invokeOnCancellation { prompt.cancelAuthentication() }
        prompt.authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButtonText("Отмена")
                .setAllowedAuthenticators(BIOMETRIC_STRONG)
                .build(),
            BiometricPrompt.CryptoObject(cipher),
        )
    }

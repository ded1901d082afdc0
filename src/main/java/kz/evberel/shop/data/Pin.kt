/*
 * Keeps an auth token in the preferences DataStore, encrypted with AES-GCM under a key derived
 * from the PIN and a random salt, and counts failed PIN attempts. set stores the ciphertext, salt,
 * IV and version, and clears the counter and lockout. open decrypts with those same values, then
 * either counts a failure or clears the counters. open does not check the lockout itself, so the
 * lockout only holds if callers consult blockedFor first.
 */
package kz.evberel.shop.data

import android.content.Context
import android.util.Base64
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Хранилище PIN-кода: authToken шифруется AES-GCM ключом из PBKDF2(pin, salt).
 * Счётчик попыток (5) и блокировка (15 мин) — здесь же.
 */
class Pin(private val context: Context) {

    suspend fun exists(): Boolean =
        context.dataStore.data.first()[blob] != null

    /**
     * Returns the seconds left in the lockout, rounded down: a deadline 90 500 ms ahead gives 90,
     * and a past or absent deadline gives 0.
     */
    suspend fun blockedFor(): Long {
        val until = context.dataStore.data.first()[blocked] ?: 0L
        return ((until - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
    }

    suspend fun set(pin: String, token: String) {
        // A fresh salt on each call means the same PIN yields a different key every time it is
        // set.
        val saltBytes = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }
        val key = derive(pin, saltBytes)
        val cipher = Cipher.getInstance(TRANSFORM)
        // No IV is passed, so the cipher generates one; it is read from cipher.iv below and must
        // be stored, or open cannot decrypt.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val encrypted = cipher.doFinal(token.toByteArray())
        context.dataStore.edit {
            it[blob] = Base64.encodeToString(encrypted, Base64.NO_WRAP)
            it[salt] = Base64.encodeToString(saltBytes, Base64.NO_WRAP)
            it[nonce] = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
            it[version] = VERSION
            it.remove(tries)
            it.remove(blocked)
            it.remove(stringPreferencesKey("device_token"))    // прежний device_token больше не хранится
        }
    }

    suspend fun open(pin: String): String {
        val prefs = context.dataStore.data.first()
        // If any stored value is missing, this returns "" before the edit, so no attempt is
        // counted.
        val encrypted = prefs[blob] ?: return ""
        val saltBytes = prefs[salt] ?: return ""
        val nonceBytes = prefs[nonce] ?: return ""
        // Any failure, such as a wrong PIN failing the GCM tag check or malformed Base64, becomes
        // "", which the edit below counts as a wrong attempt.
        val token = runCatching {
            // Entries saved without a version are treated as version 1.
            val key = derive(pin, Base64.decode(saltBytes, Base64.NO_WRAP), prefs[version] ?: 1)
            val cipher = Cipher.getInstance(TRANSFORM)
            cipher.init(
                Cipher.DECRYPT_MODE,
                key,
                GCMParameterSpec(TAG_BITS, Base64.decode(nonceBytes, Base64.NO_WRAP)),
            )
            String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)))
        }.getOrNull() ?: ""

        context.dataStore.edit {
            if (token.isEmpty()) {
                val n = (it[tries] ?: 0) + 1
                it[tries] = n
                // On the fifth consecutive failure, the lockout is set 15 minutes ahead and the
                // counter restarts at 0, so left() reports 5 during the lockout.
                if (n >= MAX_TRIES) {
                    it[blocked] = System.currentTimeMillis() + BLOCK_MINUTES * 60_000L
                    it[tries] = 0
                }
            } else {
                it.remove(tries)
                it.remove(blocked)
            }
        }
        return token
    }

    /**
     * After 2 failed attempts this returns 3.
     */
    suspend fun left(): Int = MAX_TRIES - (context.dataStore.data.first()[tries] ?: 0)

    suspend fun forget() {
        context.dataStore.edit {
            it.remove(blob)
            it.remove(salt)
            it.remove(nonce)
            it.remove(version)
            it.remove(tries)
            it.remove(blocked)
        }
    }

    /**
     * Derivation runs on Dispatchers.Default because the 200 000 rounds are CPU-bound; made is the
     * version the stored data was written with.
     */
    private suspend fun derive(pin: String, saltBytes: ByteArray, made: Int = VERSION): SecretKeySpec =
        withContext(Dispatchers.Default) {
            val hash = Pbkdf2.derive(pin.toCharArray(), saltBytes, roundsOf(made), KEY_BITS)
            SecretKeySpec(hash, "AES")
        }

    /**
     * These are the names on disk; renaming one leaves existing stored data unreadable.
     */
    private val blob = stringPreferencesKey("pin_token")
    private val salt = stringPreferencesKey("pin_salt")
    private val nonce = stringPreferencesKey("pin_iv")
    private val tries = intPreferencesKey("pin_tries")
    private val blocked = longPreferencesKey("pin_blocked_until")
    private val version = intPreferencesKey("pin_ver")

    companion object {
        const val LENGTH = 4

        const val MAX_TRIES = 5
        const val BLOCK_MINUTES = 15

        private const val TRANSFORM = "AES/GCM/NoPadding"
        private const val VERSION = 1
        private const val SALT_BYTES = 16
        private const val TAG_BITS = 128
        private const val KEY_BITS = 256
        // Число раундов PBKDF2 — защита от перебора PIN; одинаково для всех версий.
        private const val ROUNDS = 200_000
        // Ignores made and returns the same count for every version.
        fun roundsOf(made: Int) = ROUNDS
    }
}

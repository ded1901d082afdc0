package kz.evberel.shop.data

import java.nio.CharBuffer
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor
import kotlin.text.Charsets

/**
 * PBKDF2 HMAC-SHA256. Основной путь — SecretKeyFactory("PBKDF2WithHmacSHA256").
 * Если алгоритма нет, работает [own] — эквивалент через Mac("HmacSHA256").
 */
internal object Pbkdf2 {

    fun derive(password: CharArray, salt: ByteArray, rounds: Int, keyBits: Int): ByteArray = try {
        SecretKeyFactory.getInstance(ALGORITHM)
            .generateSecret(PBEKeySpec(password, salt, rounds, keyBits))
            .encoded
    } catch (_: NoSuchAlgorithmException) {
        // The fallback takes a length in bytes, so 256 bits become 32 bytes.
        own(password, salt, rounds, keyBits / 8)
    }

    // Свой PBKDF2 на HmacSHA256 — запасной путь, когда SecretKeyFactory не знает алгоритма.
    internal fun own(password: CharArray, salt: ByteArray, rounds: Int, length: Int): ByteArray {
        val mac = Mac.getInstance(HMAC)
        mac.init(SecretKeySpec(bytes(password), HMAC))
        val blockLength = mac.macLength
        // Сколько блоков нужно, столько и пройдём — последний блок обрежем до length.
        val out = ByteArray(length)
        var generated = 0
        var block = 1
        // A length of 0 returns an empty array without computing any MAC.
        while (generated < length) {
            // U_1 = PRF(P, salt || INT(block))
            val chunk = ByteArray(blockLength)
            mac.update(salt)
            // The block index is 4 bytes, big-endian, and starts at 1.
            mac.update(byteArrayOf(
                (block ushr 24).toByte(), (block ushr 16).toByte(),
                (block ushr 8).toByte(), block.toByte(),
            ))
            // doFinal resets the Mac, so the next update starts a new HMAC under the same key.
            mac.doFinal(chunk, 0)
            // This is a copy because chunk is overwritten every round. With rounds of 1 or less
            // the loop is empty and the result is U_1.
            val acc = chunk.copyOf()
            // U_i = PRF(P, U_(i-1)); складываем по модулю 2 в acc, там остаётся результат
            for (round in 2..rounds) {
                mac.update(chunk)
                mac.doFinal(chunk, 0)
                for (i in acc.indices) acc[i] = (acc[i] xor chunk[i])
            }
            // Only the last block is cut. For 40 bytes from 32-byte blocks, block 1 gives 32 bytes
            // and block 2 gives 8.
            val take = minOf(blockLength, length - generated)
            acc.copyInto(out, generated, 0, take)
            generated += take
            block++
        }
        return out
    }

    // Пароль в байты UTF-8 для ключа HMAC.
    private fun bytes(password: CharArray): ByteArray {
        val buffer = Charsets.UTF_8.encode(CharBuffer.wrap(password))
        // Only the remaining bytes are copied, because the encoder's backing array can be longer
        // than its content.
        return ByteArray(buffer.remaining()).also { buffer.get(it) }
    }

    private const val ALGORITHM = "PBKDF2WithHmacSHA256"
    private const val HMAC = "HmacSHA256"
}

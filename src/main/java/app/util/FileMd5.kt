/*
 * Computes a file's MD5 by streaming it through a MessageDigest in 1024-byte chunks and returns
 * the digest as lowercase hex. Any exception, such as a missing file, produces an empty string.
 */
package app.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

fun File.md5(): String {
    var fis: FileInputStream? = null
    try {
        val digest = MessageDigest.getInstance("MD5")
        fis = FileInputStream(this@md5)
        val buffer = ByteArray(1024)
        var length = fis.read(buffer)
        // read returns -1 at end of file, which ends the loop.
        while (length > 0) {
            digest.update(buffer, 0, length)
            length = fis.read(buffer)
        }
        val md5 = digest.digest()
        val result = StringBuilder()
        md5.forEach { b ->
            val temp = (b.toInt() and 0xff).toString(16)
            // Pads single-digit bytes, so 0x0a becomes "0a" and the result is always 32
            // characters.
            if (temp.length < 2) {
                result.append(0)
            }
            result.append(temp)
        }
        return result.toString()
    } catch (e: Exception) {
        return ""
    } finally {
        // Closing in finally releases the stream on both the success and the failure path.
        try {
            fis?.close()
        } catch (e: Exception) {
        }
    }
}

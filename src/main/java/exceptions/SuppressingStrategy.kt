/*
 * Records and reads suppressed exceptions. It uses Throwable's built-in suppression list when the
 * runtime level is high enough and the parent class's methods otherwise. The level is read once,
 * through reflection on the platform's SDK value.
 */
package exceptions

import j8.l_2

internal open class SuppressingStrategy : l_2() {

    /**
     * 添加抑制异常
     *
     * @param cause       主异常
     * @param exception   要抑制的异常
     */
    override fun a(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            // Android 4.4 以下的替代方案
            super.a(cause, exception)
        }
    }

    /**
     * 获取被抑制的异常列表
     *
     * @param exception   要获取的异常
     */
    override fun d(exception: Throwable): List<Throwable> {
        if (isSdkAtLeast(19)) {
            return exception.suppressed.toList()
        } else {
            // Android 4.4 以下的替代方案
            return super.d(exception)
        }
    }

    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        // An unknown level counts as high enough, so off the platform, where sdkInt is null, the
        // built-in list is always used.
        return sdkInt == null || sdkInt >= version
    }

    private object SdkVersion {
        // 通过反射获取 Android SDK 版本，不在 Android 上时为 null
        @JvmField
        val sdkInt = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}

package app.util

import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

object ViewModelTypes {
    /**
     * The ViewModel class an activity or fragment names as type argument of its nearest generic superclass, e.g.
     * LocalAlbumViewModel for AlbumFragment : AlbumPageFragment<LocalAlbumViewModel>.
     */
    @Suppress("UNCHECKED_CAST")
    fun <VM : ViewModel> getVmClazz(owner: Any): Class<VM> {
        var clazz: Class<*>? = owner.javaClass
        while (clazz != null) {
            val type = clazz.genericSuperclass
            if (type is ParameterizedType) {
                type.actualTypeArguments.forEach {
                    if (it is Class<*> && ViewModel::class.java.isAssignableFrom(it)) return it as Class<VM>
                }
            }
            clazz = clazz.superclass
        }
        throw IllegalArgumentException("${owner.javaClass.name} names no ViewModel type")
    }
}

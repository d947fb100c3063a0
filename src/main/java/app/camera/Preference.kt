package app.camera

open class Preference(
    var title: String = "",
    var key: String = "",

    var uiType: Int = UiType.uiText.code
) {
    // Callback invoked by notifyChange
    open var listener: OnChangeListener? = null

    open var summary: String = ""

    /**
     * New instances start with enabled false and active false, while visible starts true.
     */
    open var enabled:Boolean=false

    var isActive:Boolean=false

    var visible:Boolean=true

    var hint:String=""

    open fun onBind() {

    }

    // Marks this preference as active
    fun activate(){
        isActive=true
    }

    open fun onUnbind(){

    }

    // Marks this preference as inactive
    fun deactivate(){
        isActive=false
    }

    open val extraInfo:String
        get() = ""


    /**
     * Passes this preference to the listener, if one is set.
     */
    open fun notifyChange(
        shouldPersist: Boolean = false,
        callback: ShutterCallback? = null
    ) {
        // This is a no-op without a listener; shouldPersist and callback reach it unchanged.
        listener?.onChanged(this, shouldPersist, callback)
    }

    interface OnChangeListener {
        fun onChanged(
            preference: Preference,
            shouldPersist: Boolean,
            callback: ShutterCallback?
        )
    }

    /**
     * Hands this preference to the view delegate.
     */
    open fun bindView(viewDelegate: PreferenceHolder) {
        viewDelegate.bindItem(this)
    }


    /**
     * Hands this preference to the view delegate; the position is not used.
     */
    open fun bindViewAt(viewDelegate: PreferenceHolder, position: Int) {
        viewDelegate.bindItem(this)
    }


    /**
     * enabled, active, visible and hint are left out of this string.
     */
    override fun toString(): String {
        return "Preference(title='$title', key='$key', uiType=$uiType, summary='$summary')"
    }


}

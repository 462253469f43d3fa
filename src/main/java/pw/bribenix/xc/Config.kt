package pw.bribenix.xc

class Config {

    companion object {

        val _mwurl = "http://panel.example:25461"
        var mwurl = ""
        var settings_url = ""
        var parentcode: String = "1234"
        val splashscreen = true
        var autostart: Boolean = false
        val preferPlayer = 0
        var autoplay: Boolean = false
        private var show_menu_desc: Boolean = true
        val channel_logo = R.drawable.no_signal_logo
        var ext = "ts"
        /**
         * Scale of the centred carousel tile; 1 draws it at full size.
         */
        val BIG_SCALE = 1f

        /**
         * The middleware URL when the settings file gives none. Renamed on the JVM, where _mwurl's
         * getter already has this name.
         */
        @JvmName("mwurlFallback")
        fun get_mwurl() = _mwurl

    }
}

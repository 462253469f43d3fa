package pw.bribenix.xc

import android.os.Bundle

class Main_EPG : ActivityTemplate() {

    /**
     * Unlike MainMenuActivity, sets its layout directly rather than through res_layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(tv.hensoft.magprotv.R.layout.activity_main__epg)
    }

}

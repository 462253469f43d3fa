package pw.bribenix.xc

import android.os.Bundle

class Main_EPG : ActivityTemplate() {

    /**
     * Like MainMenuActivity, sets its layout through res_layout, which ActivityTemplate reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        res_layout = R.layout.activity_main__epg
        super.onCreate(savedInstanceState)
    }

}

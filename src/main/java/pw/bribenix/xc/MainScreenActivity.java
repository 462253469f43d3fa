/*
 * Shows the home menu, with four image buttons that open the TV, video club, radio and account
 * screens. onCreate sets the layout before the base class's onCreate and wires a shared focus
 * listener that swaps each button's background. It also records MAIN as the current app and gives
 * the TV button initial focus for remote navigation. Back does not leave the screen; it opens the
 * context menu registered on the logo.
 */
package pw.bribenix.xc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class MainScreenActivity extends ActivityTemplate {

    ImageButton mainMenuTVBtn;
    ImageButton mainMenuVodBtn;
    ImageButton mainMenuRadioBtn;
    ImageButton mainMenuSupportBtn;
    ImageView mainLogo;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place when the base class's onCreate runs.
        res_layout = R.layout.activity_main;
        super.onCreate(savedInstanceState);
        mainMenuTVBtn = findViewById(R.id.mainMenuTVBtn);
        mainMenuVodBtn = findViewById(R.id.mainMenuVideoClubBtn);
        mainMenuRadioBtn = findViewById(R.id.mainMenuRadioBtn);
        mainMenuSupportBtn = findViewById(R.id.mainMenuSupportBtn);
        mainLogo = findViewById(R.id.mainLogo);

        mainMenuTVBtn.setOnFocusChangeListener(onFocusListener);
        mainMenuVodBtn.setOnFocusChangeListener(onFocusListener);
        mainMenuRadioBtn.setOnFocusChangeListener(onFocusListener);
        mainMenuSupportBtn.setOnFocusChangeListener(onFocusListener);
        // Stores "MAIN" under the APP preference each time this screen is created.
        GlobalVars.setCurApp(mContext, GlobalVars.localApps.MAIN);
        registerForContextMenu(mainLogo);
        // Initial focus lets a remote's D-pad start on the first entry without a touch.
        mainMenuTVBtn.requestFocus();
        mainMenuTVBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launched activity stacks on top of this one, which is not finished, so Back
                // in the child screen returns here.
                intent = new Intent(mContext, TVActivitySTB.class);
                startActivity(intent);
            }
        });

        mainMenuVodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, VideoActivitySTB.class);
                startActivity(intent);
            }
        });

        mainMenuRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, RadioActivity.class);
                startActivity(intent);
            }
        });

        mainMenuSupportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, AccountInfoActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Replaces the default finish-on-back with the logo's context menu, registered in onCreate.
     */
    @Override
    public void onBackPressed() {
        openContextMenu(mainLogo);
    }

    /**
     * This is a field initializer, so the listener exists before onCreate runs and can be shared
     * by all four buttons.
     */
    View.OnFocusChangeListener onFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.setBackgroundResource(R.drawable.main_item_selected);
            } else {
                v.setBackgroundResource(R.drawable.menu_unselected);
            }
        }

    };
}

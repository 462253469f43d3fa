/*
 * Signs the user in and opens the main menu. onCreate ensures a persistent device ID, then either
 * restores saved credentials and logs in straight away, or animates the logo and fades in the
 * empty form. checkLogin sends the credentials through an asynchronous GET whose URL is built by
 * XCApi and passes the reply to XCApi.logOn. On "OK" it saves the credentials and settings to
 * shared preferences before starting the next activity; any other result is shown as a toast.
 * Touch and D-pad events record in the "isSTB" preference whether the device is driven by touch or
 * by remote.
 */
package pw.bribenix.xc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.UUID;

import pw.bribenix.xc.helpers.AsyncResponse;
import pw.bribenix.xc.helpers.HttpGetRequest;
import pw.bribenix.xc.helpers.XCApi;

public class LoginActivity extends AppCompatActivity {

    private Context mContext;
    private XCApi tvapi;
    private Intent intent;
    private Class intentClass;
    /**
     * Tracks which way the next F9 press toggles the soft keyboard; true means the next press
     * shows it.
     */
    private boolean hideKB = true;
    private ImageView logoView;
    private EditText mLogin;
    private EditText mPass;
    private Button login_btn;
    private LinearLayout login_pass_form;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        tvapi = new XCApi(mContext);
        // The ID is generated once and stored, so the same UUID is reused on every later launch.
        // The static copy lets other classes read it without a Context.
        if (GlobalVars.getString(mContext, "DeviceID").length() < 1) {
            GlobalVars.setPref(mContext, "DeviceID", UUID.randomUUID().toString());
        }
        GlobalVars.myDeviceID = GlobalVars.getString(mContext, "DeviceID");

        mLogin = findViewById(R.id.login);
        mPass = findViewById(R.id.password);
        login_btn = findViewById(R.id.login_sign_in_button);
        login_btn.setFocusable(true);
        login_btn.setEnabled(true);
        login_btn.setSelected(false);
        logoView = findViewById(R.id.login_logo);
        login_pass_form = findViewById(R.id.login_pass_form);
        // Overwrites the PLAYER preference on every launch, whatever value was stored before.
        GlobalVars.setPref(mContext, "PLAYER", 2);
        GlobalVars.adult_enable = GlobalVars.getBoolean(mContext, "Adult");
        // SAVESETTINGS is set only after a successful login, so a returning user skips the form
        // and is logged in automatically when a network is available.
        if (GlobalVars.getBoolean(mContext, "SAVESETTINGS")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            mLogin.setText(GlobalVars.getString(mContext, "LOGIN"));
            mPass.setText(GlobalVars.getString(mContext, "PASSWORD"));
            if (checkInternetConnection()) {
                checkLogin();
            }
        } else {
            // The logo animation runs from 1000 ms to 2500 ms. The form's fade-in is delayed 2500
            // ms so it starts as the logo settles.
            logoView.animate()
                    .setDuration(1500)
                    .scaleX(1)
                    .scaleY(1)
                    .translationX(0)
                    .setStartDelay(1000)
                    .start();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            login_pass_form.setVisibility(View.VISIBLE);
            login_pass_form.animate()
                    .setStartDelay(2500)
                    .alpha(1.0f)
                    .setDuration(1000)
                    .start();
        }

        login_btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.item_selected);
                } else {
                    v.setBackgroundResource(R.drawable.item_unselected);
                }

            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInternetConnection()) {
                    checkLogin();
                }
            }
        });
        // Any touch on the button marks the session as touch-driven; returning false lets the
        // normal click still fire.
        login_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View eView, MotionEvent event) {
                GlobalVars.setPref(mContext, "isSTB", false);
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * D-pad presses flag the device as a set-top box, and every key, including Back, still reaches
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                GlobalVars.setPref(mContext, "isSTB", true);
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * There is no super call, so the framework does not reapply saved view state through this
     * hook.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                GlobalVars.setPref(mContext, "isSTB", true);
                break;
            default:
                break;
            // F9 toggles the soft keyboard, and the key is consumed so it does not also reach
            // super.onKeyUp.
            case KeyEvent.KEYCODE_F9: //hide or show keyboard
                if (hideKB) {
                    hideKB = false;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                } else {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    hideKB = true;
                }

                return true;

        }


        return super.onKeyUp(keyCode, event);
    }

    private void checkLogin() {
        switch (GlobalVars.getString(mContext, "CurrentApp")) {
            case "VIDEOAPP":
                intentClass = VideoActivitySTB.class;
                break;
            default:
                intentClass = TVActivitySTB.class;
                break;
        }
        // The activity opened after a successful login is MainMenuActivity.
        intentClass = MainMenuActivity.class;
        intent = new Intent(mContext, intentClass);
        // The values are trimmed and captured as finals, so the callback stores exactly what was
        // sent even if the fields are edited while the request is in flight.
        final String mlogin = mLogin.getText().toString().trim();
        final String mpass = mPass.getText().toString().trim();
        new HttpGetRequest(new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // logOn turns the raw response into a status. Only the exact string OK counts as
                // success; any other value is shown to the user as it is.
                String result = tvapi.logOn((String) output);
                switch (result) {
                    case "OK":
                        GlobalVars.setPref(mContext, "SAVESETTINGS", true);
                        GlobalVars.setPref(mContext, "LOGIN", mlogin);
                        GlobalVars.setPref(mContext, "PASSWORD", mpass);
                        // An empty ParentCode means none was ever stored, so a built-in default is
                        // used; otherwise the saved code is passed to Config.
                        String parentcode = GlobalVars.getString(mContext, "ParentCode");
                        if (parentcode.equals("")) {
                            Config.Companion.setParentcode("1234");
                        } else {
                            Config.Companion.setParentcode(parentcode);
                        }
                        Config.Companion.setAutoplay(GlobalVars.getBoolean(mContext, "AutoPlay"));
                        // Credentials and SAVESETTINGS are written before the next screen starts,
                        // so the following launch can log in automatically.
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }, false).execute(tvapi.getAuthUrl(mlogin, mpass));
    }

    /**
     * getActiveNetworkInfo returns null when no network is active. The method then shows the
     * InternetProblem toast and returns false, and both callers skip the login attempt.
     */
    private boolean checkInternetConnection() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager.getActiveNetworkInfo() && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
            connected = true;
        } else {
            Toast.makeText(mContext, R.string.InternetProblem, Toast.LENGTH_LONG).show();
        }
        return connected;
    }

}

/*
 * Base activity shared by the app's screens. A subclass sets res_layout and then calls onCreate
 * here, which inflates that layout, hides the title, applies GlobalVars.uiOptions, keeps the
 * screen on and creates the XCApi in tvapi. playbackHandler hands message values to
 * playBackProgress on the main thread. It also supplies a logout/exit pop-up menu, exit options
 * and context menus, focus-highlight listeners and a channel position lookup.
 */
package pw.bribenix.xc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pw.bribenix.xc.helpers.XCApi;
import pw.bribenix.xc.helpers.XCLiveStream;

public  class ActivityTemplate extends AppCompatActivity
{
    /**
     * Layout resource id; the subclass must assign it before super.onCreate, which passes it
     * straight to setContentView.
     */
    public int res_layout;
    public Context mContext;
    public Handler playbackHandler;
    public XCApi tvapi;
    public View decorView;
    Window window;
    /**
     * Holds the dialog most recently built by createMenu.
     */
    AlertDialog alertDialog;
    String[] menuItems;
    public int menu_item_res;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mContext = this;
        menuItems = getResources().getStringArray(R.array.menuItems);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = getWindow();
        setContentView(res_layout);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(GlobalVars.uiOptions);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tvapi = new XCApi(mContext);
        decorView.setSystemUiVisibility(GlobalVars.uiOptions);

        // Bound to the main looper, so handleMessage, and thus playBackProgress, runs on the UI
        // thread even when a message is sent from a worker thread; the message's what field
        // carries the value.
        playbackHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message inputMessage)
            {
                playBackProgress(inputMessage.what);
            }
        };

    }
    /**
     * Empty hook that subclasses override to react to values sent through playbackHandler.
     */
    public void playBackProgress(int val)
    {

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Reapplies the UI flags on every focus change, so they are set again when focus returns
        // from dialogs or other windows.
        decorView.setSystemUiVisibility(GlobalVars.uiOptions);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Builds and shows a cancelable dialog listing the menuItems strings, titled with the string
     * resource titleMessageId in green centred text. Clicks go to menuItemClickListener, so the
     * list position decides the action.
     */
    public void createMenu(int titleMessageId)
    {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.myAlertDialogTheme);
        View convertView = getLayoutInflater().inflate(R.layout.menu_list_layout, null);
        ListView menuListView = convertView.findViewById(R.id.menuListView);
        alertDialogBuilder.setView(convertView);

        TextView titleTextView = new TextView(mContext);
        titleTextView.setTextColor(Color.GREEN);
        titleTextView.setText(titleMessageId);
        titleTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        alertDialogBuilder.setCustomTitle(titleTextView);

        alertDialog = alertDialogBuilder.create();
        menuListView.setOnItemClickListener(menuItemClickListener);

        ArrayAdapter<String> menuAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_list_item_1, menuItems);
        menuListView.setSelector(R.drawable.item_selected);
        menuAdapter.notifyDataSetChanged();
        menuListView.setAdapter(menuAdapter);

        // A failure to show the dialog is logged and swallowed, so callers see no error.
        try {
            alertDialog.setCancelable(true);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns the index of the first channel whose stream_id equals streamId. It returns 0 when no channel
     * matches, the list is empty or channels is null, so "not found" looks the same as position 0.
     */
    public int getChannelPosition(ArrayList<XCLiveStream> channels, int streamId )
    {
        int result = 0;
        try
        {
            for (int i = 0; i < channels.size(); i++)
            {
                if (channels.get(i).getStream_id() == streamId)
                {
                    result = i;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Acts on the list position, which follows the order of the menuItems array. Position 0 clears
     * the saved-settings flag and the stored login and password, opens LoginActivity and finishes
     * this screen. Position 1 closes this activity and every activity below it in the task. Any
     * other position does nothing.
     */
    public AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            switch (i)
            {
                case 0:
                    // Logout action
                    GlobalVars.setPref(mContext, "SAVESETTINGS", false);
                    GlobalVars.setPref(mContext, "LOGIN", "");
                    GlobalVars.setPref(mContext, "PASSWORD", "");
                    startActivity(new Intent(mContext,LoginActivity.class));
                    finish();
                    break;
                case 1:
                    finishAffinity();
                    break;
            }
        }
    };

    /**
     * Returns false, so hover events are never consumed.
     */
    public View.OnHoverListener onHoverListener = new View.OnHoverListener()
    {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            return false;
        }
    };

    public View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * One shared instance that swaps the background between item_selected and menu_unselected.
     */
    View.OnFocusChangeListener onFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b){
                view.setBackgroundResource(R.drawable.item_selected);
            }
            else {
                view.setBackgroundResource(R.drawable.menu_unselected);
            }
        }
    };

    /**
     * Like onFocusListener, but it uses item_unselected for the unfocused state and returns a new
     * listener on each call.
     */
    public View.OnFocusChangeListener onFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    view.setBackgroundResource(R.drawable.item_selected);
                }
                else {
                    view.setBackgroundResource(R.drawable.item_unselected);
                }
            }
        };
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.appmenu, menu);
        return true;
    }

    /**
     * Only app_exit is handled here; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.app_exit:
                finishAffinity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the three power buttons and the main logo get the appmenu entries; any other view gets
     * an empty context menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        switch (v.getId())
        {
            case R.id.videoPowerBtn:
            case R.id.radioPowerBtn:
            case R.id.tvPowerBtn:
            case R.id.mainLogo:

                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.appmenu, menu);
                break;
        }
    }

    /**
     * Returns true for every item, so unhandled items are also reported as consumed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.app_exit:
                finishAffinity();
                break;
        }
        return true;
    }
}

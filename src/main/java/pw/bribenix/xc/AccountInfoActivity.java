/*
 * Shows the logged-in account's username, status, expiry date and connection limit. On creation it
 * shows a progress bar and starts an HTTP GET to the auth URL from tvapi. The callback parses the
 * JSON reply, hides the progress bar and fills the text views. If no user info can be read, it
 * shows a communication error toast instead. A non-empty account message from the server is also
 * shown as a snackbar.
 */
package pw.bribenix.xc;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import pw.bribenix.xc.helpers.AsyncResponse;
import pw.bribenix.xc.helpers.HttpGetRequest;
import pw.bribenix.xc.helpers.XCAuth;
import pw.bribenix.xc.helpers.XCUserInfo;

public class AccountInfoActivity extends ActivityTemplate 
{
    TextView accountUsername;
    TextView accountStatus;
    TextView accountExpiry;
    TextView accountMaxConnections;
    TextView supportFormattedText;

    ProgressBar accountProgress;
    ConstraintLayout account_info_main;
    XCUserInfo accountInfo;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must be set before super.onCreate, because ActivityTemplate.onCreate passes res_layout
        // to setContentView; the findViewById calls below only work after that.
        res_layout = R.layout.activity_account_info;
        super.onCreate(savedInstanceState);
        account_info_main = findViewById(R.id.account_info_main);
        accountUsername = findViewById(R.id.accountDesc2);
        accountStatus = findViewById(R.id.accountDesc3);
        accountMaxConnections = findViewById(R.id.accountDesc5);
        accountExpiry = findViewById(R.id.accountDesc4);
        accountProgress = findViewById(R.id.accontProgress);
        supportFormattedText = findViewById(R.id.supportContactsFormatted);
        
        
        // Stays visible until the request's callback runs, which hides it in both the success and
        // the error path.
        accountProgress.setVisibility(View.VISIBLE);
        HttpGetRequest accountRequest = new HttpGetRequest(new AsyncResponse()
        {
            @Override
            public void processFinish(Object output)
            {
                String jsonString = (String) output;
                // Parses the response as XCAuth and keeps only its user info. If that is null, or the
                // response is empty or not JSON, the error toast is shown instead of the fields.
                try {
                    accountInfo = tvapi.myGson().fromJson(jsonString, XCAuth.class).getUser_info();
                } catch (Exception e) {
                    accountInfo = null;
                }
                accountProgress.setVisibility(View.GONE);
                if (accountInfo!=null)
                {
                    accountUsername.setText(String.valueOf(accountInfo.getUsername()));
                    accountStatus.setText(accountInfo.getStatus());
                    try
                    {
                        // exp_date is read as epoch seconds and multiplied by 1000 for Date's
                        // milliseconds, so "86400" becomes 86,400,000 ms. A value that is null or
                        // not a plain number throws into the catch and is shown as the raw string.
                        long result = Long.parseLong(accountInfo.getExp_date());
                        Date date = new Date(result*1000);
                        DateFormat sdf = new SimpleDateFormat("MMM dd, y");
                        accountExpiry.setText(sdf.format(date));
                    }
                    catch (Exception e)
                    {
                        accountExpiry.setText(accountInfo.getExp_date());
                    }
                    accountMaxConnections.setText(accountInfo.getMax_connections());
                    // The snackbar appears only for a non-null, non-empty message, so accounts
                    // without one see nothing extra.
                    if ((accountInfo.getMessage()!=null)&&(accountInfo.getMessage().length()>0))
                    {
                        Snackbar.make(account_info_main, accountInfo.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
                else
                {
                    showError();
                }

            }
        });
        // Calling The HttpGetRequest Class To Get The Information From The Web Using The URL
        accountRequest.execute(tvapi.getAuthUrl());
    }
    /**
     * Uses mContext from ActivityTemplate, which is set to this activity in its onCreate.
     */
    void showError()
    {
        Toast.makeText(mContext,getString(R.string.communicationError),Toast.LENGTH_LONG).show();
    }
}

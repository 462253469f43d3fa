package pw.bribenix.xc;

import android.content.Context;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import pw.bribenix.xc.helpers.XCApi;
import pw.bribenix.xc.helpers.XCEpgItem;

// Class for handling EPG
public class CustomEPG
{
    int epgLayoutRes;

    XCApi tvapi;
    ArrayList<XCEpgItem> epgfullarr; // Full epg
    ArrayList<XCEpgItem> epgcurarr;  // Epg for current date
    Context mContext;
    EPGCustomAdapter epgcuradapter;

    CustomEPG(Context context, int epgLayoutRes) {
        mContext = context;
        tvapi = new XCApi(mContext);
        this.epgLayoutRes = epgLayoutRes;
    }

    // Gets short epg
    public void GetEPG(int streamId, int limit) {
        try {
            // requireNonNull turns a null response into an exception that is caught here. On any
            // failure epgcurarr keeps its previous contents.
            epgcurarr = Objects.requireNonNull(tvapi.getShortListEpg(streamId, limit)).getEpg_listings();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Gets full epg
    public void GetLongEPG(int streamId) {
        try {
            // On failure epgfullarr is left unchanged.
            epgfullarr = tvapi.getLongListEpg(streamId).getEpg_listings();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *         Gets epg for one day from full epg
     * @param epochTimeShifted - epoch time for desired day
     */
    public void GetEPGDay(long epochTimeShifted) {
        // The window is one day of seconds from the given start. For example, 1700000000 covers up
        // to 1700086400.
        epgcurarr = Utils.Companion.getEpgArrayScope(epgfullarr, epochTimeShifted, epochTimeShifted + 86400);
    }


    /**
     * Shows short EPG for  currently playing channel
     * @param epgList - ListView, for showing epg
     */
    public void ShowCurrentEPG(ListView epgList) {
        if (epgcuradapter == null) {
            epgcuradapter = new EPGCustomAdapter(mContext
                    , epgLayoutRes);
        }
        epgcuradapter.clear();
        // With no current EPG the list is shown empty rather than failing.
        if (epgcurarr != null) {
            epgcuradapter.addAll(epgcurarr);
        }
        epgcuradapter.notifyDataSetChanged();
        epgcuradapter.notifyDataSetInvalidated();
        epgList.setAdapter(epgcuradapter);
    }

    /**
     * Shows day EPG for  currently playing channel
     * @param epgList - ListView, for showing epg
     */
    public void ShowDayEPG(ListView epgList, boolean enableScroll) {

        if (epgcuradapter == null) {
            epgcuradapter = new EPGCustomAdapter(mContext
                    , epgLayoutRes);
        }
        epgcuradapter.clear();
        epgcuradapter.addAll(epgcurarr);
        epgcuradapter.notifyDataSetChanged();
        epgcuradapter.notifyDataSetInvalidated();
        epgList.setAdapter(epgcuradapter);

    }

    /**
     *         Gets epoch time for shifted date
     * @param shiftDays - how many days from current date to shift to
     * @return - returns epoch time
     */
    public long getEpochTimeShifted(int shiftDays) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        long currentTime = System.currentTimeMillis();
        // Shifts by whole days in milliseconds. For example, shiftDays = -1 subtracts 86400000.
        long timeShifted = currentTime + 86400000L *shiftDays;
        String strDate = sdf.format(timeShifted);
        long epochTime;
        try {
            // Formatting to yyyy/MM/dd and parsing it back truncates to local midnight of the
            // shifted day, returned in seconds. If the parse fails, the current time in seconds is
            // used.
            epochTime = sdf.parse(strDate).getTime() / 1000L;
        } catch (ParseException e) {
            epochTime = currentTime / 1000L;
            e.printStackTrace();
        }
        return epochTime;
    }

    /**
     *         Gets human date shifted from current date
     * @param shiftDays  - how many days from current date to shift to
     * @return - returns string variable for human readable format - 02/07, Monday
     */
    public String getDateShifted(int shiftDays) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd, EEEE", Locale.getDefault());
        long timeShifted = getEpochTimeShifted(shiftDays);
        // getEpochTimeShifted returns seconds, and format needs milliseconds.
        timeShifted*=1000L;
        return sdf.format(timeShifted);
    }

    /**
     *
     * @param position - index of item in program list for reading program data
     * @return - program object
     */
    public XCEpgItem getCurrentProgram(int position) {
        // Stays null when epgcurarr is null or position is out of range.
        XCEpgItem result = null;
        try {
            result = epgcurarr.get(position);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

/*
 * Turns guide entries into list rows showing a start time, a title and an archive marker. getView
 * inflates a row only when no recycled view is supplied and caches its three text views in a
 * ViewHolder stored as the row's tag. It then fills them from the item, using getTimeFromEpoch to
 * turn the start timestamp, in seconds, into an HH:mm string.
 */
package pw.bribenix.xc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pw.bribenix.xc.helpers.XCEpgItem;

public class EPGCustomAdapter extends ArrayAdapter<XCEpgItem> {
    Context mContext;
    int resource;

    EPGCustomAdapter(Context context, int lay) {
        super(context, lay);
        this.mContext = context;
        this.resource = lay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        // Any failure while binding, such as a non-numeric start timestamp, is printed, and the
        // row is returned as far as it was filled.
        try {

            XCEpgItem item = getItem(position);

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                holder = new ViewHolder();
                holder.R_symbol = row.findViewById(R.id.R_symbol);
                holder.cur_epg_time = row.findViewById(R.id.cur_epg_time);
                holder.cur_epg_program = row.findViewById(R.id.cur_epg_program);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            //Initialize values
            if (item.getHas_archive() != null && item.getHas_archive() == 1) {
                holder.R_symbol.setVisibility(View.VISIBLE);
            } else {
                holder.R_symbol.setVisibility(View.INVISIBLE);
            }

            holder.cur_epg_time.setText(getTimeFromEpoch(Integer.parseInt(item.getStart_timestamp())));

            holder.cur_epg_program.setText(item.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    public String getTimeFromEpoch(int timestamp) {
        // The 1000L literal makes the product a long; with int arithmetic, any seconds value above
        // about 2,147,483 would overflow. For example, 3600 becomes 3,600,000 ms, shown as 01:00
        // in UTC and shifted by the device's default time zone.
        long millis = timestamp * 1000L;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(millis);
    }

    static class ViewHolder {
        TextView R_symbol;
        TextView cur_epg_time;
        TextView cur_epg_program;
    }
}

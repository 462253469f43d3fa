/*
 * Turns live streams into TV channel rows that show each stream's logo, number and name. Row views
 * are reused through a ViewHolder kept in the tag, and each bind passes the icon URL and ImageView
 * to Utils.Companion.getLogo.
 */
package pw.bribenix.xc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pw.bribenix.xc.helpers.XCLiveStream;

public class TVListAdapter extends ArrayAdapter<XCLiveStream> {
    private Context mContext;
    private static LayoutInflater inflater = null;
    int resource;

    /**
     * The id passed in is the row layout inflated when no recycled view is supplied.
     */
    public TVListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            XCLiveStream row = getItem(position);
            ViewHolder holder = null;

            // New rows are inflated and their three child views cached once; recycled rows reuse
            // the holder from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resource, parent, false);

                holder = new ViewHolder();

                holder.chNumber = convertView.findViewById(R.id.chNumber);
                holder.chName = convertView.findViewById(R.id.chName);
                holder.chLogo = convertView.findViewById(R.id.chImage);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The logo is requested on every bind, so a recycled row's ImageView is handed the
            // current stream's icon.
            Utils.Companion.getLogo(mContext, row.getStream_icon(), holder.chLogo);
            holder.chNumber.setText(String.valueOf(row.getNum()));
            holder.chName.setText(row.getName());

            return convertView;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    static class ViewHolder{
        TextView chName, chNumber;
        ImageView chLogo;
    }
}

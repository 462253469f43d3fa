/*
 * Renders each movie as a row showing its name, using the layout passed to the constructor. A
 * newly inflated row stores its ViewHolder in the view tag, so a recycled row skips findViewById.
 */
package pw.bribenix.xc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pw.bribenix.xc.helpers.XCVodStream;

public class VideoMoviesAdapter extends ArrayAdapter<XCVodStream> {
    Context mContext;
    int layoutRes;

    public VideoMoviesAdapter(Context context, int id) {
        super(context, id);
        mContext = context;
        layoutRes = id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            XCVodStream item = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false because the ListView attaches the returned row itself.
                convertView = inflater.inflate(layoutRes ,parent, false);
                holder = new ViewHolder();
                holder.movieName = convertView.findViewById(R.id.videoMovieName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.movieName.setText(item.getName());
            return convertView;
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return super.getView(position, convertView, parent);
    }

    static class ViewHolder {
        TextView movieName;
    }

}

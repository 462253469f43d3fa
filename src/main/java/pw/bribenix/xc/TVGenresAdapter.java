/*
 * Turns genre categories into list rows that show each category's id and name, caching the two
 * TextViews in a ViewHolder stored as the row's tag so recycled rows skip the view lookups.
 */
package pw.bribenix.xc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pw.bribenix.xc.helpers.XCCategorie;

public class TVGenresAdapter extends ArrayAdapter<XCCategorie> {
    private Context mContext;
    private static LayoutInflater inflater = null;
    int resource;

    /**
     * The id passed in is the row layout inflated for each new row.
     */
    public TVGenresAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            XCCategorie row = getItem(position);
            ViewHolder holder = null;

            // Only a null convertView is inflated and its holder created; otherwise the holder
            // comes from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resource, parent, false);

                holder = new ViewHolder();

                holder.catId = convertView.findViewById(R.id.genresItemID);
                holder.catName = convertView.findViewById(R.id.genresItemName);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Both fields are rewritten on every bind so recycled rows do not keep the previous
            // category's text.
            holder.catId.setText(String.valueOf(row.getCategory_id()));
            holder.catName.setText(row.getCategory_name());

            return convertView;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    static class ViewHolder{
        TextView catName, catId;
    }
}

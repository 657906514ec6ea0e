/*
 * Backs a grid or list with one cell per label: getCount and getItem come from the labels array,
 * and getView inflates icon_list_item only when no recycled cell is given, then fills its image
 * and text for that position. Both arrays are read at the same index, so iconResIds must be at
 * least as long as labels.
 */
package com.DaldaNex.V.X.your_Facebook.ContactTeam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.R;

/**
 * Grid cells of the About cards: an icon over its label.
 */
public class IconListAdapter extends BaseAdapter {

    private final Context context;
    private final String[] labels;
    private final int[] iconResIds;

    public IconListAdapter(Context context, String[] labels, int[] iconResIds) {
        this.context = context;
        this.labels = labels;
        this.iconResIds = iconResIds;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView skips inflation; image and text are both set on every call, so a
        // recycled cell never keeps the previous position's content.
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.icon_list_item, parent, false);
        ((ImageView) cell.findViewById(R.id.mIconItemImageView)).setImageResource(iconResIds[position]);
        ((TextView) cell.findViewById(R.id.mIconItemTextView)).setText(labels[position]);
        return cell;
    }
}

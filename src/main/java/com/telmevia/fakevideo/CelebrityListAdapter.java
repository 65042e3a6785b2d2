/*
 * Backs the celebrity ListView as a single-choice list. It draws each entry's name and a
 * circle-cropped picture that Glide loads from the base URL. A tap on a row's radio button, name
 * or picture reads the row position from the view's tag, stores it in selectedPosition and
 * redraws, so only the tapped row shows as checked. CelebritiesActivity reads the choice through
 * getSelectedItem and selectedPosition.
 */
package com.telmevia.fakevideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class CelebrityListAdapter extends BaseAdapter
{

    private LayoutInflater inflater;
    private ArrayList<DefaultCelebrities.Celebrity> celebrities;
    /**
     * Starts at 0, so the first entry is checked before any tap; getSelectedItem treats -1 as no
     * selection. Public because CelebritiesActivity reads it directly.
     */
    public int selectedPosition = 0;
    private Context context;
    public CelebrityListAdapter(Context context, ArrayList<DefaultCelebrities.Celebrity> celebrities) {
        this.context = context;
        this.celebrities = celebrities;
        inflater = LayoutInflater.from(this.context);
    }
    @Override
    public int getCount() {
        return celebrities.size();
    }
    @Override
    public Object getItem(int position) {
        return celebrities.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Row views are reused. The holder saves repeated findViewById calls, and every
        // position-dependent value below is set again on each call, so a reused row never shows
        // its old entry.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_history, parent, false);

            holder.image = convertView.findViewById(R.id.imgImage);
            holder.name = convertView.findViewById(R.id.txtName);
            holder.radioButton = convertView.findViewById(R.id.radio_button);
            holder.image.setClickable(true);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(celebrities.get(position).getName());

        // The picture address is the base URL, then the entry's picture field, then ".jpg". The
        // user icon shows while loading and when the load fails.
        String url = Constants.FAKE_VIDEO_BASE_URL + celebrities.get(position).getPicture() + ".jpg";
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.ic_user)
                .error(R.drawable.ic_user)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.image);


        // Set on every bind, because a reused row may still be checked from the entry it showed
        // before.
        if (position == selectedPosition)
        {
            holder.radioButton.setChecked(true);
        }
        else
        {
            holder.radioButton.setChecked(false);
        }


        // The position tag tells itemCheckChanged which row was tapped
        holder.radioButton.setTag(position); 
        holder.name.setTag(position); 
        holder.image.setTag(position);
        // Listeners are set again on each bind, and all three route to itemCheckChanged, which
        // reads the tag just set.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(v);
            }
        });
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(v);
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(v);
            }
        });

        return convertView;
}
    private class ViewHolder {
        private RadioButton radioButton;
        private TextView name;
        private ImageView image;
    }


/**
 * Ignores views without a tag. Otherwise it parses the Integer tag back from its string and
 * redraws every row, which unchecks the previous choice.
 */
private void itemCheckChanged(View v)
{
    if (v.getTag() == null)
        return;
        selectedPosition = Integer.valueOf(v.getTag().toString());
        notifyDataSetChanged();

    }

    /**
     * Returns null when nothing is selected (-1) or the list is empty; otherwise returns the entry
     * at selectedPosition.
     */
    public DefaultCelebrities.Celebrity getSelectedItem() {

        if (selectedPosition == -1 || celebrities.size()<=0)
            return null;

        return celebrities.get(selectedPosition);
    }
}

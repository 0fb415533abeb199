/*
 * Binds a list of WebSiteElement items to list rows, each built from the pick_list_item layout.
 * getView inflates a row only when no recycled view is supplied and caches its three child views
 * in a ViewHolder stored as the view's tag. It then fills the title, the description and a
 * circular icon loaded by Glide. A round drawable tinted with the element's colour is shown while
 * the icon loads or if it fails.
 */
package com.ixtator.connectvty.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixtator.connectvty.R;
import com.ixtator.connectvty.utils.client.WebSiteElement;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.perf.metrics.AddTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * Our ListView Adapter. Receives @WebSiteElement objects that contain the various webcomponents
 * that we want to display in the list
 */
public class WebSiteElementListAdapter extends ArrayAdapter<WebSiteElement> implements View.OnClickListener{
    /**
     * Set by the constructor to the same list reference given to ArrayAdapter, not a copy.
     */
    private List<WebSiteElement> elements = new ArrayList<WebSiteElement>();
    /**
     * The context given at construction, used as the owner of each Glide request.
     */
    private Context mContext;

    // View lookup cache
    public static class ViewHolder {
        /**
         * Filled once when a row is inflated, then reused every time that row is recycled for
         * another position.
         */
        TextView titleTextView;
        TextView descriptionTextView;
        ImageView iconImgView;
    }

    public WebSiteElementListAdapter(Context context, List<WebSiteElement> data) {
        // The resource id is 0 because getView inflates its own layout. The count and getItem come
        // from data.
        super(context, 0, data);
        this.mContext=context;
        this.elements = data;
    }

    @Override @AddTrace(name = "WebSiteElementListAdapter.getView")
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        WebSiteElement adapterElement = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // No recycled row is available. Inflate with attachToRoot false so the list adds the row
        // itself, then look up the child views only once.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.pick_list_item, parent, false);

            viewHolder.iconImgView = (ImageView) convertView.findViewById(R.id.icon_image);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_text);
            viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.description_text);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            // Recycled rows carry a ViewHolder tag, because every row inflated above sets one
            // before it is returned.
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // Falls back to colorPrimary when the element has no colour. Otherwise Color.parseColor
        // reads a string such as "#FF8800" and throws IllegalArgumentException on an unknown
        // format.
        int elementColor = adapterElement.getColor()==null ? ContextCompat.getColor(getContext(),R.color.colorPrimary) : Color.parseColor(adapterElement.getColor());

        // mutate() gives this row its own drawable state, so setColor does not tint the cached
        // drawable shared by other rows.
        LayerDrawable circleDrawable = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.connectvty_icon_round).mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) circleDrawable.findDrawableByLayerId(R.id.screenizer_icon_round_circle);
        gradientDrawable.setColor(elementColor);

        // Loading into the ImageView replaces any earlier Glide request on it, so a recycled row
        // does not keep the previous item's icon.
        Glide.with(this.mContext)
                .load(adapterElement.getIconURL())
                .apply(RequestOptions.circleCropTransform())
                .placeholder(circleDrawable)
                .error(circleDrawable)
                .into(viewHolder.iconImgView);

        viewHolder.titleTextView.setText(adapterElement.getName());

        viewHolder.descriptionTextView.setText(adapterElement.getDesc());

        return result;
    }

    @Override
    public void onClick(View v) {

    }
}

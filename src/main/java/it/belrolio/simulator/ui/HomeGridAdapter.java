/*
 * Supplies the home grid with five fixed entries, each pairing a title, a logo, a target activity
 * and a usage-count preference key. The constructor builds the list in a set order, and getView
 * relies on that order to choose a title color for each position. Every call inflates a fresh cell
 * instead of reusing the recycled view passed in.
 */
package it.belrolio.simulator.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.belrolio.simulator.BirdActivity;
import it.belrolio.simulator.FBActivity;
import it.belrolio.simulator.IGImageActivity;
import it.belrolio.simulator.NotificationsActivity;
import it.belrolio.simulator.R;
import it.belrolio.simulator.TranslateActivity;
import it.belrolio.simulator.objects.HomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a {@link android.widget.BaseAdapter} used to provide {@link android.view.View}s
 * for the home activity {@link android.widget.GridView}. Every position of the GridView is filled
 * with string title loaded from the string resources and the image to be displayed.
 */
public class HomeGridAdapter extends BaseAdapter {

    private Context context;
    private List<HomeItem> items;

    /**
     * The context is cast to Activity for each HomeItem, so constructing this adapter with a
     * non-Activity context throws ClassCastException.
     */
    public HomeGridAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();

        // List order fixes grid positions 0 to 4, which the color switch in getView matches by
        // index. Reordering these lines requires updating that switch.
        items.add(new HomeItem(R.string.ig, R.drawable.ig_logo, IGImageActivity.class, "igCount", (Activity) this.context));
        items.add(new HomeItem(R.string.gtranslate, R.drawable.translate_logo, TranslateActivity.class, "translateCount", (Activity) this.context));
        items.add(new HomeItem(R.string.bird_tweet, R.drawable.bird_logo, BirdActivity.class, "birdCount", (Activity) this.context));
        items.add(new HomeItem(R.string.fb_post, R.drawable.faccia_libro, FBActivity.class, "fbCount", (Activity) this.context));
        items.add(new HomeItem(R.string.notifications, R.drawable.notifications_logo, NotificationsActivity.class, "notificationsCount", (Activity) this.context));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids because the list is filled only in the constructor.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        HomeItem item = items.get(position);
        // contentView is not reused; each call inflates a new cell with no parent.
        View v = LayoutInflater.from(context).inflate(R.layout.home_grid_item, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        // setText with an int resolves it as a string resource id, not as a number.
        title.setText(item.getTitleId());
        ImageView logo = (ImageView) v.findViewById(R.id.logo);
        logo.setImageResource(item.getImageId());

        // Set the text color specifically for each item
        switch (position) {
            // Translate and Notifications share the same accent color. A position outside 0 to 4
            // would keep the layout's default text color.
            case 0: //IG
                title.setTextColor(context.getResources().getColor(R.color.igColorPrimaryDark));
                break;
            case 1: //Translate
                title.setTextColor(context.getResources().getColor(R.color.belrolioColorBackgroundAccent));
                break;
            case 2: //Twitter
                title.setTextColor(context.getResources().getColor(R.color.birdColorPrimaryDark));
                break;
            case 3: //Facebook
                title.setTextColor(context.getResources().getColor(R.color.fbColorPrimaryDark));
                break;
            case 4: //Notifications
                title.setTextColor(context.getResources().getColor(R.color.belrolioColorBackgroundAccent));
                break;
        }
        return v;
    }

}

/*
 * Adapter that shows a list of FacebookComment items, each with the contact's name, the comment
 * text and an avatar loaded from the contact's stored photo path.
 */
package it.belrolio.simulator.ui.fb.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.belrolio.simulator.R;
import it.belrolio.simulator.objects.FacebookComment;

import java.util.ArrayList;

public class FBCommentsAdapterCreation extends BaseAdapter {

    private Context context;
    private ArrayList<FacebookComment> comments;

    public FBCommentsAdapterCreation(Context context, ArrayList<FacebookComment> list) {

        this.context = context;
        comments = list;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        FacebookComment c = comments.get(position);

        // Every call inflates a fresh row and ignores the recycled view passed in. With a null
        // parent, the layout params of the row's root are dropped.
        View comment = LayoutInflater.from(context).inflate(R.layout.fb_comment_item_creation, null);

        ((TextView) comment.findViewById(R.id.name)).setText(c.getContact().getName());
        ((TextView) comment.findViewById(R.id.comment)).setText(c.getComment());

        // The stored photo location is a plain file path parsed as a Uri. If loading throws, a
        // toast is shown and the row is still returned, without an avatar.
        try {
            ((ImageView) comment.findViewById(R.id.avatar)).setImageURI(Uri.parse(c.getContact().getPhotoLocation()));
        } catch (Throwable e) {
            Toast.makeText(context, "Unable to load this image, try again", Toast.LENGTH_SHORT).show();
        }

        return comment;
    }
}

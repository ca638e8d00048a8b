/*
 * Shows the messages of one WAConversation as chat balloons. getView picks the layout by sender
 * (same name as SELF, or not) and by type (TEXT or image). A message that follows one from the
 * same sender gets a balloon without a tail; one that follows a change of sender gets extra top
 * spacing. Sent messages get a status icon, image messages get image handling, and every row then
 * gets its text and time. As a MessagesChangedListener it redraws the list when the conversation
 * changes.
 */
package it.belrolio.simulator.ui.wa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.belrolio.simulator.R;
import it.belrolio.simulator.objects.AbstractConversation;
import it.belrolio.simulator.objects.WAContact;
import it.belrolio.simulator.objects.WAConversation;
import it.belrolio.simulator.objects.WAMessage;
import it.belrolio.simulator.util.Util;

public class WAMessagesAdapter extends BaseAdapter implements AbstractConversation.MessagesChangedListener {

    private Context context;
    private WAConversation conversation;



    public WAMessagesAdapter(Context context, WAConversation conversation) {
        this.context = context;
        this.conversation = conversation;
    }




    @Override
    public int getCount() {
        return conversation.messagesCount();
    }

    @Override
    public Object getItem(int position) {
        return conversation.getMessageAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WAMessage message = conversation.getMessageAt(position);

        View itemView;

        // "Sent" means the contact's name equals SELF's name; any other name is treated as
        // received.
        if (message.getContact().getName().equals(WAContact.SELF.getName())) {

            // message sent

            if (message.getType()== WAMessage.MessageType.TEXT)
                itemView = LayoutInflater.from(context).inflate(R.layout.wa_messasge_sent, null);
            else
                itemView = LayoutInflater.from(context).inflate(R.layout.wa_messasge_sent_image, null);

            // Only sent layouts show a delivery status icon.
            setStatusImageView(message, itemView);

            // For example, if messages 3 and 4 are both from SELF, row 4 gets the tailless
            // outgoing balloon. Row 0 has no previous message and keeps the layout's defaults.
            if (position > 0 && conversation.getMessageAt(position-1).getContact().getName().equals(WAContact.SELF.getName())) {
                // previous message from the same sender: use the balloon without the tail
                RelativeLayout baalonLayout = (RelativeLayout)itemView.findViewById(R.id.baloon_layout);
                baalonLayout.setBackgroundResource(R.drawable.wa_ic_out_ext);
                // setPadding replaces all four values: right 14dp, bottom 6dp, top and left 0.
                baalonLayout.setPadding(0, 0, Util.dpToPx(14, context), Util.dpToPx(6, context));
            } else if (position > 0) {
                // sender changed: add top spacing
                itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop()+Util.dpToPx(5, context), itemView.getPaddingRight(), itemView.getPaddingBottom());

            }

            if (message.getType()== WAMessage.MessageType.IMAGE) {
                ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
                imageView.setImageURI(Uri.parse(message.getImagePath()));

                if (message.getMessage().length()<1) {
                    setTypeImage(message, itemView);
                }
            }

        } else {

            // message received

            if (message.getType()== WAMessage.MessageType.TEXT)
                itemView = LayoutInflater.from(context).inflate(R.layout.wa_messasge_received, null);
            else
                itemView = LayoutInflater.from(context).inflate(R.layout.wa_messasge_received_image, null);

            // Mirror of the sent case: the tailless incoming balloon takes its 14dp padding on the
            // left.
            if (position > 0 && !conversation.getMessageAt(position-1).getContact().getName().equals(WAContact.SELF.getName())) {
                // previous message from the same sender: use the balloon without the tail
                RelativeLayout baalonLayout = (RelativeLayout)itemView.findViewById(R.id.baloon_layout);
                baalonLayout.setBackgroundResource(R.drawable.wa_ic_in_ext);
                baalonLayout.setPadding(Util.dpToPx(14, context), 0, 0, Util.dpToPx(6, context));
            } else if (position > 0) {
               // sender changed: add top spacing
                itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop()+Util.dpToPx(5, context), itemView.getPaddingRight(), itemView.getPaddingBottom());

            }

        }

        // Image rows from either sender go through setTypeImage here.
        if (message.getType()== WAMessage.MessageType.IMAGE) {
            setTypeImage(message, itemView);
        }

        // Text and time are filled in last for every row, whatever layout was chosen.
        setCommonViews(message, itemView);

        return itemView;
    }

    @Override
    public void onMessagesChanged() {
        // Makes the list call getView again for visible rows against the conversation's current
        // messages.
        notifyDataSetChanged();
    }

    private void setStatusImageView(WAMessage message, View itemView) {

        ImageView messageStatusImageView = (ImageView) itemView.findViewById(R.id.message_status);
        // Maps status to icon; DELIVERD uses the "received" drawable.
        switch (message.getStatus()) {
            case WAITING: messageStatusImageView.setImageResource(R.drawable.wa_ic_waiting);break;
            case SENT: messageStatusImageView.setImageResource(R.drawable.wa_ic_sent);break;
            case DELIVERD: messageStatusImageView.setImageResource(R.drawable.wa_ic_received);break;
            case READ: messageStatusImageView.setImageResource(R.drawable.wa_ic_read);break;
        }

    }

    private void setCommonViews(WAMessage message, View itemView) {
        TextView messageTextView = (TextView) itemView.findViewById(R.id.message);
        // The message text is converted to a String and trimmed before display.
        messageTextView.setText(message.getMessage().toString().trim());

        TextView dateTextView = (TextView) itemView.findViewById(R.id.date);
        // Shows only the time, abbreviated; the date is never shown in a message row.
        dateTextView.setText(DateUtils.formatDateTime(context, message.getDate().getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME));
    }

    private void setTypeImage(WAMessage message, View itemView) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        // Any Throwable while loading or adjusting the image is caught, a toast is shown, and the
        // row is still returned.
        try {
            imageView.setImageURI(Uri.parse(message.getImagePath()));

            // With an empty caption, the text view is hidden, the time is drawn in white over a
            // shade layer, and the time's container is moved 4dp up and 3dp in from the right by
            // adding to its current margins.
            if (message.getMessage().length()<1) {
                itemView.findViewById(R.id.message).setVisibility(View.GONE);
                ((TextView) itemView.findViewById(R.id.date)).setTextColor(Color.WHITE);
                itemView.findViewById(R.id.shade_layout).setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams)itemView.findViewById(R.id.linearLayout).getLayoutParams()).bottomMargin+= Util.dpToPx(4, context);;
                ((RelativeLayout.LayoutParams)itemView.findViewById(R.id.linearLayout).getLayoutParams()).rightMargin+= Util.dpToPx(3, context);;
            }

        } catch (Throwable e) {
            Toast.makeText(context,"Unable to load this image, try again", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Feeds a list of conversations held by WAManager, showing each as a row with contact name,
 * avatar, last message preview and date. Count and items are read from the manager on every call,
 * so the adapter keeps no copy. As a ConversationsChangedListener it refreshes the list when
 * notified.
 */
package it.belrolio.simulator.ui.wa.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.belrolio.simulator.R;
import it.belrolio.simulator.data.manager.AbstractConversationManager;
import it.belrolio.simulator.data.manager.WAManager;
import it.belrolio.simulator.objects.WAConversation;
import it.belrolio.simulator.objects.WAMessage;

import java.text.DateFormat;

public class WAConversationAdapter extends BaseAdapter implements AbstractConversationManager.ConversationsChangedListener{

	private Context context;
	private WAManager manager;
	
	public WAConversationAdapter(Context context, WAManager manager) {
		this.context = context;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		return manager.getConversationCount();
	}

	@Override
	public Object getItem(int position) {
		return manager.getConversationAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the manager reorders its
		// conversations.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WAConversation conversation = manager.getConversationAt(position);
		// Each call inflates a fresh row from the layout.
		View v = LayoutInflater.from(context).inflate(R.layout.wa_conversation_item, null);
		
		TextView conversationNameView = (TextView) v.findViewById(R.id.name);
		conversationNameView.setText(conversation.getContact().getName());
		
		ImageView avatarView = (ImageView) v.findViewById(R.id.avatar);
		avatarView.setImageURI(Uri.parse(conversation.getContact().getPhotoLocation()));
		
		WAMessage lastMessage = (WAMessage) conversation.getLastMessage();
		// For a conversation with no messages, the preview and date views keep whatever the layout
		// defines.
		if (lastMessage!=null)  {
			TextView lastMessageView = (TextView) v.findViewById(R.id.lastMessage);
			lastMessageView.setText(lastMessage.getMessage().toString().trim());
			
			TextView date = (TextView) v.findViewById(R.id.date);
			// formatSameDayTime shows only a SHORT time for messages from today and a MEDIUM date
			// otherwise.
			date.setText(DateUtils.formatSameDayTime(lastMessage.getDate().getTimeInMillis(), System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT));
			
		}
		
		return v;
	}

	@Override
	public void onConversationsChanged() {
		notifyDataSetChanged();
		// A count of exactly 1 means the list has just stopped being empty, so only then is the
		// empty view hidden. A failed Activity cast or a missing view is swallowed.
		if (getCount() == 1)
            try {
                ((Activity)context).findViewById(R.id.emptyView).setVisibility(View.GONE);
            } catch (Exception e) {
                // no empty view to hide
            }
	}


}

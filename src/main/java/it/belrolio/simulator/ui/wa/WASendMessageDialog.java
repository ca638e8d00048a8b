/*
 * Lets the user write a new message into a conversation or edit an existing one, then saves the
 * result through WAManager. One newInstance overload passes the starting text as HTML; the other
 * passes the message to edit. onCreate reads these arguments back. onAttach gets the manager.
 * onCreateDialog wraps the views from initViews in an AlertDialog, and its positive button copies
 * sender, status, text and date into a new or existing message. The Calendar messageDate is
 * created or loaded in initViews, then changed by the time and date picker callbacks, so the
 * pickers only work after the dialog has been built.
 */
package it.belrolio.simulator.ui.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import it.belrolio.simulator.R;
import it.belrolio.simulator.data.manager.WAManager;
import it.belrolio.simulator.objects.WAContact;
import it.belrolio.simulator.objects.WAConversation;
import it.belrolio.simulator.objects.WAMessage;
import it.belrolio.simulator.objects.WAMessage.MessageStatus;
import it.belrolio.simulator.ui.DatePickerFragment;
import it.belrolio.simulator.ui.TimePickerFragment;

import java.util.Calendar;

public class WASendMessageDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * Bundle keys. The text key is only read when no message was passed, so the dialog is in
     * compose mode exactly when MESSAGE_ARGUMENT is absent.
     */
    public static final String MESSAGE_TEXT_ARGUMENT = "messageText";
    public static final String CONVERSATION_ARGUMENT = "conversation";
    public static final String MESSAGE_ARGUMENT = "message";

    /**
     * Fragment-manager tags for the picker fragments that the date and time buttons open.
     */
    protected static final String TIME_PICKER_DIALOG_TAG = "timePickerDialog";
    protected static final String DATE_PICKER_DIALOG_TAG = "datePickerDialog";

    protected WAConversation conversation;
    /**
     * Null in compose mode and set in edit mode; onCreate, the positive button and initViews all
     * branch on this.
     */
    protected WAMessage message;
    protected Spanned messageText;

    protected WAManager whatsAppManager;

    protected TextInputLayout messageEditText;
    protected RadioButton messageSentButton;
    protected RadioButton messageReceivedButton;
    protected RadioGroup messageStatusRadioGroup;
    /**
     * Date being edited. Both picker callbacks change it in place, and the positive button reads
     * it when saving.
     */
    protected Calendar messageDate;

    protected Button dateButton;
    protected Button timeButton;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled by the newInstance factories, so the fragment must be
        // created through one of them.
        conversation = (WAConversation) getArguments().getSerializable(CONVERSATION_ARGUMENT);
        message = (WAMessage) getArguments().getSerializable(MESSAGE_ARGUMENT);
        if (message==null) {
            // Turns the HTML string from newInstance back into styled text, so spans in the
            // starting text survive a trip through the Bundle, which stores it as a plain String.
            messageText = Html.fromHtml( getArguments().getString(MESSAGE_TEXT_ARGUMENT) );
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The manager is fetched on attach so that commitChanges can be called when the positive
        // button is pressed.
        this.whatsAppManager = WAManager.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // initViews must run before the listeners below can read the radio buttons, the text field
        // and messageDate.
        final View customView = initViews();
        builder.setTitle(R.string.message_info)
                .setView(customView)
                .setPositiveButton(message==null?R.string.send:R.string.save, new DialogInterface.OnClickListener() {
                    @Override
            public void onClick(DialogInterface dialog, int id) {
                        WAContact contact;
                        // Only a checked "sent" button makes the sender SELF; otherwise, including
                        // when neither button is checked, the conversation's contact is used.
                        if (messageSentButton.isChecked())
                            contact = WAContact.SELF;
                        else
                            contact = (WAContact) conversation.getContact();

                        // READ is the default, so a group with no checked button, which returns
                        // -1, saves a read message.
                        MessageStatus status = MessageStatus.READ;
                        switch (messageStatusRadioGroup.getCheckedRadioButtonId()) {
                            case R.id.status_waiting: status=MessageStatus.WAITING;break;
                            case R.id.status_sent: status=MessageStatus.SENT;break;
                            // The "received" status button maps to DELIVERD.
                            case R.id.status_received: status=MessageStatus.DELIVERD;break;
                            case R.id.status_read: status=MessageStatus.READ;break;
                        }

                        // Compose path: builds the message from the field's Editable text, the
                        // chosen contact, messageDate and status.
                        if (message==null) {
                            // new message
                            WAMessage message = new WAMessage(messageEditText.getEditText().getText(),
                                    contact,
                                    messageDate,
                                    status);
                            conversation.insertMessage(message);
                            // New messages are inserted first and then persisted through the
                            // manager, as edited ones are below.
                            whatsAppManager.commitChanges();
                        } else {
                            // Edit path: changes the existing object field by field, tells the
                            // conversation, and then persists.
                            message.setStatus(status);
                            message.setContact(contact);
                            message.setMessage(messageEditText.getEditText().getText());
                            message.setDate(messageDate);
                            conversation.updateMessage(message);
                            whatsAppManager.commitChanges();
                        }

            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();

    }


    /**
     * Compose factory: the styled text goes in as Html.toHtml output, because the Bundle holds a
     * String here.
     */
    public static WASendMessageDialog newInstance(Spanned message, WAConversation conversation) {
        WASendMessageDialog fragment = new WASendMessageDialog();
        final Bundle args = new Bundle();
        args.putString(MESSAGE_TEXT_ARGUMENT, Html.toHtml(message));
        args.putSerializable(CONVERSATION_ARGUMENT, conversation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edit factory: the message and its conversation are passed as Serializable values.
     */
    public static WASendMessageDialog newInstance(WAMessage message, WAConversation conversation) {
        WASendMessageDialog fragment = new WASendMessageDialog();
        final Bundle args = new Bundle();
        args.putSerializable(MESSAGE_ARGUMENT, message);
        args.putSerializable(CONVERSATION_ARGUMENT, conversation);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change; date, seconds and milliseconds stay. For example, picking
        // 14:05 sets HOUR_OF_DAY to 14 and MINUTE to 5.
        messageDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        messageDate.set(Calendar.MINUTE, minute);
        // When the fragment is detached, the calendar still changes but the button label is not
        // redrawn.
        if (isAdded())
            timeButton.setText(getString(R.string.time) + ": " + DateUtils.formatDateTime(getActivity(), messageDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; for example,
        // March arrives as 2.
        messageDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        messageDate.set(Calendar.MONTH, monthOfYear);
        messageDate.set(Calendar.YEAR, year);

        // As in onTimeSet, getString needs an attached fragment.
        if (isAdded())
            dateButton.setText(getString(R.string.date) + ": " + DateUtils.formatDateTime(getActivity(), messageDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
    }

    private View initViews() {
        // Inflated with no parent because the AlertDialog adds the view itself.
        final View customView = getActivity().getLayoutInflater().inflate(R.layout.wa_send_message_dialog, null);

        messageEditText = (TextInputLayout) customView.findViewById(R.id.message);
        messageStatusRadioGroup = (RadioGroup) customView.findViewById(R.id.message_status_radio_group);
        messageSentButton = (RadioButton) customView.findViewById(R.id.sent);
        messageReceivedButton = (RadioButton) customView.findViewById(R.id.received);
        timeButton = (Button) customView.findViewById(R.id.timeButton);
        dateButton = (Button) customView.findViewById(R.id.dateButton);

        // The two sender buttons are kept exclusive by hand: checking "received" unchecks "sent"
        // and hides the status section, and the listener below does the reverse and shows it.
        messageReceivedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    messageSentButton.setChecked(false);
                    customView.findViewById(R.id.message_status_layout).setVisibility(View.GONE);
                }
            }
        });
        messageSentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    messageReceivedButton.setChecked(false);
                    customView.findViewById(R.id.message_status_layout).setVisibility(View.VISIBLE);
                }
            }
        });

        // Compose mode starts with the passed text and the current time; edit mode loads text,
        // date, sender and status from the message.
        if (message==null) {
            messageEditText.getEditText().setText(messageText);
            messageDate = Calendar.getInstance();
        } else {
            messageEditText.getEditText().setText(message.getMessage());
            messageDate = message.getDate();
            // The sender counts as "self" when its name matches SELF's name.
            boolean self = message.getContact().getName().equals(WAContact.SELF.getName());
            // The change listeners are already registered, so these calls also show or hide the
            // status section.
            messageSentButton.setChecked(self);
            messageReceivedButton.setChecked(!self);
            // This is the inverse of the status mapping in the positive button.
            switch (message.getStatus()) {
                case WAITING: messageStatusRadioGroup.check(R.id.status_waiting);break;
                case SENT: messageStatusRadioGroup.check(R.id.status_sent);break;
                case DELIVERD: messageStatusRadioGroup.check(R.id.status_received);break;
                case READ: messageStatusRadioGroup.check(R.id.status_read);break;
            }
        }

        // Sets the starting labels; onTimeSet and onDateSet rewrite them with the same format.
        timeButton.setText( getString(R.string.time)+": "+ DateUtils.formatDateTime(getActivity(), messageDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME) );
        dateButton.setText( getString(R.string.date)+": "+DateUtils.formatDateTime(getActivity(), messageDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL) );

        timeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current hour and minute, and its result comes back
                // through onTimeSet because this fragment is the listener.
                TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(messageDate.get(Calendar.HOUR_OF_DAY), messageDate.get(Calendar.MINUTE));
                timePickerFragment.setListener(WASendMessageDialog.this);
                timePickerFragment.show(getFragmentManager(), TIME_PICKER_DIALOG_TAG);
            }
        }  );

        dateButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments go in day, month, year order; the chosen date comes back through
                // onDateSet.
                DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(messageDate.get(Calendar.DAY_OF_MONTH), messageDate.get(Calendar.MONTH), messageDate.get(Calendar.YEAR));
                datePickerFragment.setListener(WASendMessageDialog.this);
                datePickerFragment.show(getFragmentManager(), DATE_PICKER_DIALOG_TAG);
            }
        }  );

        // Tapping a label text checks its radio button, which runs the same exclusivity listener.
        customView.findViewById(R.id.sent_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageSentButton.setChecked(true);
            }
        });

        customView.findViewById(R.id.received_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageReceivedButton.setChecked(true);
            }
        });

        return customView;
    }



}

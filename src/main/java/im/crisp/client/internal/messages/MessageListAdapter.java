/*
 * Turns a date-keyed map of messages into one flat RecyclerView list, where each day is an
 * optional header row followed by that day's messages. rebuildRows walks the TreeMap in ascending
 * date order and records a RowInfo for every row. Each RowInfo maps an adapter position back to a
 * section number and an index in that day's list. getItemViewType, onBindViewHolder and
 * getIdentityPosition all read those rows. Every message event calls reload, which fetches the
 * whole map again from the chat session, rebuilds the rows and redraws the list. Animation holders
 * and the attached identity holder are tracked so their animations and any pending identity field
 * follow the attach and detach callbacks.
 */
package im.crisp.client.internal.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.content.AudioContent;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.content.FieldContent;
import im.crisp.client.internal.content.IdentityContent;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.model.MessageActions;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.model.MessageAction;
import im.crisp.client.internal.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MessageListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Keyed by day and iterated in ascending Date order; in this class it is only replaced as a
     * whole, never edited.
     */
    private TreeMap<Date, ArrayList<Message>> messagesByDate;

    /**
     * Every animation holder created since the adapter was last detached from a RecyclerView, so
     * setAnimationsPlaying can start or stop them all together; holders are never removed one by
     * one, only the whole list is replaced.
     */
    private ArrayList<AnimationMessageHolder> animationHolders = new ArrayList<>();
    /**
     * The identity holder currently attached to the window, or null; the attach and detach
     * callbacks set and clear it.
     */
    private IdentityMessageHolder identityHolder;
    /**
     * Field type waiting for an identity holder to attach; null when nothing is waiting.
     */
    private MessageActions.IdentityFieldType pendingIdentityField;
    
    //internal data structure to rows
    private static final class RowInfo {
        private final ViewType type;
        /**
         * Position of the row's date in the map's ascending key order, counting hidden headerless
         * dates too, starting at 0.
         */
        private final int section;      
        /**
         * Position of the message within its day's list, or -1 for a date header.
         */
        private final int index;          
        /**
         * Adapter position of the row, or NO_POSITION for the header of a headerless date, which
         * is never shown.
         */
        private final int globalIndex;    

        private RowInfo(ViewType type, int section, int index, int globalIndex) {
            this.type = type;
            this.section = section;
            this.index = index;
            this.globalIndex = globalIndex;
        }

        private static RowInfo createDateRow(int section, int globalIndex) {
            return new RowInfo(ViewType.DATE, section, -1, globalIndex);
        }

        /**
         * The view type is fixed when the rows are built, so a message whose type or content
         * changes gets a different holder only after a rebuild.
         */
        private static RowInfo createMessageRow(Message message, int section, int index, int globalIndex) {
            return new RowInfo(ViewType.fromMessage(message), section, index, globalIndex);
        }
    }

    /**
     * One entry per visible row, indexed by adapter position.
     */
    private ArrayList<RowInfo> rows;                 
    /**
     * One header per date, hidden headers included.
     */
    private TreeMap<Date, RowInfo> dateRows;           
    /**
     * Message rows keyed by message id; if two messages share an id, the later one replaces the
     * earlier entry.
     */
    private TreeMap<Long, RowInfo> rowsById;        

    //build the message list
    private void rebuildRows() {
        // New collections are allocated instead of clearing the old ones, so nothing from the
        // previous layout survives.
        rows = new ArrayList<>();
        dateRows = new TreeMap<>();
        rowsById = new TreeMap<>();

        // Example: a headerless date with 2 messages, then a normal date with 1 message. The first
        // header gets NO_POSITION and its messages take positions 0 and 1. The second header takes
        // 2 and its message takes 3, giving 4 rows in sections 0 and 1.
        int globalIndex = 0;

        int section = 0;
        for (Map.Entry<Date, ArrayList<Message>> entry : messagesByDate.entrySet()) {

            // Date header
            boolean skipDateRow =
                entry.getKey().compareTo(DensityUtils.HEADERLESS_DATE) == 0 ||
                entry.getKey().compareTo(DensityUtils.OTHER_HEADERLESS_DATE) == 0;

            RowInfo header;

            // A headerless date still creates a header RowInfo, but it gets globalIndex NO_POSITION
            // and is not added to rows. dateRows then holds one entry per date, while only the
            // visible headers take up a list position.
            if (!skipDateRow) {
                header = RowInfo.createDateRow(section, globalIndex);
                rows.add(header);
                globalIndex++;
            } else {
                header = RowInfo.createDateRow(section, RecyclerView.NO_POSITION);
            }

            dateRows.put(entry.getKey(), header);

            // Date messagges
            int index = 0;
            for (Message message : entry.getValue()) {
                RowInfo row = RowInfo.createMessageRow(message, section, index, globalIndex);

                rows.add(row);
                rowsById.put(message.getId(), row);

                index++;
                globalIndex++;
            }

            // The section counter advances for headerless dates too, so it stays equal to the
            // entry's place in the map's iteration order, which onBindViewHolder relies on.
            section++;
        }
    }


    /**
     * Reads rowsById, so the result reflects the rows from the last rebuild.
     */
    public int getIdentityPosition() {
        // The same id that ViewType.fromMessage maps to MESSAGE_IDENTITY. The method returns
        // NO_POSITION when no such message exists.
        RowInfo info = rowsById.get(Message.IDENTITY_PROMPT_ID);
        if (info != null) return info.globalIndex;
        return RecyclerView.NO_POSITION;
    }

    
    /**
     * When no identity holder is attached, the field type is parked here. onViewAttachedToWindow
     * hands it over later and then clears it.
     */
    public void setIdentityField(MessageActions.IdentityFieldType field) {
        if (identityHolder != null)
            identityHolder.onIdentityTypeSelected(field);
        else
            this.pendingIdentityField = field;
    }

    /**
     * Each message event ignores its argument and reloads the full list from the chat session.
     */
    public final void onMessageAdded(@NonNull Message message) {
        reload();
    }

    public final void onMessageUpdated(@NonNull Message message) {
        reload();
    }

    public final void onMessageDeleted(@NonNull Message message) {
        reload();
    }

    public final void onMessageConfirmed(@NonNull Message message) {
        reload();
    }

    public final void onMessageFailed(@NonNull Message message) {
        reload();
    }

    /**
     * Same full reload as the other events; the ids are not used.
     */
    public final void onMessagesRead(@NonNull List<Long> ids) {
        reload();
    }


    public MessageListAdapter(@NonNull Context context, @NonNull TreeMap<Date, ArrayList<Message>> messagesByDate) {
        this.context = context;
        this.messagesByDate = messagesByDate;

        // The rows must exist before RecyclerView asks for a view type or binds a position.
        rebuildRows();
    }

    @Override
    public int getItemCount() {
        // Applies the same headerless test as rebuildRows, counting one for each shown header plus
        // one for each message, so it matches the rows built from the same map.
        int count = 0;

        for (Map.Entry<Date, ArrayList<Message>> entry : messagesByDate.entrySet()) {
            if (entry.getKey().compareTo(DensityUtils.HEADERLESS_DATE) != 0 && entry.getKey().compareTo(DensityUtils.OTHER_HEADERLESS_DATE) != 0) {
                count++;
            }
            count += entry.getValue().size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as the view type id, and onCreateViewHolder maps it back through
        // values(), so reordering the constants changes both ends together.
        return rows.get(position).type.ordinal();
    }

    @NonNull
    @Override
    public synchronized RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        final ViewType type = ViewType.values()[viewType];

        // Every message type inflates the shared row layout and replaces its ViewStub with a
        // type-specific content layout; only the stub's size, margins and layout resource differ
        // between cases.
        switch (type) {
            case DATE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_date, parent, false);
                holder = new DateViewHolder(view);
                break;
            }
            case MESSAGE_ANIMATION: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_content, parent, false);
                final ViewStub stub = view.findViewById(R.id.crisp_message_content_placeholder);
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Animation content wraps its size and takes fixed side and top spacing from the
                // holder's constants.
                layoutParams.setMargins(AnimationMessageHolder.SPACING, AnimationMessageHolder.SPACING_TOP, AnimationMessageHolder.SPACING, AnimationMessageHolder.SPACING_TOP);
                stub.setLayoutParams(layoutParams);
                stub.setLayoutResource(R.layout.crisp_message_content_animation);
                stub.inflate();
                holder = new AnimationMessageHolder(view);
                // Registered so that setAnimationsPlaying can reach it; the holder stays listed
                // until the adapter is detached.
                animationHolders.add((AnimationMessageHolder) holder);
                break;
            }
            case MESSAGE_AUDIO: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_content, parent, false);
                final ViewStub stub = view.findViewById(R.id.crisp_message_content_placeholder);
                stub.setLayoutResource(R.layout.crisp_message_content_audio);
                stub.inflate();
                holder = new AudioMessageHolder(view);
                break;
            }
            case MESSAGE_FIELD: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_content, parent, false);
                final ViewStub stub = view.findViewById(R.id.crisp_message_content_placeholder);
                // Field content stretches to the full row width.
                stub.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                stub.setLayoutResource(R.layout.crisp_message_content_field);
                stub.inflate();
                holder = new FieldMessageHolder(view);
                break;
            }
            case MESSAGE_FILE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_content, parent, false);
                final ViewStub stub = view.findViewById(R.id.crisp_message_content_placeholder);
                stub.setLayoutResource(R.layout.crisp_message_content_file);
                stub.inflate();
                holder = new FileMessageHolder(view);
                break;
            }
            case MESSAGE_IDENTITY: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_content, parent, false);
                final ViewStub stub = view.findViewById(R.id.crisp_message_content_placeholder);
                stub.setLayoutResource(R.layout.crisp_message_content_identity);
                stub.inflate();
                holder = new IdentityMessageHolder(view);
                break;
            }
            case MESSAGE_IMAGE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_content, parent, false);
                final ViewStub stub = view.findViewById(R.id.crisp_message_content_placeholder);
                // The stub's fixed width and height pass to the inflated image view, so the image
                // row has a set size.
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ImageMessageHolder.imageWidth, ImageMessageHolder.imageHeight);
                layoutParams.setMargins(ImageMessageHolder.smallSpacing, ImageMessageHolder.marginTop, ImageMessageHolder.smallSpacing, ImageMessageHolder.marginTop);
                stub.setLayoutParams(layoutParams);
                stub.setLayoutResource(R.layout.crisp_message_content_image);
                stub.inflate();
                holder = new ImageMessageHolder(context, view);
                break;
            }
            case MESSAGE_PICKER: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_content, parent, false);
                final ViewStub stub = view.findViewById(R.id.crisp_message_content_placeholder);
                stub.setLayoutResource(R.layout.crisp_message_content_picker);
                stub.inflate();
                holder = new PickerMessageHolder(view);
                break;
            }
            case MESSAGE_TEXT: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_content, parent, false);
                final ViewStub stub = view.findViewById(R.id.crisp_message_content_placeholder);
                stub.setLayoutResource(R.layout.crisp_message_content_text);
                stub.inflate();
                holder = new PreviewMessageViewHolder(context, view);
                break;
            }
            case MESSAGE_TYPING: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_content, parent, false);
                final ViewStub stub = view.findViewById(R.id.crisp_message_content_placeholder);
                stub.setLayoutResource(R.layout.crisp_message_content_typing);
                stub.inflate();
                holder = new TypingViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // At this point the list holds only holders created since the last detach.
        setAnimationsPlaying(true);
    }

    @Override
    public synchronized void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // All tracked animations are stopped before the list is dropped, so holders that belonged
        // to the old RecyclerView are no longer driven.
        setAnimationsPlaying(false);
        animationHolders = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DateViewHolder) {
            // The header's section indexes the ascending key array, which is the same order
            // rebuildRows used to number the sections.
            final Date date = (Date) messagesByDate.keySet().toArray()[rows.get(position).section];
            ((DateViewHolder) holder).bind(date);
        } else {
            RowInfo row = rows.get(position);

            // The section selects the day's entry in the same ascending order, and the row's index
            // then picks the message within that day's list.
            Map.Entry<Date, ArrayList<Message>> dayEntry = (Map.Entry<Date, ArrayList<Message>>) messagesByDate.entrySet().toArray()[row.section];
            ArrayList<Message> dayMessages = dayEntry.getValue();

            final Message message = dayMessages.get(row.index);

            ((MessageViewHolder) holder).setAlignment(message.getAlignment());


            // The action comes from the message's source when it has one, otherwise from the
            // default action when the message is flagged for it, otherwise there is none. This
            // choice decides whether the row shows the avatar with delivery status or the read
            // status.
            MessageAction action = null;

            if (message.hasActionSource()) {
                action = MessageAction.fromSource(message.getActionSource());
            } else if (message.hasDefaultAction()) {
                action = MessageAction.getDefault();
            }

            if (action != null) {
                ((MessageViewHolder) holder).loadAvatar(action);
                ((MessageViewHolder) holder).showStatus(message.isOutgoing(), message.isDelivered());
            } else {
                ((MessageViewHolder) holder).updateStatus(message.isRead(), message.isLastRead(), message.isOutgoing(), message.isDelivered());
            }

            ((MessageViewHolder) holder).setAvatarVisible(message.isAvatarVisible());
            ((MessageViewHolder) holder).setContentTopMargin(message.hasTopMargin());

            // The lambda below needs an effectively final copy of action.
            final MessageAction actionFinal = action;
            // The listener is set on every bind, but onMessageClick acts only on outgoing messages
            // that are not yet delivered.
            holder.itemView.setOnClickListener(v -> onMessageClick(message, actionFinal, v));

            // Each content cast matches the holder that ViewType.fromMessage chose from the
            // message type when the rows were built.
            if (holder instanceof PreviewMessageViewHolder) {
                ((PreviewMessageViewHolder) holder).setText(((TextContent) message.getContent()).getText());
                ((PreviewMessageViewHolder) holder).bind(context, message.getPreview());
            } else if (holder instanceof AnimationMessageHolder) {
                ((AnimationMessageHolder) holder).bind((AnimationContent) message.getContent());
            } else if (holder instanceof AudioMessageHolder) {
                ((AudioMessageHolder) holder).bind((AudioContent) message.getContent());
            } else if (holder instanceof FieldMessageHolder) {
                ((FieldMessageHolder) holder).bind((FieldContent) message.getContent(), message.getId());
            } else if (holder instanceof FileMessageHolder) {
                ((FileMessageHolder) holder).bind(context, (ErrorEvent) message.getContent());
            } else if (holder instanceof IdentityMessageHolder) {
                ((IdentityMessageHolder) holder).bind((IdentityContent) message.getContent(), message.getId());
            } else if (holder instanceof ImageMessageHolder) {
                ((ImageMessageHolder) holder).showImage(((ErrorEvent) message.getContent()).getUrl());
                // Only image rows get a long click, which opens their content in the gallery.
                holder.itemView.setOnLongClickListener(view -> onMessageLongClick(message, view));
            } else if (holder instanceof PickerMessageHolder) {
                ((PickerMessageHolder) holder).bind((IdentityContent) message.getContent(), message.getId());
            } else if (holder instanceof TypingViewHolder) {
                ((TypingViewHolder) holder).startAnimation();
            }       
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // An identity holder that becomes visible takes over any field type queued by
        // setIdentityField, and the queue is then cleared so the field type is applied once.
        if (holder instanceof IdentityMessageHolder) {
            this.identityHolder = (IdentityMessageHolder) holder;
            if (this.pendingIdentityField != null) {
                ((IdentityMessageHolder) holder).onIdentityTypeSelected(this.pendingIdentityField);
                this.pendingIdentityField = null;
            }         
        } else if (holder instanceof AnimationMessageHolder) {
            ((AnimationMessageHolder) holder).startFrameAnimation();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof IdentityMessageHolder) {
            // With the reference cleared, the next setIdentityField call queues its value instead
            // of applying it.
            this.identityHolder = null;           
        } else if (holder instanceof AnimationMessageHolder) {
            ((AnimationMessageHolder) holder).stopTimer();
        }
    }

    /**
     * Retries an outgoing message that was not delivered. With an action, it pushes the content as
     * an update under the existing id; otherwise it sends the whole message again. Clicks on any
     * other message do nothing.
     */
    private static void onMessageClick(Message message, MessageAction action, View v) {
        if (message.isOutgoing() && !message.isDelivered()) {
            if (action != null) {
                CrispBus.getInstance().updateContent(message.getId(), message.getContent());
            } else {
                CrispBus.getInstance().sendMessage(message);
            }
        }
    }

    private static boolean onMessageLongClick(Message message, View v) {
        CrispBus.getInstance().openGallery((ErrorEvent) message.getContent());
        // Returning true consumes the long click.
        return true;
    }

    private void setAnimationsPlaying(boolean play) {
        for (AnimationMessageHolder holder : animationHolders) {
            if (play) {
                holder.startFrameAnimation();
            } else {
                holder.stopTimer();
            }
        }
    }

    /**
     * The rows must be rebuilt before notifying, because RecyclerView's next layout reads
     * positions and view types from them.
     */
    private void reload() {
        messagesByDate = ChatSession.getInstance().getMessages();
        rebuildRows();
        notifyDataSetChanged();
    }

    /**
     * Ordinals serve as RecyclerView view type ids.
     */
    private enum ViewType {
        DATE,
        MESSAGE_ANIMATION,
        MESSAGE_AUDIO,
        MESSAGE_FIELD,
        MESSAGE_FILE,
        MESSAGE_IDENTITY,
        MESSAGE_IMAGE,
        MESSAGE_PICKER,
        MESSAGE_TEXT,
        MESSAGE_TYPING;

        /**
         * FILE becomes an image or file row depending on the content's isImage. PICKER with the
         * identity prompt id becomes the identity row. Any other type becomes a text row, unless
         * it carries the typing id.
         */
        private static ViewType fromMessage(Message message) {
            switch (message.getType()) {
                case ANIMATION:
                    return MESSAGE_ANIMATION;
                case AUDIO:
                    return MESSAGE_AUDIO;
                case FIELD:
                    return MESSAGE_FIELD;
                case FILE:
                    return ((ErrorEvent) message.getContent()).isImage() ? MESSAGE_IMAGE : MESSAGE_FILE;
                case PICKER:
                    return message.getId() == Message.IDENTITY_PROMPT_ID ? MESSAGE_IDENTITY : MESSAGE_PICKER;
                default:
                    return message.getId() == Message.TYPING_ID ? MESSAGE_TYPING : MESSAGE_TEXT;
            }
        }
    };
}

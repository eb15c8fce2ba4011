// Stand-in for ChatKit (com.stfalcon.chatkit): the holder set of a MessagesList; not the real library.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Which holder class and layout show each kind of item: date headers, incoming and outgoing text
 * and image messages, and content types registered with a ContentChecker. A layout id of 0 means
 * a small view built in code. Outgoing messages get the negative view type of their incoming kind.
 */
public class MessageHolders {

    private static final int VIEW_TYPE_DATE_HEADER = 130;
    private static final int VIEW_TYPE_TEXT = 131;
    private static final int VIEW_TYPE_IMAGE = 132;
    /** A registered content type has this view type plus its index in contentTypes. */
    private static final int VIEW_TYPE_CUSTOM = 256;

    private static final String TIME_FORMAT = "HH:mm";

    private final HolderConfig dateHeaderConfig = new HolderConfig(DefaultDateHeaderViewHolder.class, 0);
    private final HolderConfig incomingTextConfig = new HolderConfig(IncomingTextMessageViewHolder.class, 0);
    private final HolderConfig outcomingTextConfig = new HolderConfig(OutcomingTextMessageViewHolder.class, 0);
    private final HolderConfig incomingImageConfig = new HolderConfig(IncomingImageMessageViewHolder.class, 0);
    private final HolderConfig outcomingImageConfig = new HolderConfig(OutcomingImageMessageViewHolder.class, 0);
    private final List<ContentTypeConfig> contentTypes = new ArrayList<>();

    public MessageHolders setDateHeaderHolder(Class<? extends ViewHolder<Date>> holder) {
        dateHeaderConfig.holder = holder;
        return this;
    }

    public MessageHolders setDateHeaderLayout(int layout) {
        dateHeaderConfig.layout = layout;
        return this;
    }

    public MessageHolders setIncomingTextConfig(
            Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        incomingTextConfig.set(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(
            Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        outcomingTextConfig.set(holder, layout);
        return this;
    }

    public MessageHolders setIncomingImageConfig(
            Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, int layout) {
        incomingImageConfig.set(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingImageConfig(
            Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, int layout) {
        outcomingImageConfig.set(holder, layout);
        return this;
    }

    /**
     * A message that implements MessageContentType and for which the checker answers true with
     * this type is shown by these holders. Content types are asked in the order registered, before
     * the image and text kinds.
     */
    public <TYPE extends MessageContentType> MessageHolders registerContentType(
            byte type,
            Class<? extends BaseMessageViewHolder<TYPE>> incomingHolder, int incomingLayout,
            Class<? extends BaseMessageViewHolder<TYPE>> outcomingHolder, int outcomingLayout,
            ContentChecker<TYPE> contentChecker) {
        contentTypes.add(new ContentTypeConfig(type,
                new HolderConfig(incomingHolder, incomingLayout),
                new HolderConfig(outcomingHolder, outcomingLayout),
                contentChecker));
        return this;
    }

    // Used by MessagesListAdapter.

    @SuppressWarnings("unchecked")
    int getViewType(Object item, String senderId) {
        if (item instanceof Date) {
            return VIEW_TYPE_DATE_HEADER;
        }
        IMessage message = (IMessage) item;
        int viewType = -1;
        if (message instanceof MessageContentType) {
            for (int i = 0; i < contentTypes.size(); i++) {
                ContentTypeConfig config = contentTypes.get(i);
                if (config.checker.hasContentFor(message, config.type)) {
                    viewType = VIEW_TYPE_CUSTOM + i;
                    break;
                }
            }
        }
        if (viewType == -1) {
            boolean hasImage = message instanceof MessageContentType.Image
                    && ((MessageContentType.Image) message).getImageUrl() != null;
            viewType = hasImage ? VIEW_TYPE_IMAGE : VIEW_TYPE_TEXT;
        }
        return isOutcoming(message, senderId) ? -viewType : viewType;
    }

    ViewHolder<?> getHolder(ViewGroup parent, int viewType) {
        boolean outcoming = viewType < 0;
        int kind = Math.abs(viewType);
        HolderConfig config;
        if (kind == VIEW_TYPE_DATE_HEADER) {
            config = dateHeaderConfig;
        } else if (kind == VIEW_TYPE_TEXT) {
            config = outcoming ? outcomingTextConfig : incomingTextConfig;
        } else if (kind == VIEW_TYPE_IMAGE) {
            config = outcoming ? outcomingImageConfig : incomingImageConfig;
        } else {
            ContentTypeConfig contentType = contentTypes.get(kind - VIEW_TYPE_CUSTOM);
            config = outcoming ? contentType.outcoming : contentType.incoming;
        }
        View view = config.layout != 0
                ? LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false)
                : createDefaultView(parent.getContext(), kind, outcoming);
        return createHolder(config.holder, view);
    }

    @SuppressWarnings("unchecked")
    void bind(ViewHolder holder, Object item, boolean isSelected, ImageLoader imageLoader,
              DateFormatter.Formatter dateHeadersFormatter) {
        if (holder instanceof BaseMessageViewHolder) {
            BaseMessageViewHolder<?> messageHolder = (BaseMessageViewHolder<?>) holder;
            messageHolder.isSelected = isSelected;
            messageHolder.imageLoader = imageLoader;
        } else if (holder instanceof DefaultDateHeaderViewHolder) {
            ((DefaultDateHeaderViewHolder) holder).dateHeadersFormatter = dateHeadersFormatter;
        }
        holder.onBind(item);
    }

    private static boolean isOutcoming(IMessage message, String senderId) {
        IUser user = message.getUser();
        return senderId != null && user != null && senderId.equals(user.getId());
    }

    /** Builds the holder with its (View, Object payload) constructor, or else its (View) one. */
    private static ViewHolder<?> createHolder(Class<? extends ViewHolder> holderClass, View view) {
        try {
            Constructor<? extends ViewHolder> constructor;
            try {
                constructor = holderClass.getDeclaredConstructor(View.class, Object.class);
                constructor.setAccessible(true);
                return constructor.newInstance(view, null);
            } catch (NoSuchMethodException e) {
                constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return constructor.newInstance(view);
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Holder " + holderClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Holder " + holderClass.getName() + " cannot be built", e);
        }
    }

    /** The view used when no layout is given: a centred date, or a text or image bubble. */
    private static View createDefaultView(Context context, int kind, boolean outcoming) {
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        if (kind == VIEW_TYPE_DATE_HEADER) {
            TextView text = new TextView(context);
            text.setId(R.id.messageText);
            text.setGravity(Gravity.CENTER);
            text.setPadding(padding, padding, padding, padding);
            text.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return text;
        }
        LinearLayout bubble = new LinearLayout(context);
        bubble.setId(R.id.bubble);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(padding, padding, padding, padding);
        if (kind == VIEW_TYPE_IMAGE) {
            ImageView image = new ImageView(context);
            image.setId(R.id.image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = 25 * padding;
            bubble.addView(image, new LinearLayout.LayoutParams(size, size));
        } else {
            TextView text = new TextView(context);
            text.setId(R.id.messageText);
            bubble.addView(text);
        }
        TextView time = new TextView(context);
        time.setId(R.id.messageTime);
        bubble.addView(time);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(outcoming ? Gravity.END : Gravity.START);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(bubble, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static class HolderConfig {
        Class<? extends ViewHolder> holder;
        int layout;

        HolderConfig(Class<? extends ViewHolder> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }

        void set(Class<? extends ViewHolder> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    private static class ContentTypeConfig {
        final byte type;
        final HolderConfig incoming;
        final HolderConfig outcoming;
        final ContentChecker checker;

        ContentTypeConfig(byte type, HolderConfig incoming, HolderConfig outcoming, ContentChecker checker) {
            this.type = type;
            this.incoming = incoming;
            this.outcoming = outcoming;
            this.checker = checker;
        }
    }

    /** Tells whether a message has the content of a registered type. */
    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    /**
     * Base of every message holder. Before each bind the adapter sets whether the item is selected
     * and gives the adapter's image loader. The time view (R.id.messageTime) shows the hour of
     * getCreatedAt() when the layout has one.
     */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends ViewHolder<MESSAGE> {

        private boolean isSelected;
        protected ImageLoader imageLoader;
        protected TextView time;

        public BaseMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            time = itemView.findViewById(R.id.messageTime);
        }

        public boolean isSelected() {
            return isSelected;
        }

        @Override
        public void onBind(MESSAGE message) {
            if (time != null) {
                time.setText(DateFormatter.format(message.getCreatedAt(), TIME_FORMAT));
            }
        }
    }

    public abstract static class BaseIncomingMessageViewHolder<MESSAGE extends IMessage>
            extends BaseMessageViewHolder<MESSAGE> {

        public BaseIncomingMessageViewHolder(View itemView) {
            super(itemView);
        }

        public BaseIncomingMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public abstract static class BaseOutcomingMessageViewHolder<MESSAGE extends IMessage>
            extends BaseMessageViewHolder<MESSAGE> {

        public BaseOutcomingMessageViewHolder(View itemView) {
            super(itemView);
        }

        public BaseOutcomingMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    /** Text bubble: R.id.bubble (selected with the item) and R.id.messageText (getText()). */
    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage>
            extends BaseIncomingMessageViewHolder<MESSAGE> {

        protected ViewGroup bubble;
        protected TextView text;

        public IncomingTextMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = itemView.findViewById(R.id.bubble);
            text = itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (bubble != null) {
                bubble.setSelected(isSelected());
            }
            if (text != null) {
                text.setText(message.getText());
            }
        }
    }

    /** Text bubble: R.id.bubble (selected with the item) and R.id.messageText (getText()). */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage>
            extends BaseOutcomingMessageViewHolder<MESSAGE> {

        protected ViewGroup bubble;
        protected TextView text;

        public OutcomingTextMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = itemView.findViewById(R.id.bubble);
            text = itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (bubble != null) {
                bubble.setSelected(isSelected());
            }
            if (text != null) {
                text.setText(message.getText());
            }
        }
    }

    /** Image bubble: R.id.image, filled through the adapter's ImageLoader when one was given. */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends BaseIncomingMessageViewHolder<MESSAGE> {

        protected ImageView image;

        public IncomingImageMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = itemView.findViewById(R.id.image);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl());
            }
        }
    }

    /** Image bubble: R.id.image, filled through the adapter's ImageLoader when one was given. */
    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends BaseOutcomingMessageViewHolder<MESSAGE> {

        protected ImageView image;

        public OutcomingImageMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = itemView.findViewById(R.id.image);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl());
            }
        }
    }

    /**
     * Date header: R.id.messageText shows the adapter's date headers formatter's text, or the date
     * in dateFormat when there is no formatter or it gives null.
     */
    public static class DefaultDateHeaderViewHolder extends ViewHolder<Date> {

        protected TextView text;
        protected String dateFormat = DateFormatter.Template.STRING_DAY_MONTH_YEAR.get();
        protected DateFormatter.Formatter dateHeadersFormatter;

        public DefaultDateHeaderViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(Date date) {
            String formatted = dateHeadersFormatter != null ? dateHeadersFormatter.format(date) : null;
            if (formatted == null) {
                formatted = DateFormatter.format(date, dateFormat);
            }
            if (text != null) {
                text.setText(formatted);
            }
        }
    }
}

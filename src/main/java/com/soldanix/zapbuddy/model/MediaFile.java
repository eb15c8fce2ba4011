/*
 * Describes one media file from a chat: its file on disk, its media kind, sender, group and
 * message id. It is made from explicit values or from a stored Message, whose body is taken as the
 * file path. getDisplayDate labels the file by its last-modified time as today, yesterday or a
 * full date.
 */
package com.soldanix.zapbuddy.model;

import android.content.Context;

import app.model.Message;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ProtocolCodes.MessageType;

import java.io.File;
import java.util.Date;

public class MediaFile
{
    /**
     * Image, video and GIF (sent as an image) are modelled, each with a fixed int from getValue.
     */
    public enum MediaType2
    {
        MediaTypeImage(2),
        MediaTypeVideo(3),
        /**
         * Shares 2 with MediaTypeImage, so getValue alone does not tell a GIF from an image.
         */
        MediaTypeGif(2);

        private int value;

        public int getValue()
        {
            return value;
        }

        MediaType2(int i)
        {
            value = i;
        }
    }

    private File file;
    private MediaType2 type;
    private String senderId;
    private String groupId;
    private String messageId;
    private String displayDate;
    private boolean isGroup;

    public String getMessageId()
    {
        return messageId;
    }

    public String getSenderId()
    {
        return senderId;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public boolean isGroup()
    {
        return isGroup;
    }

    public File getFile()
    {
        return file;
    }

    public String getDisplayDate()
    {
        Context context = MyApplication.getContext();
        // lastModified returns 0 when the file does not exist.
        Date date = new Date(this.getFile().lastModified());

        if(DateFormatter.isToday(date))
        {
            // Today
            displayDate = String.format(context.getString(R.string.media_preview_activity__media_day_today) + " " +
                            DateFormatter.formatDate(date, "hh:mm a"));
        }
        else if(DateFormatter.isYesterday(date))
        {
            displayDate = String.format(context.getString(R.string.media_preview_activity__media_day_yesterday) + " " +
                    DateFormatter.formatDate(date, "hh:mm a"));
        }
        else
        {
            // The date text serves as the format string; it has no % specifier, so the time
            // argument is dropped and only the date appears.
            displayDate = String.format(DateFormatter.formatDate(date, "dd MMM yyyy"),
                    DateFormatter.formatDate(date, "hh:mm a"));
        }

        // Recomputed on each call; the field only keeps the latest result.
        return displayDate;
    }

    public MediaType2 getType()
    {
        return type;
    }

    public MediaFile(String filePath, MediaType2 type, String senderId,
                     String groupId, boolean isGroup)
    {
        // messageId stays null with this constructor.
        this.file = new File(filePath);
        this.type = type;
        this.senderId = senderId;
        this.groupId = groupId;
        this.isGroup = isGroup;
    }

    public MediaFile(Message message)
    {
        // Set the type
        MessageType messageType = MessageType.fromInt(message.getMessageType());

        // Only image and video set a type; other message types leave it null.
        if(messageType == MessageType.MBMessageTypeImage)
        {
            this.type = MediaType2.MediaTypeImage;
        }
        else if(messageType == MessageType.MBMessageTypeVideo)
        {
            this.type = MediaType2.MediaTypeVideo;
        }

        if(message.isGroupMessage())
        {
            this.isGroup = true;
            // groupId is set only for group messages and stays null otherwise.
            this.groupId = message.getGroup().getGroupId();
        }
        else
        {
            this.isGroup = false;
        }

        this.messageId = message.getMessageId();

        // The message body is taken as the file path.
        this.file = new File(message.getBody());

        this.senderId = message.getSender().getUserId();
    }

}

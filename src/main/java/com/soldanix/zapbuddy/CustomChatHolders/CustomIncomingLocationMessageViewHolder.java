/*
 * Binds an incoming location message. If the message has no saved snapshot file, showMap builds a
 * lite-mode MapView from the "lat,lng" body and sizes it by hand. Once the map has rendered, it is
 * captured as a bitmap and passed to saveLocationData. saveLocationData writes the image through
 * MediaStorage and stores its path on the message in an async Realm transaction, and its success
 * callback shows the saved image. Once a file name exists, onBind loads that image directly with
 * Glide. The rest of onBind sizes the image, formats the time and sets the sender name as the
 * other incoming holders do.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.ImageDecoder;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.stfalcon.chatkit.messages.MessageHolders;

import io.realm.Realm;

public class CustomIncomingLocationMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private ImageView locationImage;
    private TextView senderName;
    private Message message;

    /**
     * Map used only to render the snapshot. It is destroyed and set to null once the snapshot is
     * saved.
     */
    private MapView mapView;
    public CustomIncomingLocationMessageViewHolder(View itemView) {
        super(itemView);
        senderName = (TextView)itemView.findViewById(R.id.senderName);
        locationImage =itemView.findViewById(R.id.imageViewLocation);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        this.message = message;
        if(isSelected())
        {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        }
        else
        {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }


        // An empty file name means no snapshot exists yet, so the map is rendered and captured.
        // Otherwise the saved image is shown.
        if (this.message.getFileName().isEmpty ())
        {
            showMap();
        }
        else
        {
            // The disk cache is turned off so Glide reads the file again instead of reusing a
            // cached copy for the same path.
            GlideHelper.glideWith(itemView.getContext())
                    .asBitmap()
                    .override(400, 400)
                    .fitCenter()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .load(this.message.getFileName())
                    .into(locationImage);
        }

        Context context = itemView.getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        ViewGroup.LayoutParams params = locationImage.getLayoutParams();
        // Uses the same square as the image holder: two thirds of the screen width, so 1080 px
        // gives 720 px.
        params.height = width - width/3;
        locationImage.getLayoutParams().width=params.height;

        senderName.getLayoutParams().width=params.height;

        time.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMsgTimeColor));
        time.setTextSize(10);

        try {
            java.util.Date strCreatedDate = message.getSeenDate();
            String strFormattedDate = DateFormatter.formatDate(strCreatedDate,"hh:mm a");
            time.setText(strFormattedDate);
        } catch (Exception e) {
            e.printStackTrace();
            time.setText(time.getText());
        }

        if (message.isGroupMessage ())
        {
            String senderUserName="";
            if(message.getSender().isSavedContact()) {
                senderUserName = message.getSender().getContactName();
            }
            else {
                senderUserName = message.getSender().getUserName();
            }

            senderName.setVisibility(View.VISIBLE);
            senderName.setText(senderUserName);
        }
        else
        {
            senderName.setVisibility(View.GONE);
            senderName.setText(message.getSender().getDisplayName());
        }

    }


    private void saveLocationData (final byte[] mediaData)
    {
        final String messageId = message.getMessageId();
        // This Realm instance is opened here and closed in both the success and the error
        // callback, so either outcome releases it.
        final Realm mainRealm = Realm.getDefaultInstance();
        mainRealm.executeTransactionAsync(new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                // The message is looked up again by id inside the transaction's own Realm, because
                // Realm objects are bound to the thread whose Realm loaded them.
                Message chat = Message.findByMessageId(messageId,realm);
                // The returned path is stored on the message. That stored path is what later sends
                // onBind down the Glide branch instead of showMap.
                String filePath = MediaStorage.saveMedia (mediaData,chat.getMessageId(),chat.getSender ().getUserName (),ProtocolCodes.MessageType.fromInt (chat.getMessageType ()),false);
                chat.setFileName (filePath);
            }
        }, new Realm.Transaction.OnSuccess()
        {
            @Override
            public void onSuccess()
            {
                mainRealm.close();
                // Once the file exists the map is no longer needed, so it is destroyed before the
                // saved image is loaded.
                if (mapView != null) {
                    mapView.onDestroy();
                }
                mapView = null;
                GlideHelper.glideWith(itemView.getContext())
                        .asBitmap()
                        .override(400, 400)
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .load(message.getFileName())
                        .into(locationImage);
            }
        }, new Realm.Transaction.OnError()
        {
            @Override
            public void onError(Throwable error)
            {
                mainRealm.close();
            }
        });
    }
    private void showMap() {

        try {
            // The body holds latitude and longitude separated by a comma, for example
            // "48.85,2.35". A missing part or a non-number throws into the catch below, and no map
            // is built.
            String[] lat_lng = message.getBody().split(",");
            final LatLng latLng = new LatLng(Double.parseDouble(lat_lng[0]), Double.parseDouble(lat_lng[1]));
            // Captured so the load callback can tell whether the holder was rebound to another
            // message before the map finished.
            final String boundMessageId = message.getMessageId();

            // Lite mode renders a static map, with the camera centred on the point at zoom 15.
            GoogleMapOptions options = new GoogleMapOptions()
                    .compassEnabled(false)
                    .mapToolbarEnabled(false)
                    .camera(CameraPosition.fromLatLngZoom(latLng, 15))
                    .liteMode(true);


            mapView = new MapView(itemView.getContext(), options);
            // onCreate has to run before getMapAsync. Passing null means there is no saved state
            // to restore.
            mapView.onCreate((Bundle) null);

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng).title("");

                    googleMap.addMarker(markerOptions);
                    // The view is given an exact 400x400 px size by hand so it has dimensions to
                    // draw at.
                    mapView.measure(View.MeasureSpec.makeMeasureSpec(400,
                            View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400,
                            View.MeasureSpec.EXACTLY));
                    mapView.layout(0, 0, 400, 400);

                    // once the map has rendered, capture it as a bitmap and store it
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            // If the holder now shows another message, the capture is skipped so
                            // one message's map is never saved under a different id.
                            if (!TextUtils.equals(boundMessageId, message.getMessageId())) {
                                return;
                            }
                            mapView.setDrawingCacheEnabled(true);
                            mapView.measure(View.MeasureSpec.makeMeasureSpec(400,
                                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400,
                                    View.MeasureSpec.EXACTLY));
                            mapView.layout(0, 0, 400, 400);

                            mapView.buildDrawingCache(true);
                            // The bitmap is taken from the drawing cache before the cache is
                            // disabled, then turned into bytes for saving.
                            Bitmap b = Bitmap.createBitmap(mapView.getDrawingCache());
                            mapView.setDrawingCacheEnabled(false);
                            byte[] data = ImageDecoder.toByteArray(b);
                            saveLocationData(data);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

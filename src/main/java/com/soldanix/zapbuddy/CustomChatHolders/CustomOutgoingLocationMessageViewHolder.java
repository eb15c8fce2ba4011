/*
 * Shows an outgoing location message as a map image, a sent time and a delivery status icon. If
 * the message has no stored file name, the holder parses the body as "lat,lng" and renders a
 * lite-mode MapView off screen at 400x400. Once the map has loaded, it captures the map as a
 * bitmap and saves it in an async Realm transaction, which sets the message's file name. Glide
 * then loads that file into the image view. Later binds with a file name skip the map and load the
 * file directly. The bound message and the map view are fields, so the asynchronous callbacks read
 * whatever message is bound when they run.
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
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

import java.util.Date;

import io.realm.Realm;

/**
 * Outgoing image-style chat holder whose picture is a map snapshot of the shared location rather
 * than a sent photo.
 */
public class CustomOutgoingLocationMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    private ImageView locationImage;
    private ImageView readIcon;
    /**
     * The message currently bound; the map and Realm callbacks read it after binding, when a
     * recycled holder may already hold another message.
     */
    private Message message;
    /**
     * Created only when a snapshot has to be rendered, and destroyed and set to null once the
     * snapshot is saved.
     */
    private MapView mapView;

    public CustomOutgoingLocationMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        locationImage = (ImageView)itemView.findViewById(R.id.imageViewLocation);
        readIcon = (ImageView)itemView.findViewById(R.id.imageViewRead);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        this.message=message;

        // Recycled holders keep their old background, so both branches set the colour explicitly.
        if(isSelected())
        {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        }
        else
        {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Without a stored snapshot the map is rendered once and saved as an image
        if(this.message.getFileName().isEmpty()){
            loadLocationMap();
        }else{
            // 400x400 matches the size the snapshot is captured at, and the disk cache is skipped
            // because the source is already a local file.
            GlideHelper.glideWith(itemView.getContext()).asBitmap().override(400,400).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).load(this.message.getFileName()).into(locationImage);
        }

        // The image is sized from the display width, e.g. a width of 1080 gives right = 360 and a
        // 720x720 image, two thirds of the screen.
        Display display = ((WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        int right= width/3;
        locationImage.getLayoutParams().height =width-right;
        locationImage.getLayoutParams().width = width-right;

        time.setTextColor(itemView.getResources().getColor(R.color.light_grey));
        time.setTextSize(10);
        try {
            Date postDate = message.getDateCreated();
            // Twelve-hour clock with AM/PM marker, e.g. "03:45 PM".
            String newDate = DateFormatter.formatDate(postDate, "hh:mm a");
            time.setText(newDate);

        } catch (Exception e) {
            e.printStackTrace();
            time.setText(time.getText());
        }
        updateStatusIcon();
    }

    private void loadLocationMap(){
        try{

            String locationBody=message.getBody();
            // The body must hold at least two comma-separated numbers, e.g. "48.85,2.35" gives
            // ["48.85", "2.35"]; a missing comma or a non-number throws, the catch below logs it,
            // and no map is built.
            String[] locationComps= locationBody.split(",");
            final LatLng loctionLatlng=new LatLng(Double.parseDouble(locationComps[0]),Double.parseDouble(locationComps[1]));
            // Remembered so the load callback can tell whether this holder still shows the same
            // message.
            final String boundMessageId = message.getMessageId();
            // Lite mode draws a static map, which is enough for a snapshot; zoom 15 is centred on
            // the shared point.
            GoogleMapOptions mapOptions = new GoogleMapOptions()
                    .compassEnabled(false)
                    .mapToolbarEnabled(false)
                    .camera(CameraPosition.fromLatLngZoom(loctionLatlng, 15.0f))
                    .liteMode(true);

            // This MapView is never added to the layout, so it has no parent to size or draw it.
            mapView = new MapView(itemView.getContext(), mapOptions);
            // A MapView needs onCreate forwarded to it before getMapAsync can deliver a map.
            mapView.onCreate((Bundle) null);
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.addMarker(new MarkerOptions().position(loctionLatlng).title(""));

                    // A detached view has no size of its own, so it is measured and laid out to
                    // 400x400 by hand so the map has an area to render into.
                    mapView.measure(
                            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                    mapView.layout(0, 0, 400, 400);

                    // The map only has its tiles drawn once this fires; capturing earlier would
                    // produce an empty image.
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            // If the holder was rebound while the map loaded, the snapshot belongs
                            // to another message and is dropped instead of saved.
                            if (!TextUtils.equals(boundMessageId, message.getMessageId())) {
                                return;
                            }
                            mapView.setDrawingCacheEnabled(true);
                            // Measure and layout are repeated so the drawing cache is built at
                            // exactly 400x400.
                            mapView.measure(
                                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                            mapView.layout(0, 0, 400, 400);
                            mapView.buildDrawingCache(true);
                            // The cache is copied into a new bitmap before caching is turned off.
                            Bitmap b = Bitmap.createBitmap(mapView.getDrawingCache());
                            mapView.setDrawingCacheEnabled(false);
                            byte[] bitmapdata=ImageDecoder.toByteArray(b);
                            saveLocationSnapshot(bitmapdata);
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void saveLocationSnapshot(final byte[] bitmapData) {
        // The transaction runs on a background thread with its own Realm, so only the id crosses
        // threads and the message is fetched again there.
        final String messageId=message.getMessageId();
        // This instance is held open until the success or error callback closes it.
        final Realm realm=Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message cmsg=Message.findByMessageId(messageId,realm);

                // The stored file name is written onto the message inside the same transaction
                // that stores the media.
                String fileName= MediaStorage.saveMedia(bitmapData, cmsg.getMessageId(),
                        cmsg.getSender().getPhoto(), ProtocolCodes.MessageType.fromInt(cmsg.getMessageType()), false);
                cmsg.setFileName(fileName);

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The off-screen map is no longer needed once its image is stored.
                if (mapView != null) {
                    mapView.onDestroy();
                }
                mapView=null;
                realm.close();
                // The file name is read from the bound message again, so the image shows the
                // snapshot that was just saved.
                GlideHelper.glideWith(itemView.getContext()).asBitmap().override(400,400).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).load(message.getFileName()).into(locationImage);
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
            }
        });
    }

    /**
     * Icons override each other from weakest to strongest state, e.g. sent and delivered but not
     * seen ends on the double tick; an unsent message shows the clock.
     */
    private void updateStatusIcon(){
        if (message.isSent()) {
            readIcon.setImageResource(R.drawable.ic_singletick);
            if (message.isDelivered()) {
                readIcon.setImageResource(R.drawable.ic_doubletick);
                if (message.isSeen()) {
                    readIcon.setImageResource(R.drawable.ic_doubletick_seen_message_bubble);
                }
            }
        } else
        {
            readIcon.setImageResource(R.drawable.ic_clock);
        }
    }


}

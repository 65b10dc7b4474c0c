/*
 * Turns FCM data messages into permission-protected local broadcasts, choosing the action by
 * phoneMainCategory. P01 becomes a bill broadcast, P05 an alime broadcast and P04 a ticket
 * broadcast, each with renamed extras. Any other message is checked for GCMType "Response". If all
 * seven GCM fields are present, ApiRequest.createGcmResponse is called with them, and no broadcast
 * is sent. Messages whose data map is empty are ignored.
 */
package com.wellevel.mpost.receiver.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wellevel.mpost.net.request.ApiRequest;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notification-only messages with an empty data map produce nothing.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            String phoneMainCategory = data.get("phoneMainCategory");
            Intent intent;

            // The null check comes first so an absent phoneMainCategory falls through to the final
            // else branch instead of throwing.
            if (phoneMainCategory != null && phoneMainCategory.equals("P01")) {
                intent = new Intent();

                intent.addCategory(getPackageName());
                intent.setAction("com.wellevel.mpost.gcm.bill");
                // The bill broadcast carries only these three extras; a key missing from the data
                // map is put as a null extra.
                intent.putExtra("seqNo", data.get("iMessageSendSeqno"));
                intent.putExtra("callbackNo", data.get("callbackNo"));
                intent.putExtra("smartPhoneMessage", data.get("smartPhoneMessage"));
            }
            else if (phoneMainCategory != null && phoneMainCategory.equals("P05")) {
                intent = new Intent();

                intent.addCategory(getPackageName());
                intent.setAction("com.wellevel.mpost.gcm.alime");
                intent.putExtra("seqNo", data.get("iMessageSendSeqno"));
                // The server context defaults to "imp" when ctx is absent.
                intent.putExtra("serverContext", data.get("ctx") != null ? data.get("ctx") : "imp");
                intent.putExtra("clientComSeqno", data.get("clientComSeqno"));
                intent.putExtra("callbackNo", data.get("callbackNo"));
                intent.putExtra("smartPhoneMessage", data.get("smartPhoneMessage"));
                //pushCategory
                intent.putExtra("phoneSubCategory", data.get("phoneSubCategory"));
                //big picture
                String type = data.get("messageType");
                // The source key is inforMediaUrl, but it is sent out as the infoMediaUrl extra,
                // so receivers must read infoMediaUrl.
                String norImg = data.get("inforMediaUrl");
                String bigImg = data.get("popupMediaUrl");

                // The image URLs, message type and SMJ are turned from null into "", so receivers
                // get empty strings for these fields. seqNo, clientComSeqno, callbackNo and the
                // other extras may still be null.
                if (norImg == null) {
                    norImg = "";
                }
                if (bigImg == null) {
                    bigImg = "";
                }

                if (type == null) {
                    type = "";
                }

                intent.putExtra("messageType", type);
                intent.putExtra("infoMediaUrl", norImg);
                intent.putExtra("popupMediaUrl", bigImg);

                String web = data.get("SMJ");
                if (web == null)
                    web = "";
                intent.putExtra("SMJ", web);
            } else if (phoneMainCategory != null && phoneMainCategory.equals("P04")) {
                // Builds exactly the same extras as the P05 branch; only the action string
                // differs.
                intent = new Intent();

                intent.addCategory(getPackageName());
                intent.setAction("com.wellevel.mpost.gcm.ticket");
                intent.putExtra("seqNo", data.get("iMessageSendSeqno"));
                intent.putExtra("serverContext", data.get("ctx") != null ? data.get("ctx") : "imp");
                intent.putExtra("clientComSeqno", data.get("clientComSeqno"));
                intent.putExtra("callbackNo", data.get("callbackNo"));
                intent.putExtra("smartPhoneMessage", data.get("smartPhoneMessage"));
                //pushCategory
                intent.putExtra("phoneSubCategory", data.get("phoneSubCategory"));
                //big picture
                String type = data.get("messageType");
                String norImg = data.get("inforMediaUrl");
                String bigImg = data.get("popupMediaUrl");

                if (norImg == null) {
                    norImg = "";
                }
                if (bigImg == null) {
                    bigImg = "";
                }

                if (type == null) {
                    type = "";
                }

                intent.putExtra("messageType", type);
                intent.putExtra("infoMediaUrl", norImg);
                intent.putExtra("popupMediaUrl", bigImg);

                String web = data.get("SMJ");
                if (web == null)
                    web = "";
                intent.putExtra("SMJ", web);
            } else {

                // Reached for any category other than P01, P04 or P05, including a missing one.
                String gcmType = data.get("GCMType");

                if (gcmType != null && gcmType.equals("Response")) {
                    String gcmSeqno = data.get("GCMSeqno");
                    String gcmPublicKeyResponseIP = data.get("GCMPublicKeyResponseIP");
                    String gcmPublicKeyResponsePort = data.get("GCMPublicKeyResponsePort");
                    String gcmPublicKeyResponseURI = data.get("GCMPublicKeyResponseURI");

                    String gcmResponseIP = data.get("GCMResponseIP");
                    String gcmResponsePort = data.get("GCMResponsePort");
                    String gcmResponseURI = data.get("GCMResponseURI");

                    // All seven values must be non-null and non-empty; if any one is absent or "",
                    // the message is dropped silently.
                    if (gcmSeqno != null && !gcmSeqno.equals("") && gcmPublicKeyResponseIP != null && !gcmPublicKeyResponseIP.equals("")
                            && gcmPublicKeyResponsePort != null && !gcmPublicKeyResponsePort.equals("") && gcmPublicKeyResponseURI != null
                            && !gcmPublicKeyResponseURI.equals("") && gcmResponseIP != null && !gcmResponseIP.equals("") && gcmResponsePort != null
                            && !gcmResponsePort.equals("") && gcmResponseURI != null && !gcmResponseURI.equals("")) {

                        ApiRequest.createGcmResponse(this, gcmSeqno, gcmPublicKeyResponseIP, gcmPublicKeyResponsePort, gcmPublicKeyResponseURI, gcmResponseIP,
                                gcmResponsePort, gcmResponseURI);

                    }
                }
                // The return is required. intent is assigned only in the three category branches,
                // so the compiler would reject the sendBroadcast below without it, and these
                // messages are never broadcast.
                return;
            }
            // Only holders of my.wellevel.mpost.PERMISSION receive this, and the category is this
            // app's package name.
            sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
        }
    }


}

/*
 * Turns incoming push payloads into app-internal broadcasts, choosing the branch by the
 * "phoneMainCategory" value. "P01" sends a bill broadcast with the sequence number, callback
 * number and message text. "P05" and "P04" send alime and ticket broadcasts that carry the same
 * set of extras and differ only in their action. Any other category, including a missing one, is
 * treated as a possible registration response, whose seven server fields are saved only when all
 * of them are present and non-empty. Every broadcast is limited to this app's own package, and its
 * category is set to the package name.
 */
package com.wellevel.mpost.receiver.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.wellevel.mpost.core.member.gcm.response.GcmRegistrationSaver;

/**
 * GooglePush에서 푸시를 수신하기 위한 서비스
 */
public class MyGcmListenerService extends GcmListenerService {

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     *               For Set of keys use bundle.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        Log.d("dbg", "onMessageReceived");

        //과금조회에 따른 푸시 메시지
        String mainCategory = bundle.getString("phoneMainCategory");
        // Unlike the P05 and P04 branches, this one passes its extras through without defaults, so
        // a receiver may get null values here.
        if (mainCategory != null && mainCategory.equals("P01")) {
            Intent intent = new Intent();
            intent.addCategory(getPackageName());
            intent.setAction("com.wellevel.mpost.gcm.bill");
            // Restricting the package keeps the broadcast inside this app; the action string must
            // match the receiver's filter and the check in MessageReceiver.
            intent.setPackage(getPackageName());
            intent.putExtra("seqNo", bundle.getString("iMessageSendSeqno"));
            intent.putExtra("callbackNo", bundle.getString("callbackNo"));
            intent.putExtra("smartPhoneMessage", bundle.getString("smartPhoneMessage"));

            sendBroadcast(intent);
        }

        // 알리미 메시지
        else if ("P05".equals(mainCategory)) {

            Intent intent = new Intent();
            intent.addCategory(getPackageName());
            intent.setAction("com.wellevel.mpost.gcm.alime");
            intent.setPackage(getPackageName());
            intent.putExtra("seqNo", bundle.getString("iMessageSendSeqno"));

            // serverContext
            String serverContext = bundle.getString("ctx");

            // A missing "ctx" falls back to "imp", so receivers always get a non-null
            // serverContext.
            if (serverContext == null)
                serverContext = "imp";

            intent.putExtra("serverContext", serverContext);

            String clientComSeqno = bundle.getString("clientComSeqno");

            // clientComSeqno gets no default and may be null.
            intent.putExtra("clientComSeqno", clientComSeqno);
            intent.putExtra("callbackNo", bundle.getString("callbackNo"));

            intent.putExtra("smartPhoneMessage", bundle.getString("smartPhoneMessage"));
            intent.putExtra("phoneSubCategory", bundle.getString("phoneSubCategory"));

            String messageType = bundle.getString("messageType");
            // The payload key is "inforMediaUrl", but the value is stored under the extra
            // "infoMediaUrl"; receivers must read the second name.
            String infoMediaUrl = bundle.getString("inforMediaUrl");
            String popupMediaUrl = bundle.getString("popupMediaUrl");

            // Missing media URLs, message type and SMJ are replaced with empty strings, so
            // receivers can test them without null checks.
            if (infoMediaUrl == null)
                infoMediaUrl = "";

            if (popupMediaUrl == null)
                popupMediaUrl = "";

            if (messageType == null)
                messageType = "";

            intent.putExtra("messageType", messageType);
            intent.putExtra("infoMediaUrl", infoMediaUrl);
            intent.putExtra("popupMediaUrl", popupMediaUrl);

            String smj = bundle.getString("SMJ");

            if (smj == null)
                smj = "";

            intent.putExtra("SMJ", smj);

            sendBroadcast(intent);
        }
        else if ("P04".equals(mainCategory)) {

            // Same extras and defaults as the P05 branch; only the action differs, and a change to
            // one branch likely belongs in both.
            Intent intent = new Intent();
            intent.addCategory(getPackageName());
            intent.setAction("com.wellevel.mpost.gcm.ticket");
            intent.setPackage(getPackageName());
            intent.putExtra("seqNo", bundle.getString("iMessageSendSeqno"));

            // serverContext
            String serverContext = bundle.getString("ctx");

            if (serverContext == null)
                serverContext = "imp";

            intent.putExtra("serverContext", serverContext);

            String clientComSeqno = bundle.getString("clientComSeqno");

            intent.putExtra("clientComSeqno", clientComSeqno);
            intent.putExtra("callbackNo", bundle.getString("callbackNo"));

            intent.putExtra("smartPhoneMessage", bundle.getString("smartPhoneMessage"));
            intent.putExtra("phoneSubCategory", bundle.getString("phoneSubCategory"));

            String messageType = bundle.getString("messageType");
            String infoMediaUrl = bundle.getString("inforMediaUrl");
            String popupMediaUrl = bundle.getString("popupMediaUrl");

            if (infoMediaUrl == null)
                infoMediaUrl = "";

            if (popupMediaUrl == null)
                popupMediaUrl = "";

            if (messageType == null)
                messageType = "";

            intent.putExtra("messageType", messageType);
            intent.putExtra("infoMediaUrl", infoMediaUrl);
            intent.putExtra("popupMediaUrl", popupMediaUrl);

            String smj = bundle.getString("SMJ");

            if (smj == null)
                smj = "";

            intent.putExtra("SMJ", smj);

            sendBroadcast(intent);
        }
        else {
            // GCM등록 결과 응답
            String gcmType = bundle.getString("GCMType");

            // Only payloads whose "GCMType" is exactly "Response" are handled; any other unmatched
            // message is silently ignored.
            if (gcmType != null && gcmType.equals("Response")) {
                String seqNo = bundle.getString("GCMSeqno");
                String publickeyResponseIP = bundle.getString("GCMPublicKeyResponseIP");
                String publicKeyResponsePort = bundle.getString("GCMPublicKeyResponsePort");
                String publicKeyResponseURI = bundle.getString("GCMPublicKeyResponseURI");

                String responseIP = bundle.getString("GCMResponseIP");
                String responsePort = bundle.getString("GCMResponsePort");
                String responseURI = bundle.getString("GCMResponseURI");

                // If any of the seven values is null or empty, nothing is saved, so a partial
                // response never overwrites stored endpoints.
                if ((seqNo != null && !seqNo.equals(""))
                        && (publickeyResponseIP != null && !publickeyResponseIP.equals(""))
                        && (publicKeyResponsePort != null && !publicKeyResponsePort.equals(""))
                        && (publicKeyResponseURI != null && !publicKeyResponseURI.equals(""))
                        && (responseIP != null && !responseIP.equals(""))
                        && (responsePort != null && !responsePort.equals(""))
                        && (responseURI != null && !responseURI.equals("")))
                    GcmRegistrationSaver.saveResponseInfo(this, seqNo, publickeyResponseIP, publicKeyResponsePort
                            , publicKeyResponseURI, responseIP, responsePort, responseURI);
            }
        }
    }
}

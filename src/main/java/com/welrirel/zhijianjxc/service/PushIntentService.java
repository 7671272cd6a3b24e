/*
 * Receives callbacks from the igexin push SDK. Only the pass-through payload, the client id and
 * the online state are acted on, and only by logging them; the other callbacks have empty bodies.
 */
package com.welrirel.zhijianjxc.service;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接受消息<br>
 * <p>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */


public class PushIntentService extends GTIntentService {

    /**
     * Public no-argument constructor, so the system can create the service.
     */
    public PushIntentService() {

    }


    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();

        // Decodes the payload with the platform default charset, which is UTF-8 on Android.
        String data = new String(payload);
        Log.i("intentSer", "receiver payload = " + data);
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The client id is the value that identifies this device to the push service.
        Log.i("intentSer", "[PushIntentService] onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.i("intentSer", "[PushIntentService] onReceiveOnlineState -> " + "online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

}

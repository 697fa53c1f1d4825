/*
 * Logs one voice session as named events through the app's event log, from recognition start and
 * end through the goods search and selection to order submission. A single instance from
 * getInstance shares one static OperatorBaseInfo, which startRecognized, endRecognized and
 * endSearch update and the other methods read. startRecognized must come first in a session, since
 * the search, selection and order events read the speech_id it stores. Most events are stamped
 * with the local time to the millisecond.
 */
package com.selronix.voicerecognized.event;

import com.calnoren.common.app.AppCommonManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RecognizedEvent {

    /**
     * Shared by every caller; its uid, cid and consumerid must be set before startRecognized, or
     * those parameters go out as null.
     */
    public static OperatorBaseInfo operatorBaseInfo;
    public static RecognizedEvent recognizedEvent;

    /**
     * Creates the instance and the info holder lazily, each checked on its own, so a holder reset
     * to null is recreated on the next call.
     */
    public static RecognizedEvent getInstance() {
        if (recognizedEvent == null) {
            recognizedEvent = new RecognizedEvent();
        }
        if (operatorBaseInfo == null) {
            operatorBaseInfo = new OperatorBaseInfo();
        }
        return recognizedEvent;
    }

    public void startRecognized(String UUID, String interface_type) {
        operatorBaseInfo.setUUID(UUID);
        operatorBaseInfo.setInterface_type(interface_type);
        Map<String, String> params = new HashMap();
        params.put("speech_id", operatorBaseInfo.getUUID());// 语音id
        params.put("cid", operatorBaseInfo.getCid());
        params.put("uid", operatorBaseInfo.getUid());// 操作人ID
        params.put("consumerid", operatorBaseInfo.getConsumerid());// 客户ID
        params.put("interface_type", operatorBaseInfo.getInterface_type());// 识别接口类型
        params.put("wake_time", simpleDateFormat.format(new Date()));// 语音唤醒时间
        AppCommonManager.getEventLogInterface().addNormalEvent("\u8bed\u97f3_\u5f00\u59cb\u8bc6\u522b", params);
    }

    public void endRecognized(String speech) {
        operatorBaseInfo.setSpeech(speech);
        Map<String, String> params = new HashMap();
        params.put("speech_id", operatorBaseInfo.getUUID());// 语音id
        params.put("speech", operatorBaseInfo.getSpeech());// 识别的文字
        params.put("recognition_time", simpleDateFormat.format(new Date()));// 语音识别完成返回时间
        AppCommonManager.getEventLogInterface().addNormalEvent("\u8bed\u97f3_\u8bc6\u522b\u7ed3\u675f", params);
    }

    /**
     * Unlike the other events, this takes the id from its caller rather than from the shared
     * holder; ServiceImp passes the uploaded file's name and the url it got back.
     */
    public void uploadRecognizedFile(String speech_id, String voice_video) {
        Map<String, String> params = new HashMap();
        params.put("speech_id", speech_id);// 语音文件名
        params.put("voice_video", voice_video);// 语音文件地址
        AppCommonManager.getEventLogInterface().addNormalEvent("\u8bed\u97f3_\u8bed\u97f3\u6587\u4ef6", params);
    }

    /**
     * ServiceImp logs this just before the search request is sent, so it carries no search data,
     * only the session id and the time.
     */
    public void startSearch() {
        Map<String, String> params = new HashMap();
        params.put("speech_id", operatorBaseInfo.getUUID());// 语音id
        params.put("upload_time", simpleDateFormat.format(new Date()));// 客户端上传语音搜索商品的时间
        AppCommonManager.getEventLogInterface().addNormalEvent("\u8bed\u97f3_\u89e3\u6790\u5b57\u7b26\u4e32\u641c\u7d22\u5546\u54c1", params);
    }

    /**
     * ServiceImp passes the reply's retData as text, an empty string when there is none, or the
     * error text on a failed request.
     */
    public void endSearch(String result) {
        operatorBaseInfo.setResult(result);
        Map<String, String> params = new HashMap();
        params.put("speech_id", operatorBaseInfo.getUUID());// 语音id
        params.put("result", operatorBaseInfo.getResult());// 语音返回的搜索结果
        params.put("return_time", simpleDateFormat.format(new Date()));// 服务端返回结果给到客户端的时间
        AppCommonManager.getEventLogInterface().addNormalEvent("\u8bed\u97f3_\u83b7\u5f97\u641c\u7d22\u7ed3\u679c", params);
    }

    public void cancelSelect() {
        Map<String, String> params = new HashMap();
        params.put("speech_id", operatorBaseInfo.getUUID());// 语音id
        params.put("exit_time", simpleDateFormat.format(new Date()));// 取消选择的时间
        AppCommonManager.getEventLogInterface().addNormalEvent("\u8bed\u97f3_\u53d6\u6d88\u9009\u62e9\u5546\u54c1", params);
    }

    /**
     * Differs from autoSelect only in the event name, so the log can tell a manual pick from an
     * automatic one.
     */
    public void manSelect(String selected_goodsid, String selected_quantity, String selected_unit) {
        Map<String, String> params = new HashMap();
        params.put("speech_id", operatorBaseInfo.getUUID());// 语音id
        params.put("selected_goodsid", selected_goodsid);// 当前选择的商品id
        params.put("selected_quantity", selected_quantity);// 当前选择商品的数量
        params.put("selected_unit", selected_unit);// 当前选择商品的单位
        params.put("select_time", simpleDateFormat.format(new Date()));// 选择商品的时间
        AppCommonManager.getEventLogInterface().addNormalEvent("\u8bed\u97f3_\u624b\u52a8\u9009\u62e9\u5546\u54c1", params);
    }

    public void autoSelect(String selected_goodsid, String selected_quantity, String selected_unit) {
        Map<String, String> params = new HashMap();
        params.put("speech_id", operatorBaseInfo.getUUID());// 语音id
        params.put("selected_goodsid", selected_goodsid);// 自动选择的商品id
        params.put("selected_quantity", selected_quantity);// 自动选择商品的数量
        params.put("selected_unit", selected_unit);// 自动选择商品的单位
        params.put("select_time", simpleDateFormat.format(new Date()));// 选择商品的时间
        AppCommonManager.getEventLogInterface().addNormalEvent("\u8bed\u97f3_\u81ea\u52a8\u9009\u62e9\u5546\u54c1", params);
    }

    public void submitOrder(String bill_id, String order_id, String detail_id) {
        Map<String, String> params = new HashMap();
        params.put("speech_id", operatorBaseInfo.getUUID());// 语音id
        params.put("bill_id", bill_id);// 语音操作成功创建的单据ID
        params.put("order_id", order_id);// 语音操作成功创建的单据
        params.put("detail_id", detail_id);// 语音操作成功创建的单据项
        // The submit time goes under the detail_source key, not under a *_time key like the other
        // events.
        params.put("detail_source", simpleDateFormat.format(new Date()));// 提交单据的时间
        AppCommonManager.getEventLogInterface().addNormalEvent("\u8bed\u97f3_\u5355\u636e\u63d0\u4ea4", params);
    }

    /**
     * The pattern yyyy-MM-dd HH:mm:ss SSS gives local time with the milliseconds after a space.
     * One instance is shared by all the event methods, and field initialisers run at construction,
     * so placing it at the end does not matter.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
}

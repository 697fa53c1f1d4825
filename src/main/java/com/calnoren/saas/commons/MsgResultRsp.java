package com.calnoren.saas.commons;

/**
 * 消息接口返回结果
 */
public class MsgResultRsp {
}

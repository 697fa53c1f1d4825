/*
 * Empty serializable base type, extended by CostAgreement.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class BaseSelectGoods implements Serializable {

}

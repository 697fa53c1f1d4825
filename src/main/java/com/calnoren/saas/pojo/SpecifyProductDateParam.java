/*
 * Declares no fields or methods of its own, so instances carry no data.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class SpecifyProductDateParam implements Serializable {

}

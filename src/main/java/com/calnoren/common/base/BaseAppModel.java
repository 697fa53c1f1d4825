/*
 * Shared model base that defines string constants: two error codes, for an empty response and a
 * JSON parse failure, and the keys for the result, error code, info and returned data fields.
 */
package com.calnoren.common.base;

import com.sum.library.domain.BaseModel;

public class BaseAppModel extends BaseModel {

	public static final String ERROR_CODE_EMPTY_RESPONSE = "error_empty_response";
	public static final String ERROR_CODE_PARSE_JSON = "error_parse_json";

	public static final String KEY_RESULT = "result";
	public static final String KEY_ERROR_CODE = "errCode";
	public static final String KEY_INFO = "info";
	public static final String KEY_RET_DATA = "retData";
	/**
	 * Key for the returned collection; the stored string is exactly repDate.
	 */
	public static final String KEY_REP_DATA = "repDate";// 返回集
}

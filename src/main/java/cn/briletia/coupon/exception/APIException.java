/*
 * Carries an OldApiRespMsg as an exception, passing its result and errormsg to CustomException and
 * keeping the whole message for getError.
 */
package cn.briletia.coupon.exception;

import cn.briletia.common.exception.CustomException;
import cn.briletia.coupon.model.OldApiRespMsg;

public class APIException extends CustomException {
	private static final long serialVersionUID = 6614398731749019651L;
	private OldApiRespMsg mError;

	/**
	 * A null error throws NullPointerException here, before any field is set.
	 */
	public APIException(OldApiRespMsg error) {
		super(error.getResult(), error.getErrormsg());
		mError = error;
	}

	public OldApiRespMsg getError() {
		return mError;
	}
}

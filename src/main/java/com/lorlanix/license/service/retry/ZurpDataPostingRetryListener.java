/*
 * Spring Retry listener that, on each failed attempt, writes one line to the logger named BACKLOG.
 * The line holds the retry count, the method label stored in the retry context and the failure
 * message. Opening and closing a retry do nothing beyond letting it proceed.
 */
package com.lorlanix.license.service.retry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.retry.RetryCallback;
import org.springframework.retry.RetryContext;
import org.springframework.retry.RetryListener;
import org.springframework.stereotype.Component;

/**
 * Retry listener that logs each failed retry attempt to the backlog logger
 */
@Lazy
@Component
public class ZurpDataPostingRetryListener implements RetryListener {

	private static final Logger BACKLOG_LOGGER = LoggerFactory.getLogger("BACKLOG");
	/**
	 * Context attribute key holding the method label; when no caller has set it, the log shows
	 * UnknownMethod instead.
	 */
	private static final String CONTEXT_METHOD = "method.details";
	private static final String CONTEXT_TARGET = "context.target";
	private static final String UNKNOWN_METHOD = "UnknownMethod";
	private static final String UNKNOWN_CLASS = "UnknownClass";

	public <T, E extends Throwable> boolean open(RetryContext context, RetryCallback<T, E> callback) {
		return true;
	}

	public <T, E extends Throwable> void close(RetryContext context, RetryCallback<T, E> callback, Throwable throwable) {
	}


	public <T, E extends Throwable> void onError(RetryContext context, RetryCallback<T, E> callback,
												 Throwable throwable) {
		String method = (String) context.getAttribute(CONTEXT_METHOD);
		String methodName = method != null ? method : UNKNOWN_METHOD;

		// The %n puts the epoch-millisecond time on its own line after the failure message.
		BACKLOG_LOGGER.info(String.format(
				"[RETRY] attempt #%d for %s failed due to: %s%n : time : %s",
				context.getRetryCount(), methodName, throwable.getMessage(), System.currentTimeMillis()));
	}
}

package com.dalvonor.smartpos.sdk.core.base.model.response;

/**
 * Receiver of the feedback that follows a scan result.
 */
public interface FeedbackHandler {
}

package com.elvetix.npay.models.datasets;

/** The answer of a PIN validation; IdentificationProcess declares it and reads the answer as a HeaderResponse. */
public class ValidatePinSubscriptionResponse {
}

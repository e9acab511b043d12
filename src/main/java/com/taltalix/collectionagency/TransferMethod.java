package com.taltalix.collectionagency;

/**
 * TransferMethodMarshaller sends these values by constant name. Renaming a constant makes old
 * names unmarshal to null.
 */
public enum TransferMethod {
	NONE,		// No transfer
	S3			// Transfer to S3
}

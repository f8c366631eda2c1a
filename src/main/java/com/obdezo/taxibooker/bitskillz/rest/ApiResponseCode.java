/*
 * Names the web API's result codes, from unknown error and success through session, credential,
 * account, device and connection failures; declaration order fixes each constant's ordinal.
 */
package com.obdezo.taxibooker.bitskillz.rest;

public enum ApiResponseCode {
	ARC_UnknownError,
	ARC_Success,
	ARC_InvalidSessionToken,
	ARC_InvalidOperation,
	ARC_InvalidUsernamePassword,
	ARC_InternalServerError,
	ARC_DuplicateUsername,
	ARC_AccountAdministratorAlreadyCreated,
	ARC_DuplicateAccountNumber,
	ARC_InvalidField,
	ARC_BlockedDevice,
	ARC_InvalidAccountNumber,
	ARC_InvalidAccountPIN,
	ARC_InvalidAccountUserNumber,
	ARC_InvalidAccountUserPIN,
	ARC_StreetCountExceedsMax,
	ARC_InvalidOpenAuthUser,
	ARC_ConnectionError
}

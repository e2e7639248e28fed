package com.server.auditor.ssh.client.encryption

/** The answer of an encryption key request of [SyncApiClient]: its HTTP status and, on success, its body. */
sealed class ApiResponse<T>(val statusCode: Int)

class SuccessResponse<T>(statusCode: Int, val data: T?) : ApiResponse<T>(statusCode)

class ErrorResponse<T>(statusCode: Int) : ApiResponse<T>(statusCode)

package com.obralix.filemanager.models.api;

/**
 * The request server's answer to a forgot-password request (Gson model); the app reads none of
 * its fields, only that the request succeeded.
 */
public class ResponseForgotPass {
}

/*
 * Passed back with each answer so one listener can tell the answers apart.
 */
package com.obralix.filemanager.network;

/**
 * The requests sent to the maker's request server.
 */
public enum RequestType {
  CLEAN_REQUEST, MORE_REQUEST, FORGOT_PASS_CODE
}

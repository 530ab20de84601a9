package com.kt.olleh.inapp.net;

/** STAND-IN for the KT olleh in-app SDK (see com.kt.olleh.inapp.InAppService): an answer's data. */
public class Response {
}

package com.ixsavio.lib.http;

public enum REQUEST_METHOD {
	GET, POST
}

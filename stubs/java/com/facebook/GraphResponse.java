// Stand-in for the Facebook SDK's com.facebook.GraphResponse: type only; no response is ever produced.
package com.facebook;

public class GraphResponse {
}

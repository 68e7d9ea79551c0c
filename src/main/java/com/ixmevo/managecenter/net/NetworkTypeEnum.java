/*
 * Request kinds that requetData switches on to choose method and body.
 */
package com.ixmevo.managecenter.net;

public enum NetworkTypeEnum {
 GET,POST,PUT,DELETE,FILE
}
